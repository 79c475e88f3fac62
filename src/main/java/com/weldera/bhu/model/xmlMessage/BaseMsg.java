/*
 * Common base for outgoing XML messages. The constructor fills a MsgHeader with the type and
 * sequence number. getString then writes the declaration, a Message root, a Header element from
 * that header, and finally the subclass body through setBodyXML. Each instance owns its serializer
 * and writer, so each message is rendered independently.
 */
package com.weldera.bhu.model.xmlMessage;

import android.util.Xml;

import com.weldera.bhu.model.saxparser.ParseException;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public abstract class BaseMsg implements Imessage {
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter stringWriter = new StringWriter();
	MsgHeader header;

	public BaseMsg(String msgType,int sqsId) {
		header = new MsgHeader();
		header.setMsg_type(msgType);
		header.setSeq_num(sqsId);
	}

	public void setSessionId(int sessionId) {
		header.setSession_id(String.valueOf(sessionId));
	}

	public void setSourceId(String sourceId) {
		header.setSource_id(sourceId);
	}

	public void setDistnationId(String desId) {
		header.setDestination_id(desId);
	}

	@Override
	public byte[] getBytes() {
		return null;
	}

	abstract void setBodyXML(XmlSerializer serializer);

	@Override
	public String getString() {
		try {
			// Clearing the buffer first lets getString be called again on the same message and
			// return one document instead of appended copies.
			stringWriter.getBuffer().setLength(0);
			serializer.setOutput(stringWriter);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "Message");
			serializer.attribute(null, "Verison", "1.0");
			serializer.startTag(null, "Header");
			serializer.attribute(null, "Message_Type", header.getMsg_type());
			serializer.attribute(null, "Sequence_Number", String.valueOf(header.getSeq_num()));
			// Session, source and destination values come from application-wide state through
			// MsgHeader, not from this instance.
			serializer.attribute(null, "Session_ID", header.getSession_id());
			serializer.attribute(null, "Source_ID", header.getSource_id());
			serializer.attribute(null, "Destination_ID", header.getDestination_id());
			serializer.endTag(null, "Header");
			/**
			 * 中间是body部分，交给子类实现。
			 */

			setBodyXML(serializer);
			serializer.endTag(null, "Message");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stringWriter.toString();
	}
	public int getSqueencNo() {
		
		return header.getSeq_num();
	}
	@Override
	public void parse(byte[] b) throws ParseException {
		
	}


}
