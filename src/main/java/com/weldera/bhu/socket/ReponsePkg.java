/*
 * Pairs an integer sequence id with a received message string.
 */
package com.weldera.bhu.socket;

public class ReponsePkg{
	public int sequenceID;
	public String msg;
	
	public ReponsePkg(int id,String rcvmsg){
		sequenceID = id;
		msg = rcvmsg;
	}
}
