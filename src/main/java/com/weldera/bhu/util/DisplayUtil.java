package com.weldera.bhu.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * The width of the screen in pixels, as the dialogs are sized with it.
	 */
	public static int getSreenHWidth(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
