/*
 * Holds an icon number with a name, a "new" flag that starts false, and an id the constructor
 * leaves null.
 */
package com.weldera.bhu.adapter;

public class IconNameBean {

	public int iconIdenty;
	public String name;
	public boolean isnew;

	public IconNameBean(int iconindex, String iconname) {
		iconIdenty = iconindex;
		name = iconname;

	}

	public boolean isIsnew() {
		return isnew;
	}

	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}

	public String id;

	public void changeName(String changeName) {
		name = changeName;
	}
}
