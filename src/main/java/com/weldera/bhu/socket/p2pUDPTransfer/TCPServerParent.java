/*
 * Base for local TCP servers that tunnel a byte stream over the UDP link. The constructor binds a
 * loopback port, creates the packer and reply queue, and starts its own accept thread, so
 * subclasses have no start() to call. Each accepted socket gets a SendRun that forwards what it
 * reads through sendPackage, tagged with getType(), and a ReplyRun that drains the queue filled by
 * addData and writes to that socket. Subclasses supply setListenerPort and getType and may
 * override dealSendData and reply2TcpClient.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.util.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class TCPServerParent  implements Runnable {
	ServerSocket server;
	UDPClientPublic udpclientpublic;

	/**
	 * One queue for all connections: with several clients connected, each reply goes to whichever
	 * ReplyRun takes it first.
	 */
	private BlockingQueue<Object> quefromUdpSerData;
	private BufferedReader bufReader;
	volatile boolean isSubStop;
	protected volatile boolean isStop =false;
	Pakager packer;
	public TCPServerParent(int lisport,UDPClientPublic udppublic) {
		boolean isBoundle=false;
		// Tries up to 100 consecutive ports, e.g. 7000 busy then 7001 is bound and passed to
		// setListenerPort.
		for (int i = 0; i < 100; i++) {
			try {
				server = new ServerSocket(lisport, 50, InetAddress.getLoopbackAddress());
				this.setListenerPort(lisport);
				isBoundle=true;
				break;
			} catch (IOException e) {
				lisport++;
			}
		}
		if(isBoundle){
			udpclientpublic = udppublic;
			packer=new Pakager(udpclientpublic);
			quefromUdpSerData = new LinkedBlockingQueue<Object>();
			
			new Thread(this).start();
		}
	}


	@Override
	public void run() {
		try {
			while (!isStop) {
				final Socket client = server.accept();
				if (Const.IS_DEBUG) {
					System.out.println("TCP server Accept!!!");
				}
				// isSubStop is shared by all connections and is set by stopChild(); one connection
				// ends its own SendRun and ReplyRun by closing its socket.
				isSubStop =false;
				new Thread(new SendRun(client)).start();
				new Thread(new ReplyRun(client)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	class SendRun implements Runnable {
		Socket client;
		public SendRun(Socket client) {
			this.client = client;
		}
		@Override
		public void run() {
			while (!isSubStop && !client.isClosed()) {
				try {
					byte[] buffer = new byte[8 * 1024];
					// Reads at most 8 KB per call, and each read is sent as a separate package.
					int len = client.getInputStream().read(buffer);// 从socket流中读出字节数组
					if(len>0){//发送数据					
						byte[] realSenddata=new byte[len];
						System.arraycopy(buffer, 0, realSenddata, 0, len);
						realSenddata=dealSendData(realSenddata);
						sendPackage(realSenddata);
					}else{
						client.close();
						return;
					}						
				} catch (IOException e) {
					try {
						client.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}
			}
		}

	}
	class ReplyRun implements Runnable {
		Socket client;
		public ReplyRun(Socket client) {
			this.client = client;
		}
		@Override
		public void run() {
			// getRcvData never waits, so this loop polls continuously until isSubStop is set
			// or the socket is closed.
			while (!isSubStop && !client.isClosed()) {
				try {
						// 获取确认信息并发回TCP客户端
						byte[] rcvData = null;
						rcvData = getRcvData();
						if (rcvData != null) {
							reply2TcpClient(client.getOutputStream(), rcvData);
						}
				} catch (IOException e) {
					e.printStackTrace();
					try {
						client.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Hook for subclasses to change outgoing bytes; the default passes them through as they are.
	 */
	protected byte[] dealSendData(byte[] sendData) {
		return sendData;
	}
	protected void reply2TcpClient(OutputStream out, byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendPackage(byte[] data) {
		int type = this.getType();
		packer.sendPackge(type, data);

	}

	protected void addData(byte[] data) {
		try {
			quefromUdpSerData.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never waits: it returns null when the queue is empty, which is why ReplyRun spins.
	 */
	protected byte[] getRcvData() {
		byte[] rcv = null;
		if (quefromUdpSerData.size() > 0) {
			try {
				rcv = (byte[]) quefromUdpSerData.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return rcv;
	}
	abstract void setListenerPort(int Port);
	abstract int getType();
	/**
	 * Closing the server socket makes accept() throw so run() exits; stopChild then flags every
	 * open connection to stop.
	 */
	public void stop() {
		isStop =true;
		if(server!=null){
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		stopChild();
	}
	public void stopChild(){
		isSubStop =true;
	}
}
