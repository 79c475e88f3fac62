package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.model.UpdateType;

/**
 * Reads the update server's reply: result 0 means a newer version, described by version_code,
 * version_name, url and description. getupdate() is null for any other result.
 */
public class ParserUpdateHandler extends BaseP2PParser {
	private UpdateType update = new UpdateType();

	@Override
	protected void endTag(String tag, String content) {
		super.endTag(tag, content);
		if ("version_code".equalsIgnoreCase(tag)) {
			update.setVersionCode(Integer.parseInt(content));
		} else if ("version_name".equalsIgnoreCase(tag)) {
			update.setVersionName(content);
		} else if ("url".equalsIgnoreCase(tag)) {
			update.setUrl(content);
		} else if ("description".equalsIgnoreCase(tag)) {
			update.setDescription(content);
		}
	}

	public UpdateType getupdate() {
		return getResult() == 0 ? update : null;
	}
}
