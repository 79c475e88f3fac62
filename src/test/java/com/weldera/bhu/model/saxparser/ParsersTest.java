/*
 * Feeds fixed XML replies through each SAX content handler with one shared parse helper, then
 * checks the fields the handler exposes. Gateway replies are wrapped by gateway() in a Message
 * element whose Header carries the message type, sequence 17 and session 4711. P2P and update
 * replies are plain XML documents. Each handler object is used for one parse, so a fresh one is
 * built before every document.
 */
package com.weldera.bhu.model.saxparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldera.bhu.model.UpdateType;
import com.weldera.bhu.util.Const;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parses the samples of notes/xml-formats.md the way the callers do (default SAX factory).
 */
public class ParsersTest {

	/**
	 * Builds a new reader from the platform's default SAX factory on each call, so no parser state
	 * carries over between documents; a parse error is thrown out and fails the test.
	 */
	private static void parse(ContentHandler handler, String xml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The Header attributes are fixed, so every gateway sample reads back sequence 17 and session
	 * 4711; only the type and the elements after the Header change.
	 */
	private static String gateway(String type, String body) {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><Message Verison=\"1.0\"><Header Message_Type=\"" + type
				+ "\" Sequence_Number=\"17\" Session_ID=\"4711\" Source_ID=\"1\" Destination_ID=\"0\"/>" + body
				+ "</Message>";
	}

	@Test
	public void gatewayRepliesAreRoutedAndRead() throws Exception {
		HeadMsgHandler head = new HeadMsgHandler();
		parse(head, gateway("MSG_RING_REQ", ""));
		// MSG_RING_REQ must map to Const.MSG_DOOR_EVENT, and the numeric header attributes come
		// back as ints.
		assertEquals(Const.MSG_DOOR_EVENT, head.getType());
		assertEquals(17, head.getSqueenceId());
		assertEquals(4711, head.getSessionId());

		LoginResultHandler login = new LoginResultHandler();
		parse(login, gateway("MSG_LOGIN_RESP", "<IE_Result Value=\"\" Error_Code=\"0\"/>"));
		assertEquals(0, login.error);
		// The login handler keeps the session as the string "4711", where HeadMsgHandler gives the
		// int 4711.
		assertEquals("4711", login.sessionId);
		// A reply of another type must not count as a successful login.
		login = new LoginResultHandler();
		parse(login, gateway("MSG_COMMAND_RESP", "<IE_Result Value=\"\" Error_Code=\"0\"/>"));
		assertEquals(Const.NOT_MY_RSP, login.error);

		HeartBeatHandler heart = new HeartBeatHandler();
		parse(heart, gateway("MSG_KEEPALIVE_RESP",
				"<IE_Result Value=\"\" Error_Code=\"0\"/><Mode Value=\"Home\"/><Lock Value=\"2\"/>"));
		assertEquals(0, heart.errorcode);
		assertEquals("Home", heart.getMode());
		// The Lock attribute "2" is read as the int 2, and Mode is kept as a string.
		assertEquals(2, heart.getLock());
	}

	@Test
	public void commandRepliesAndDoorEvent() throws Exception {
		CMDMsgHandler cmd = new CMDMsgHandler();
		parse(cmd, gateway("MSG_COMMAND_RESP", "<IE_Result Value=\"Home|Home|Away\" Error_Code=\"0\"/>"));
		assertEquals(0, cmd.getErrorcode());
		// The Value attribute comes back as one string with its pipes, not split.
		assertEquals("Home|Home|Away", cmd.getValue());

		CardNoMsgHandler card = new CardNoMsgHandler();
		parse(card, gateway("MSG_COMMAND_RESP", "<IE_Result Value=\"card exists\" Error_Code=\"3\"/>"));
		// A non-zero Error_Code is passed through as it is, together with its Value text.
		assertEquals(3, card.getErrorcode());
		assertEquals("card exists", card.getValue());
		// Without an IE_Result the reply is not a success.
		DoorOpenMsgHandler door = new DoorOpenMsgHandler();
		parse(door, gateway("MSG_COMMAND_RESP", ""));
		assertEquals(Const.INVALID_RSP, door.getErrorcode());

		DoorEventMsgHandler event = new DoorEventMsgHandler();
		parse(event, gateway("MSG_RING_REQ", "<IE_Addr Sta=\"1\" Addr=\"snap/ring_0001.jpg\"/>"));
		assertEquals(0, event.getErrorcode());
		// Sta="1" gives event type 1, and Addr is kept as the relative path given.
		assertEquals(1, event.geteventType());
		assertEquals("snap/ring_0001.jpg", event.getAddr());
	}

	@Test
	public void p2pReplies() throws Exception {
		P2PUserParserHandler user = new P2PUserParserHandler();
		parse(user, "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>0</result><mid>12</mid></response>");
		assertEquals(0, user.getResult());
		// P2P replies are read from the text of child elements: result 0 and mid 12.
		assertEquals(12, user.getUserId());

		BaseP2PParser add = new BaseP2PParser();
		parse(add, "<response>\n <result>4</result>\n</response>");
		// The newline and spaces around the result element don't change the parsed 4.
		assertEquals(4, add.getResult());

		ParserUpdateHandler update = new ParserUpdateHandler();
		parse(update, "<update><result>0</result><version_code>12</version_code><version_name>1.2</version_name>"
				+ "<url>http://127.0.0.1:8080/app.apk?a=1&amp;b=2</url><description>Fixes</description></update>");
		UpdateType type = update.getupdate();
		assertEquals(12, type.getVersionCode());
		assertEquals("1.2", type.getVersionName());
		// The parser decodes the &amp; entity, so the stored URL holds a plain &.
		assertEquals("http://127.0.0.1:8080/app.apk?a=1&b=2", type.getUrl());
		update = new ParserUpdateHandler();
		parse(update, "<update><result>1</result></update>");
		// A non-zero result gives no update object at all, not one with empty fields.
		assertNull(update.getupdate());
	}
}
