/*
 * PopupWindow subclass that adds only an empty no-argument constructor.
 */
package com.weldera.bhu.ui;

import android.widget.PopupWindow;

public class BasePopWindow extends PopupWindow {
	public BasePopWindow() {
	}
}
