/*
 * LinearLayout subclass that only forwards its two XML constructors to the superclass, so it
 * inflates from layouts as a plain linear container.
 */
package com.weldera.bhu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MutiButtonCom extends LinearLayout {
	public MutiButtonCom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MutiButtonCom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
