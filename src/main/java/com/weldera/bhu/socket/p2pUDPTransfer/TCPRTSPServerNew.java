/*
 * Bridges RTSP requests from local TCP clients such as VLC over the packetized UDP link and sends
 * the replies back. The constructor binds a loopback server socket and builds a Pakager, and
 * start() runs the accept loop, which spawns one SendRun per client. Each SendRun reads a request,
 * records its RTSP method in sysStatus, sends it through the packer, then polls the reply queue
 * that dealRcvData fills until a reply arrives or Const.MAX_SHORT_TIME runs out. A SETUP reply
 * hands its client port to RTPServer, and a TEARDOWN reply sets isRTSPStop, which ends every
 * SendRun loop. start() must follow construction because the queue is only created in run().
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.RtspConst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TCPRTSPServerNew implements Runnable, RcvInterface {
	ServerSocket server;
	UDPClientPublic udpclientpublic;
	private BlockingQueue<Object> quefromUdpSerData;
	/**
	 * A concurrent set, because the accept thread adds sockets while SendRun threads remove their
	 * own and stop() closes them all.
	 */
	private final Set<Socket> clients = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private BufferedReader bufReader;
	protected volatile boolean isStop = false;
	/**
	 * Shared by all connections: each accept resets it to false, and a TEARDOWN reply or stop()
	 * sets it, which ends every SendRun loop at its next check.
	 */
	private volatile boolean isRTSPStop;
	Pakager packer;
	/**
	 * Last RTSP method seen from any client, kept across connections, which decides what
	 * dealRTSPReply does with the next reply.
	 */
	private Status sysStatus;
	private enum Status{
		init,options,describe,getparameter,setup,play,setparameter,pause,teardown}
	public TCPRTSPServerNew(int port,UDPClientPublic udppublic) {
		boolean isBoundPort = false;
		// Tries up to 500 consecutive ports, for example 554 busy and 555 free binds 555 and
		// reports 555 to BHUApplication; if every attempt fails, server and packer stay null.
		for (int i = 0; i < 500; i++) {
			try {
				server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				BHUApplication.getInstance().setTCPRTSPPort(port);
				isBoundPort = true;
				break;
			} catch (IOException e) {
				port++;
			}
		}

		if (isBoundPort) {
			udpclientpublic = udppublic;
			packer = new Pakager(udpclientpublic);
		}
		
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// The queue exists only from here on, so a reply that arrives before run() starts
			// reaches addData with a null queue and is dropped by its NullPointerException catch.
			quefromUdpSerData = new LinkedBlockingQueue<Object>();
			while (!isStop) {
				final Socket client = server.accept();
				clients.add(client);
				System.out.println("TCP server Accept!!!");
				// Re-enables the SendRun loops after an earlier TEARDOWN or stop has set the flag.
				isRTSPStop = false;
				new Thread(new SendRun(client)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	protected byte[] dealSendData(byte[] sendData) {
		try {
			sendData = dealVLCSend(sendData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sendData;
	}
	
	protected void reply2TcpClient(OutputStream out, byte[] data) {
		try {
			byte[] modifyData=dealRTSPReply(data);
			out.write(modifyData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendPackage(byte[] data) {
		int type = this.getType();
		packer.sendPackge(type, data);
	}

	protected void addData(byte[] data) {
		if (data != null) {
			try {
				quefromUdpSerData.put(data);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				
			}
		}
	}

	/**
	 * Does not wait: it returns null when the queue is empty, and take() after the size check
	 * returns at once unless another thread emptied the queue in between.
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
	

	/**
	 * Only RTSP-type packages are queued; every other type is ignored here.
	 */
	public void dealRcvData(int type, byte[] data) {
		if (type == Const.getPackageTypeRtsp()) {
			addData(data);
			if (Const.IS_DEBUG) {
				System.out.println("RTSP RCV" + data.length);
			}
		}
	}
	
	int getType() {
		return Const.getPackageTypeRtsp();
	}
	
	/**
	 * Returns the request bytes unchanged, its only effect being to set sysStatus from the method
	 * prefix; an empty request yields null, which is still passed on to sendPackage.
	 */
	private byte[] dealVLCSend(byte[] buff) throws UnsupportedEncodingException {
		byte[] dealresult=null;
		final String request = new String(buff, "utf-8");
		if (Const.IS_DEBUG) {
			System.out.println(request);
		}
		if (request == null || request.equalsIgnoreCase("")) {
			return dealresult;
		}
		dealresult=buff;
		if (request.startsWith(RtspConst.OPTIONS)) {

            this.sysStatus = Status.options;
            dealresult = buff;
        } else if (request.startsWith(RtspConst.DESCRIBE)) {
            this.sysStatus = Status.describe;
            dealresult = buff;
        } else if (request.startsWith(RtspConst.SETUP)) {
            this.sysStatus = Status.setup;
            dealresult = buff;
        } else if (request.startsWith(RtspConst.PLAY)) {
            this.sysStatus = Status.play;
            dealresult = buff;
        } else if (request.startsWith(RtspConst.PAUSE)) {
            this.sysStatus = Status.pause;
            dealresult = buff;
        } else if (request.startsWith(RtspConst.TEARDOWN)) {
            this.sysStatus = Status.teardown;
            dealresult = buff;
        }
		return dealresult;
	}
	
	private byte[] dealUrl(String request){
		//rtsp://192.168.1.123/CH2.sdp
		byte[] result=null;
		String[] twoPart=request.split("rtsp://");
		if(twoPart!=null){
			int urlEndIdx=twoPart[1].indexOf("/");
			String endPart=twoPart[1].substring(urlEndIdx);
			String newUrl=BHUApplication.getInstance().getHostSocket()+":555";
			String newRequest=twoPart[0]+"rtsp://"+newUrl+endPart;
			result=newRequest.getBytes();
		}
		return result;
	}
	/**
	 * Always returns the reply unchanged; sysStatus only picks the side effect, parsing ports
	 * after SETUP or stopping the sessions after TEARDOWN.
	 */
	private byte[] dealRTSPReply(byte[] reply) throws UnsupportedEncodingException{
		byte[] toVLC=null;
		String replyStr=new String(reply,"utf-8");
		if (Const.IS_DEBUG) {
			System.out.println("RTSP Reply:"+replyStr);
		}	
		if(replyStr==null){
			return toVLC;
		}
		if(sysStatus==Status.setup){
			toVLC=reply;
			try {
				dealReplySetup(replyStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(sysStatus==Status.teardown){
			toVLC=reply;
			dealTearDown();
		}else{
			toVLC=reply;
		}
		
		return toVLC;
	}
	/**
	 * Takes the first number after client_port= and after server_port=, e.g.
	 * "client_port=5000-5001;server_port=6970-6971" gives 5000 and 6970, and passes only
	 * clientPort to RTPServer; a missing field throws, which the caller catches.
	 */
	private void dealReplySetup(String reply) throws Exception{
		int clientPort=-1;
		int serverPort=-1;
		String[] twoPart=reply.split("client_port=");
		String[] endPart=twoPart[1].split(";");
		if(endPart!=null){
			String[] ports=endPart[0].split("-");
			clientPort=Integer.parseInt(ports[0]);
		}
		String[] twoPart2=reply.split("server_port=");
		String[] endPart2=twoPart2[1].split(";");
		if(endPart!=null){
			String[] ports=endPart2[0].split("-");
			serverPort=Integer.parseInt(ports[0]);
		}

		if(clientPort!=-1&&serverPort!=-1){
			System.out.println("clientPort: "+clientPort);
			RTPServer.getinstance().setClient(clientPort);
		}
		
		
	}
	
	private void dealTearDown(){
		
		this.isRTSPStop=true;
	}
	

	/**
	 * Closing the server socket makes accept() throw so run() exits, and closing each client ends
	 * reads blocked in SendRun.
	 */
	public void stop() {
		isStop = true;
		this.isRTSPStop=true;
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		clients.clear();
		
	}

	class SendRun implements Runnable {
		Socket client;

		public SendRun(Socket client) {
			this.client = client;
		}

		@Override
		public void run() {
			 byte[] buffer = new byte[16*1024];
			
			while (!isRTSPStop) {
				try {

					int len = client.getInputStream().read(buffer, 0, buffer.length);// 从socket流中读出字节数组
					if (Const.IS_DEBUG) {
						System.out.println(String.format("Port: %d, Tcplen: %d", client.getPort(), len));
					}
					if(len>0){//发送数据					
						byte[] realSenddata=new byte[len];
						System.arraycopy(buffer, 0, realSenddata, 0, len);
						realSenddata=dealSendData(realSenddata);
						// Empties the queue before sending so that a late reply to an earlier
						// request is not taken as the answer to this one.
						quefromUdpSerData.clear();
						sendPackage(realSenddata);
						//发送后等待确认
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						//获取确认信息并发回TCP客户端
						byte[] rcvData = null;
						// Polls every 20 ms until a reply arrives or MAX_SHORT_TIME ms have passed
						// since the send; on timeout nothing is written back and the loop reads
						// the next request.
						long time = System.currentTimeMillis();
						for (;;) {
							rcvData = getRcvData();
							if (rcvData == null) {
								long timenow = System.currentTimeMillis();
								if (timenow - Const.MAX_SHORT_TIME > time) {
									break;
								}
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						}
						// 在这里得到UDP已经回应的数据包
						if (rcvData != null) {
							reply2TcpClient(client.getOutputStream(), rcvData);
						}
					}else{
						// A read of -1 means the peer closed the stream, so this connection ends
						// without waiting for isRTSPStop.
						client.close();
						clients.remove(client);
						if (Const.IS_DEBUG) {
							System.out.println(String.format("Port: %d, return", client.getPort()));
						}
						return;
					}						
				} catch (IOException e) {
					System.out.println(String.format("Port: %d, Exception, return", client.getPort()));
					clients.remove(client);
					try {
						client.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					return;
				}
			}
			
			//结束流媒体端RTSP客户，停止与VLC客户的交互
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 停止本线程
			return;
		}

	}

}
