package com.weldera.bhu.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.weldera.bhu.R;

/**
 * Dialog holding a list (listview), a title row (tittle, hidden until a caller shows it) and a
 * button (over_text). The content is set in the constructor, so callers fill it before show().
 */
public class ListDialog extends Dialog {

	public ListDialog(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spinner);
	}
}
