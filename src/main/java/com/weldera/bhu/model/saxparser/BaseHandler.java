/*
 * Abstract base for SAX handlers: each subclass supplies every parsing callback plus parse(tag).
 * The static parserXml feeds an XML string through a new reader to a given handler, and error
 * starts as INVALID_RSP until a subclass changes it.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax 解析Handler，实现了DefaultHandler;这里应用了模板方法模式实现了类数据的解析，子类只需做一些特殊的处理。
 * 
 * 
 */
public abstract class BaseHandler extends DefaultHandler {

	/**
	 * 错误码
	 */
	public int error = Const.INVALID_RSP;

	public int getError() {
		return error;
	}

	/**
	 * 调用sax解析器
	 * 
	 * @param baseHandler
	 * @param xmlString
	 * @throws Exception
	 */
	public static void parserXml(BaseHandler baseHandler, String xmlString)
			throws Exception {
		// Null or empty input returns before any callback runs, so the handler's error keeps its
		// initial value.
		if (xmlString == null || xmlString.length() == 0) {
			return;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance(); // 得到SAXParserFactory实例
		SAXParser parser = factory.newSAXParser(); // 从factory获取SAXParser实例
		XMLReader xmlReader = parser.getXMLReader();
		// 不解析外部实体；解析器不支持这些特性时照常继续
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		// Only the content handler is registered. Parse errors propagate to the caller as
		// exceptions, and in that case read.close is not reached.
		xmlReader.setContentHandler(baseHandler); // 设置处理句柄
		StringReader read = new StringReader(xmlString); // 输入xml文本字符串
		InputSource source = new InputSource(read); // 缓冲用于读取字符
		xmlReader.parse(source); // 解析xml
		read.close();
	}

	/**
	 * 如果有特殊处理加以覆盖
	 */
	public abstract void characters(char[] ch, int start, int length)
			throws SAXException;

	/**
	 * 如果有特殊处理加以覆盖
	 */
	public abstract void endDocument() throws SAXException;

	/**
	 * Declaring these callbacks abstract makes every subclass supply its own instead of inheriting
	 * DefaultHandler's empty ones.
	 */
	public abstract void endElement(String uri, String localName, String qName)
			throws SAXException;

	/**
	 * 子类的特殊处理放在parse中
	 */
	public abstract boolean parse(String tag);

	/**
	 * 如果有特殊处理加以覆盖
	 */
	public abstract void startDocument() throws SAXException;

	public abstract void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException;

	/**
	 * 保存解析字段名称
	 */
	public static Map hash = new HashMap();

}
