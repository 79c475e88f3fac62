/*
 * Queues sound-type payloads from the UDP transfer in the parent TCP server, and publishes its
 * listening port to the application as the TCP audio port.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

public class AudioTcpServer extends TCPServerParent implements RcvInterface {

	public AudioTcpServer(int port, UDPClientPublic udppublic) {
		super(port, udppublic);
	}

	@Override
	public void dealRcvData(int type, byte[] data) {
		// Other types are ignored here, since every receiver sees every payload.
		if (type == Const.PAKAGE_TYPE_SOUND)
			this.addData(data);
	}

	@Override
	int getType() {
		return Const.PAKAGE_TYPE_SOUND;
	}

	@Override
	void setListenerPort(int port) {
		Log.i("AudioTcpServer", "setAudioTcpServerPort" + port);
		BHUApplication.getInstance().setTCPAudioPort(port);
	}
	
}
