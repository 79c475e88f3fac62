/*
 * Builds a list of terminal records from the text of leaf elements. startElement records the tag
 * name and opens a text buffer, characters fills it, and endElement hands the text to handleText,
 * which sets the matching field on the current terminal. Closing a terminal element appends it to
 * the list created in startDocument and clears the current terminal.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.model.TerminalType;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class P2PTerminalHandler extends DefaultHandler {

	ArrayList<TerminalType> terminalList;
	TerminalType terminal;
	String preTag;
	private StringBuilder text;
	private int loginResult;

	/**
	 * SAX解析开始文档回调函数
	 */
	public void startDocument() throws SAXException {
		terminalList = new ArrayList<TerminalType>();
		super.startDocument();

	}

	/**
	 * SAX解析开始元素回调函数
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase("terminal")) {
			terminal = new TerminalType();
		}
		preTag = qName;
		// A new buffer per element, nulled again in endElement, means only leaf text is handled.
		text = new StringBuilder();
	}

	/**
	 * SAX解析characters回调函数
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	private void handleText(String content) throws SAXException {
		if ("result".equalsIgnoreCase(preTag)) {
			try {
				this.loginResult = Integer.valueOf(content);
			} catch (IllegalArgumentException e) {
				// Any result text that is not an integer falls back to 2.
				this.loginResult = 2;
			}
		}
		if ("id".equalsIgnoreCase(preTag)) {
			// Field tags must sit inside a terminal element, since terminal is null outside one.
			this.terminal.setSqlid(content);
		}
		if ("tid".equalsIgnoreCase(preTag)) {
			terminal.setTerminalId(content);
		}
		// code is matched case-sensitively, unlike the other tags.
		if ("code".equals(preTag)) {
			terminal.setPnum(content);
		}
		if ("wan_ip".equalsIgnoreCase(preTag)) {
			// The IP and server values are parsed as Long, and the ports and flag as Integer;
			// non-numeric text throws NumberFormatException.
			terminal.setWanHexIp(Long.valueOf(content));
		}
		if ("wan_port".equalsIgnoreCase(preTag)) {
			terminal.setWan_port(Integer.valueOf(content));
		}
		if ("lan_ip".equalsIgnoreCase(preTag)) {
			terminal.setLanHexIp(Long.valueOf(content));
		}
		if ("lan_port".equalsIgnoreCase(preTag)) {
			terminal.setLan_port(Integer.valueOf(content));
		}
		if ("key".equalsIgnoreCase(preTag)) {
			terminal.setKey(content);
		}
		if ("flag".equalsIgnoreCase(preTag)) {
			terminal.setFlag(Integer.valueOf(content));
		}
		if("server".equalsIgnoreCase(preTag)){
			terminal.setP2pip(Long.valueOf(content));
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (preTag != null && text != null && text.length() > 0) {
			handleText(text.toString());
		}
		text = null;
		if ("terminal".equalsIgnoreCase(qName)) {
			terminalList.add(terminal);
			// Cleared so that the next terminal element starts from its own new object.
			terminal = null;
		}
		preTag = null;
	}

	/**
	 * SAX解析结束文档回调函数
	 */
	public void endDocument() throws SAXException {

		super.endDocument();
	}

	public ArrayList<TerminalType> getTerminals() {
		return this.terminalList;
	}
}
