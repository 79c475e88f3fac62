/*
 * Callback given the dialog and the view clicked inside it.
 */
package com.weldera.bhu.ui;

import android.app.Dialog;
import android.view.View;

public interface DialogListener {
	public void onClick(Dialog dialog, View parent);
}
