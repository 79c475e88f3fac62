/*
 * Singleton that owns the UDP link and a Depackager and starts and stops the local servers that
 * tunnel through them. The expected order is getinstance(channel), setTransfer() so received
 * datagrams reach doDepackge, then start(), whose thread begins listening and creates the
 * communication, TFTP and audio servers 100 ms apart before registering them. Camera streaming is
 * started apart from these: startCamServer brings up the RTP then the RTSP server on demand, and
 * stopCamServer stops and clears both. destroy() drops the instance so the next getinstance builds
 * a new one.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.socket.UdpChannel;

/**
 * 与服务器传输数据
 * 控制视频流的传输
 * */

public class TransferManager implements Runnable{
	String Tag=getClass().toString();
	//与服务器通讯媒介
	UDPClientPublic udpPublic;
	/*
	 * 1.用来等待UDP服务器回应
	 * 2.由回调取消等待,取到回应包
	 * */
	Depackager depacker;

	//提供文件传输服务
	TFTPFileUDPServer tftpServer;
	//提供在线与离线生成配置文件之间的通讯服务
	CommunicateUDPServer communicateServer;
	//可用来传输RTP数据包
	RTPServer rtpServer;
	//是否已经启动所有服务
	boolean isStartAll;
	//用来响应VLC客户发出的rtsp请求到rtsp服务器
	TCPRTSPServerNew rtspServer;
	//用来提供音频数据
	AudioTcpServer audioServer;
	
	
	static TransferManager instance;
	
	private TransferManager(UdpChannel channel){
		
		udpPublic=new UDPClientPublic(channel);
		depacker=new Depackager();
	}
	public void regedit(RcvInterface callMe){
		depacker.regedit(callMe);
	}
	public void unregedit(RcvInterface callMe){
		depacker.unregedit(callMe);
	}
	/**
	 * The channel is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static TransferManager getinstance(UdpChannel channel){
		if(instance==null){
			instance=new TransferManager(channel);
		}
	
		return instance;
	}
	
	public void start(){
		new Thread(instance).start();
	}
	public void setTransfer(){
		if(udpPublic!=null){
			udpPublic.setTransfer(instance);
		}
		
	}
	public  void doDepackge(byte[] rcvPackage) {
		if(depacker!=null){
			depacker.doDepackge(rcvPackage);		
		}
		
	}
	@Override
	public void run() {
		udpPublic.startListen();

		communicateServer = new CommunicateUDPServer(BHUApplication.getInstance().getUdpComunicatiionPort(), udpPublic);
		
		try {Thread.sleep(100);
		} catch (Exception e) {}
		tftpServer = new TFTPFileUDPServer(BHUApplication.getInstance().getUdpTFTPPort(), udpPublic);
		
		try {Thread.sleep(100);
		} catch (Exception e) {}
		audioServer = new AudioTcpServer(BHUApplication.getInstance().getTCPAudioPort(), udpPublic);
		
		try {Thread.sleep(100);
		} catch (Exception e) {}
		// The servers are registered only after all three exist, so packages received during
		// startup are not routed to them.
		this.regedit(communicateServer);
		this.regedit(tftpServer);
		this.regedit(this.audioServer);
		
		isStartAll=true;
	}
	/**
	 * isAllServer also stops the UDP listener; the server fields are not cleared here, so
	 * startRTSPsever and startRTPServer will not create new servers until stopCamServer or destroy
	 * runs.
	 */
	public void  stop(boolean isAllServer){
		if(isAllServer){
			this.stopTranSvr();
		}
		if(tftpServer!=null){
			tftpServer.stop();
			unregedit(tftpServer);
		}
			
		if( communicateServer!=null){			
			communicateServer.stop();
			this.unregedit( communicateServer);
		}
		if(rtpServer!=null){
			this.unregedit(rtpServer);
			rtpServer.stop();
		}
		if( audioServer!=null){
			unregedit( audioServer);
			audioServer.stop();
		}
		if(rtspServer!=null){
			
			unregedit(rtspServer);
			rtspServer.stop();
		}
		
		isStartAll=false;
	}

	public boolean isStartAllServer(){
		return isStartAll;
	}
	
	public void sendp2package(String url,int port,byte[] data){
		udpPublic.sendP2pEnter(url, port, data);
	}
	
	/*======================================CAM==========================================================*/
	
	public void startRTSPsever(){
		if(rtspServer==null){
			// Unlike TCPServerParent subclasses, this server does not start itself, hence the
			// explicit start().
			rtspServer=new TCPRTSPServerNew(BHUApplication.getInstance().getTCPRTSPPort(),udpPublic);
			rtspServer.start();
		this.regedit(rtspServer);
		}
	}
	public void startRTPServer(){
		if(rtpServer==null){
			rtpServer=RTPServer.getinstance();
			rtpServer.start();
			this.regedit(rtpServer);
		}
	}
	
	public void startCamServer(){
	
			startRTPServer();
			startRTSPsever();

			
	}
	public void stopCamServer(){
		if(rtspServer!=null){	
			rtspServer.stop();
			unregedit(rtspServer);
			rtspServer=null;
		}
		if(rtpServer!=null){
			rtpServer.stop();
			this.unregedit(rtpServer);	
			rtpServer=null;
		}
	}
	
	public UDPClientPublic getUdpClient(){
		return udpPublic;
	}
	
	public void setUdpHostAdrr(String host,int port){
		if(udpPublic!=null){
			udpPublic.setHostAddr(host, port);
		}
	}
	/**
	 * Switches to WAN mode by marking the link as not LAN and pointing the UDP client at the
	 * application's host socket and port.
	 */
	public void setUdpclientWanHost(){
		
		BHUApplication.getInstance().setUseLanType(false);
		this.setUdpHostAdrr(BHUApplication.getInstance().getHostSocket(), BHUApplication.getInstance().getHostPort());
	}
	public void stopTranSvr(){
		if(udpPublic!=null)
			udpPublic.stop();		
	}
	public static void destroy(){
		instance=null;
	}
}
