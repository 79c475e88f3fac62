/*
 * Starts the camera server of the TransferManager for DataManager's current channel, and does
 * nothing when no channel is current.
 */
package com.weldera.bhu.service;

import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;

public class StartCamTrd implements Runnable{

	public StartCamTrd(){
		
	}
	
	@Override
	public void run() {
		if(DataManager.getInstance().getCurentChannel()!=null){
			TransferManager  tranM = TransferManager.getinstance(DataManager.getInstance().getCurentChannel());
			tranM.startCamServer();
		}
	}

}
