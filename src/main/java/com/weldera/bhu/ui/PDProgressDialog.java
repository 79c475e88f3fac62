package com.weldera.bhu.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.weldera.bhu.R;

/**
 * Small modal dialog with a spinning progress bar and a message.
 */
public class PDProgressDialog extends Dialog {

	private TextView msgTxt;

	public PDProgressDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progressbar);
		msgTxt = (TextView) findViewById(R.id.progress_text);
		setCancelable(false);
	}

	/**
	 * Returns this dialog, so it can be chained on the constructor.
	 */
	public PDProgressDialog setMessage(String msg) {
		msgTxt.setText(msg);
		return this;
	}
}
