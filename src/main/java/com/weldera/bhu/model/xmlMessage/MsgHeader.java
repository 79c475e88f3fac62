/*
 * Holds the header fields of one message. The type and sequence number live in this object, while
 * session, source and destination are read from and written to the BHUApplication singleton.
 * Setting them through any message therefore changes them for every message serialized afterwards.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.application.BHUApplication;

public class MsgHeader extends XMLMessage {
	private String msg_type;// 消息类型
	private int seq_num;// 序列号
	private String session_id;// 会话ID
	private String source_id;// 源地址
	private String destination_id;// 目的地址

	public MsgHeader() {
		msg_type = "";
		seq_num = 0;
		session_id = "";
		source_id = "";
		destination_id = "";
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public int getSeq_num() {
		return this.seq_num;
	}

	public void setSeq_num(int seq_num) {
		this.seq_num = seq_num;
	}

	public String getSession_id() {
		
		return BHUApplication.getInstance().getSessionId();
	}

	public void setSession_id(String session_id) {
		BHUApplication.getInstance().setSessionId(session_id);
	}

	public String getSource_id() {
		// The source id is refreshed from application state on each read, so the field only caches
		// the last value returned.
		source_id=String.valueOf(BHUApplication.getInstance().getSourceID());
		return source_id;
	}

	public void setSource_id(String source_id) {
		BHUApplication.getInstance().setSourceId(source_id);
	}

	public String getDestination_id() {
		return BHUApplication.getInstance().getDestinationId();
	}

	public void setDestination_id(String destination_id) {
		BHUApplication.getInstance().saveDestinationId(destination_id, "0");
	}

}
