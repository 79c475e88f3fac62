/*
 * Pairs a request string with its response; the constructor sets both.
 */
package com.weldera.bhu.model.deviceMessage;

public class DeviceCmdPairBean{

	public   String req;
	public   String resp;
	public DeviceCmdPairBean(String mreq,String mresp){
		req = mreq;
		resp  = mresp;
	}
}
