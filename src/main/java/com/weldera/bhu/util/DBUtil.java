package com.weldera.bhu.util;

import com.weldera.bhu.model.SqliteTerminal;

import java.util.ArrayList;

/**
 * Look-ups in a list of stored terminals. Both give the index of the first match, or -1 when
 * there is none or the list is null.
 */
public class DBUtil {

	/**
	 * Matches the terminal id, ignoring case as BHUApplication.getAterminal does.
	 */
	public static int isInArrayList(String id, ArrayList<SqliteTerminal> list) {
		if (list != null && id != null) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equalsIgnoreCase(list.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Matches the location name exactly.
	 */
	public static int isNameInArrayList(String name, ArrayList<SqliteTerminal> list) {
		if (list != null && name != null) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).getName())) {
					return i;
				}
			}
		}
		return -1;
	}
}
