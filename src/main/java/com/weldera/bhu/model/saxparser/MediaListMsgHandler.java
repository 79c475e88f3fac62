/*
 * Parses the reply to a file query into a list of address strings, a more-results flag and an end
 * time. It checks the Header's Message_Type against Const.MSG_START_FILE_QUERY_RESP in the same
 * way as the other response handlers, and skips everything after a mismatch. All values come from
 * attributes in startElement.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaListMsgHandler extends DefaultHandler {
	int errorCode = Const.INVALID_RSP;
	/**
	 * Null until IE_Addr_List opens, and replaced if a second one appears.
	 */
	ArrayList<String> urls;
	public String endTime;
	boolean hasMore;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		//首先验证message_type是否正确
		if (localName.equalsIgnoreCase("Header")&&
				!attr.getValue("Message_Type").equalsIgnoreCase(Const.MSG_START_FILE_QUERY_RESP)) {
			this.errorCode = Const.NOT_MY_RSP;
		} else if(this.errorCode==Const.NOT_MY_RSP) {
			//如果不是本消息的响应，则不再解析
		}else{
			//验证结果是否正确
			if (localName.equalsIgnoreCase("IE_Result")) {
				this.errorCode = Integer.valueOf(attr.getValue("Error_Code"));
			}
			if (localName.equalsIgnoreCase("IE_Addr_List")) {
				urls =new ArrayList<String>();
			}
			if (localName.equalsIgnoreCase("IE_Addr")) {
				String url=attr.getValue("Addr");
				// Missing or empty Addr values are dropped, so urls holds only non-empty
				// addresses.
				if(url!=null&&!url.equals("")){
					urls.add(url);
				}
			}
			if (localName.equalsIgnoreCase("IE_Addr_End")) {
				// Only End values "0" and "1" change hasMore; any other value leaves it as it was,
				// which is false at the start.
				if(attr.getValue("End").equalsIgnoreCase("0")){
					this.hasMore=false;
				}
				if(attr.getValue("End").equalsIgnoreCase("1")){
					this.hasMore=true;
				}
			}
			if(localName.equalsIgnoreCase("End_Time")){
				this.endTime=attr.getValue("Time");
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	/**
	 * SAX解析结束元素回调函数
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
	}

	/**
	 * SAX解析结束文档回调函数
	 */
	public void endDocument() throws SAXException {

	}

	public ArrayList<String> getUrls() {
		return this.urls;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public boolean hasMore() {
		return this.hasMore;
	}

}
