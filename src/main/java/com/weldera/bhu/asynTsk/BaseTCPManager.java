/*
 * Keeps one process-wide TCP connection. connectSocket starts a thread that connects and then
 * drains a queue of outgoing lines, while reads happen on the caller's own thread through
 * unblocReceive. Requests enter the queue through setOutPutData and are written in order in GBK,
 * each followed by a line break. The payload length comes from whichever ReadFirstData was
 * registered last. isStop, set by closeSocket or by a failed connect, ends the writer loop, which
 * then closes the socket.
 */
package com.weldera.bhu.asynTsk;

import com.weldera.bhu.util.Const;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseTCPManager {
	String rcvDataStr = new String();
	static BaseTCPManager instance;
	public volatile boolean isStop;

	ReadFirstData IfirstRead ;

	public static BaseTCPManager getInstance() {
		if (instance == null) {
			instance = new BaseTCPManager();
		}
		return instance;
	}

	/**
	 * 启动线程
	 */
	public void connectSocket(String mhost, int mport) {
		// Cleared before the thread starts, so the new writer loop is not stopped by a flag left
		// over from an earlier close or failed connect.
		isStop = false;
		new Thread(new DataRun(mhost, mport)).start();
	}

	public Socket socketSvr;
	private PrintWriter pw;

	class DataRun implements Runnable {
		String host;
		int port;
		public DataRun(String mhost, int mport) {
			host = mhost;
			port = mport;
		}

		public void run() {
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			// socketSvr is assigned before connect returns, so getSocket can return a socket that
			// is not yet connected.
			socketSvr = new Socket();
			try {
				socketSvr.connect(socketAddress);
				System.out.println("BASETCP-----CREAT SOCKET~~~~"+"host"+host+"port"+port);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				// On connect failure the loop never starts, and socketSvr is cleared so
				// getSocket returns null.
				socketSvr = null;
				isStop = true;
				return;
			}
			while (!isStop) {
				String outLine = outPutDataqueen.poll();
				if (outLine != null) {
					if(Const.IS_DEBUG){
					System.out.println("outPut" + outLine);
					}
					try {
						// A new writer is wrapped around the socket's output stream for each
						// queued line, and println appends the line separator.
						pw = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(
										socketSvr.getOutputStream(),"gbk")), true);
						pw.println(outLine);
						pw.flush();
						
					} catch (IOException e) {
						e.printStackTrace();
					}catch(Exception e){}
				}
				try {
					// The 2 ms sleep keeps the loop from spinning while the queue is empty.
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try{
				pw.close();
				socketSvr.close();
				socketSvr=null;
			}catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){}
			
			
		}
	}

	public void registReadData(ReadFirstData read) {
		IfirstRead = read;
	}
	public Socket getSocket() {
		return socketSvr;
	}

	ConcurrentLinkedQueue<String> outPutDataqueen = new ConcurrentLinkedQueue<String>();

	public void setTimeOut(int mytimeOut) {
		if (socketSvr != null) {
			try {
				// Sets the read timeout that makes is.read in unblocReceive throw
				// SocketTimeoutException.
				socketSvr.setSoTimeout(mytimeOut);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	public void closeSocket() {
		isStop = true;
		try {
			socketSvr.close();
			System.out.println("CLOSE SOCKET----");
			socketSvr=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOutPutData(String outPut) {
		outPutDataqueen.offer(outPut);
	}

	private boolean checkSocket(Socket sckt) {
		boolean hasconnect = false;
		if (sckt != null) {
			hasconnect = true;
		}
		return hasconnect;
	}

	int bufferSize = 1024;
	byte[] buffer = new byte[bufferSize];

	/**
	 * Collects one payload. The registered reader first returns the byte count, then 1024-byte
	 * reads are appended until at least that many bytes have arrived, the stream ends, or a read
	 * times out, in which case the bytes gathered so far are returned. A count of 0 or less
	 * returns an empty array. For a count of 2500, if the stream delivers 1024, 1024 and 452
	 * bytes, offset reaches 2500 and the loop ends.
	 */
	public synchronized byte[] unblocReceive(InputStream in) throws IOException {

		byte[] reciveBytes = new byte[0];
		InputStream is = in;
		int offset = 0;
		int contentLength;
		int len = 0;
		 contentLength = IfirstRead.readDataLenth(is);
		 
		while (contentLength > 0 && offset < contentLength && len != -1) {
			try{
			len = is.read(buffer, 0, bufferSize);
			}catch(SocketTimeoutException e){
				return reciveBytes;
			}

			if (len != -1) {
				byte[] temData = new byte[len];
				System.arraycopy(buffer, 0, temData, 0, len);
				reciveBytes = addAll(reciveBytes, temData);
				offset = offset + len;
			}
		}

		return reciveBytes;

	}

	/**
	 * Called by unblocReceive before the payload is read; the returned value is the number of
	 * bytes to collect, and 0 or less means nothing is read.
	 */
	interface ReadFirstData {
		int readDataLenth(InputStream in);
	}

	 /**
	  * Returns a new array of des.length + src.length bytes, for example 3 + 2 gives 5, and leaves
	  * both inputs unchanged.
	  */
	 public byte[] addAll(byte[] des, byte[] src) {
		int len1 = des.length;
		int len2 = src.length;
		int maxlen = len1 + len2;
		byte[] data = new byte[maxlen];
		// 在新数组中依次拷贝 des 和 src
		System.arraycopy(des, 0, data, 0, len1);
		System.arraycopy(src, 0, data, len1, len2);
		return data;
	}
}
