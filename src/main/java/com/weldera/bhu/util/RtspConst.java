/*
 * Holds RTSP text pieces: the success status line, URL and header prefixes for building requests
 * or scanning replies, the request method names, and the line ending.
 */
package com.weldera.bhu.util;

public class RtspConst {
	public static final String RTSP_OK = "RTSP/1.0 200 OK";
	public static final String RTSP_URL = "rtsp://";
	public static final String CONTENT_BASE = "Content-Base: rtsp://";
	public static final String SERVER_PORT = "server_port=";
	public static final String CLIENT_PORT = "client_port=";
	public static final String SOURCE = "source=";
	
	public static String OPTIONS = "OPTIONS";
	public static String DESCRIBE = "DESCRIBE";
	public static String GET_PARAMETER = "GET_PARAMETER";
	public static String SET_PARAMETER = "SET_PARAMETER";
	public static String SETUP = "SETUP";
	public static String PLAY = "PLAY";
	public static String PAUSE = "PAUSE";
	public static String TEARDOWN = "TEARDOWN";
	
	/**
	 * CRLF ends each RTSP request and header line.
	 */
	public static final String ENTER = "\r\n";

}
