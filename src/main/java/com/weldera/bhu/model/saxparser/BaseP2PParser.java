package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the result code of a P2P server reply, the text of its result element (0 is success). The
 * text of each element is collected whole and handed to endTag when the element closes. Without a
 * result element the result stays INVALID_RSP; a non-numeric one throws NumberFormatException.
 */
public class BaseP2PParser extends DefaultHandler {
	private int result = Const.INVALID_RSP;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		endTag(qName, text.toString().trim());
		text.setLength(0);
	}

	/**
	 * Called with each element's name and trimmed text; subclasses read their own elements here.
	 */
	protected void endTag(String tag, String content) {
		if (MessageTagConst.P2P_ATTR_RESULT.equalsIgnoreCase(tag)) {
			result = Integer.parseInt(content);
		}
	}

	public int getResult() {
		return result;
	}
}
