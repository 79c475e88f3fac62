/*
 * TCP pseudo-server for RTSP traffic between a local player and the remote side. Requests from the
 * local client are inspected to record which RTSP step is in progress, and replies coming back
 * through the UDP transfer are handled according to that step. When a SETUP reply arrives, its
 * client_port is handed to RTPServer so RTP data reaches the player's port. Queueing and transport
 * come from TCPServerParent.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.RtspConst;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 用来处理rtsp业务的tcp伪服务端
 */
@Deprecated
public class RTSPTCPServer extends TCPServerParent implements RcvInterface {

	public RTSPTCPServer(int port, UDPClientPublic udppublic) {
		super(port, udppublic);
	}

	/*
	 * 接受udp发过来的rtsp包，存放到队列中
	 */
	@Override
	public void dealRcvData(int type, byte[] data) {
		if (type == Const.getPackageTypeRtsp()) {
			this.addData(data);
			if (Const.IS_DEBUG) {
				System.out.println("RTSP RCV" + data.length);
			}
		}
	}

	/*
	 * 处理发送，这是原始rtsp指令发送的地方，先分析请求以记录当前rtsp状态
	 */
	@Override
	protected byte[] dealSendData(byte[] sendData) {
		// 对vlc发过来的请求进行分析过滤
		try {
			// This only records state; the parent receives the unmodified request.
			dealVLCSend(sendData);
			if (Const.IS_DEBUG) {
				System.out.println("send data" + new String(sendData));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return super.dealSendData(sendData);
	}

	@Override
	protected void reply2TcpClient(OutputStream out, byte[] data) {
		try {
			byte newData[] = dealRTSPReply(data);
			 super.reply2TcpClient(out, newData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	int getType() {
		return Const.getPackageTypeRtsp();
	}

	@Override
	void setListenerPort(int port) {
	}

	private enum Status {
		init, options, describe, getparameter, setup, play, setparameter, pause, teardown
	}

	/**
	 * Set by the last request sent and read when a reply arrives, so each reply is treated as
	 * answering the most recent request.
	 */
	private Status sysStatus;

	/*
	 * 处理vlc rtsp的请求，记录状态，并修改其中的url
	 */
	private byte[] dealVLCSend(byte[] buff) throws UnsupportedEncodingException {
		byte[] dealresult = null;
		String request = new String(buff, "utf-8"); // 此处假定服务器与客户机之间交流信息的编码方式为utf-8。如果不是，则会出现乱码。
		// Requests other than OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE and TEARDOWN leave the state
		// unchanged and return null.
		if (request != null && !request.equalsIgnoreCase("")) {
			if (request.startsWith(RtspConst.OPTIONS)) {
				sysStatus = Status.options;
				dealresult = dealUrl(request);
			} else if (request.startsWith(RtspConst.DESCRIBE)) {
				sysStatus = Status.describe;
				dealresult = dealUrl(request);
			} else if (request.startsWith(RtspConst.SETUP)) {
				sysStatus = Status.setup;
				dealresult = buff;
			} else if (request.startsWith(RtspConst.PLAY)) {
				sysStatus = Status.play;
				dealresult = buff;
			} else if (request.startsWith(RtspConst.PAUSE)) {
				sysStatus = Status.pause;
				dealresult = buff;
			} else if (request.startsWith(RtspConst.TEARDOWN)) {
				sysStatus = Status.teardown;
				dealresult = buff;
			}
		}
		return dealresult;
	}

	/*
	 * 用来修改vlc请求信息里面的url
	 */
	private byte[] dealUrl(String request) {
		byte[] byteDescribe;
		String[] twoPart = request.split("rtsp://");
		if (twoPart != null) {
			int _554Index = twoPart[1].indexOf("/");
			String endPart = twoPart[1].substring(_554Index);
			String newUrl = BHUApplication.getInstance().getHostSocket() + ":"
					+ 554;
			String describe = twoPart[0] + "rtsp://" + newUrl + endPart;
			byteDescribe = describe.getBytes();
			return byteDescribe;
		} else {
			return null;
		}
	}

	/*
	 * 处理返回vlc的数据，setup回复时取出rtp端口
	 */
	private byte[] dealRTSPReply(byte[] reply)
			throws UnsupportedEncodingException {
		byte[] toVLC = null;
		String replyStr = new String(reply, "utf-8"); // 此处假定服务器与客户机之间交流信息的编码方式为utf-8。如果不是，则会出现乱码。
		if (replyStr != null) {
			// Only SETUP replies are parsed. Every reply is passed back unchanged.
			if (sysStatus == Status.setup) {
				toVLC = reply;
				dealReplySetup(replyStr);
			} else if (sysStatus == Status.teardown) {
				toVLC = reply;
				dealTearDown();
			} else {
				toVLC = reply;
			}
		}
		return toVLC;

	}

	/*
	 * 从setup回复中取出client_port和server_port，选择client_port作为rtp客户端地址
	 */
	private void dealReplySetup(String reply) {
		// 获得rtp,rtcp port
		String[] twoPart = reply.split("client_port=");
		if (twoPart.length < 2) {
			return;
		}
		String[] endPart = twoPart[1].split(";");
		int clientPort = -1;
		int serverPort = -1;
		if (endPart != null) {
			String[] rtctrtpPort = endPart[0].split("-");
			clientPort = Integer.parseInt(rtctrtpPort[0]);
		}
		twoPart = reply.split("server_port=");
		if (twoPart.length < 2) {
			return;
		}
		endPart = twoPart[1].split(";");
		if (endPart != null) {
			String[] rtctrtpPort = endPart[0].split("-");
			serverPort = Integer.parseInt(rtctrtpPort[0]);
		}
		if (clientPort != -1 && serverPort != -1) {
			if (Const.IS_DEBUG) {
				System.out.println("RTP port" + clientPort);
			}
			RTPServer.getinstance().setClient(clientPort);

		}
	}

	/*
	 * teardown需要与request和reply的session匹配才会拆除相应的流，此处不做处理
	 */
	private void dealTearDown() {

	}
}
