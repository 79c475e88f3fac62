package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.MessageTagConst;

/**
 * Reads a P2P user reply (login, register, code check, password change, terminal delete): the
 * result code and, after a login, the user id (mid) that later requests send. The id stays 0
 * without a mid element.
 */
public class P2PUserParserHandler extends BaseP2PParser {
	private int userId;

	@Override
	protected void endTag(String tag, String content) {
		super.endTag(tag, content);
		if (MessageTagConst.P2P_ATTR_ID.equalsIgnoreCase(tag)) {
			userId = Integer.parseInt(content);
		}
	}

	public int getUserId() {
		return userId;
	}
}
