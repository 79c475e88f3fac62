/*
 * Sends one 13-byte packet through a TransferManager to the given URL and port when run. The
 * packet is four zero bytes, then 0x11, then the FormatTransfer.toLH bytes of the terminal id,
 * written at offsets 5 and 9.
 */
package com.weldera.bhu.service;

import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.util.FormatTransfer;

public class SendP2pPkgThread  implements Runnable{

	String p2pUrl;
	int p2pPort;
	TransferManager tranM;
	byte[] data = new byte[13];
	public SendP2pPkgThread(TransferManager tran,String url,int port,int terminalId){
		p2pUrl = url;
		p2pPort = port;
		data[0]=0x0;
		data[1]=0x0;
		data[2]=0x0;
		data[3]=0x0;
		data[4]=0x11;
		byte[] idBytes =FormatTransfer.toLH(terminalId);
		byte[] idBytesCopy=idBytes;
		System.arraycopy(idBytes, 0, data, 5, idBytes.length);
		System.arraycopy(idBytesCopy, 0, data, 9, 4);
		tranM = tran;
	}
	
	@Override
	public void run() {
		tranM.sendp2package(p2pUrl, p2pPort,data);
		
	}
	

}
