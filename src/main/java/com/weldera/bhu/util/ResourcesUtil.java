package com.weldera.bhu.util;

import com.weldera.bhu.application.BHUApplication;

/**
 * Resource ids looked up by name in the app package; 0 when there is no such resource.
 */
public class ResourcesUtil {

	private static final String PACKAGE = "com.weldera.bhu";

	private static int getIdentifier(String name, String type) {
		return BHUApplication.getInstance().getResources().getIdentifier(name, type, PACKAGE);
	}

	public static int getIDResIndentifier(String name) {
		return getIdentifier(name, "id");
	}

	public static int getStringResIndentifier(String name) {
		return getIdentifier(name, "string");
	}

	public static int getLayoutResIndentifier(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getDrawResIndentifier(String name) {
		return getIdentifier(name, "drawable");
	}
}
