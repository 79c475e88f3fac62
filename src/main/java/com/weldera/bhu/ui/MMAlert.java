package com.weldera.bhu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldera.bhu.R;

/**
 * List dialog of choices. The rows are the items (indexes 0..n-1), then the exit entry when one
 * is given (index n, so 0 when there are no items), then a cancel row with the next index.
 * Callers ignore indexes they do not know, so cancel, like back, does nothing for them.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private MMAlert() {
	}

	public static Dialog showAlert(Context context, String title, String[] items,
			String exit, final OnAlertSelectId alertDo) {
		int itemCount = items == null ? 0 : items.length;
		int rowCount = itemCount + (exit == null ? 0 : 1) + 1;
		String[] rows = new String[rowCount];
		for (int i = 0; i < itemCount; i++) {
			rows[i] = items[i];
		}
		if (exit != null) {
			rows[itemCount] = exit;
		}
		rows[rowCount - 1] = context.getString(R.string.cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(rows, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (alertDo != null) {
					alertDo.onClick(which);
				}
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
