package com.weldera.bhu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog of a given size showing one layout. The content is set in the constructor, so callers
 * can look up its views before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity context, int width, int height, int layout, int style) {
		super(context, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		window.setAttributes(params);
	}
}
