/*
 * Queues one CommandAskMsg, built from 2, 14, the command-request constant, a new sequence id and
 * the given number as its info, and never waits for or reads a reply.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;

import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

public class SwicherOpearationAsyn extends AsyncTask<Void,Void,Void> {

	String operInfoNum;
	public SwicherOpearationAsyn(int num){
		super();
		// The number goes out as its decimal text; 1 becomes "1".
		operInfoNum = String.valueOf(num);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		CommandAskMsg lightOprMsg = new CommandAskMsg(2,
				14,
				Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		lightOprMsg.setInfo(operInfoNum);
		MessageQueenManager.getInstance().addReqMessage(lightOprMsg);
		return null;
	}
}
