/*
 * Activity that shows a MySpinner over five labels with positions 0 and 2 preselected, and logs
 * each position reported on confirmation.
 */
package com.weldera.bhu.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.weldera.bhu.R;
import com.weldera.bhu.ui.MySpinner;

import java.util.ArrayList;

public class TestUI extends Activity {
	private static final String[] m = { "F", "G", "其他", "其他", "其他" };
	MySpinner.IokClick okclick = new MySpinner.IokClick() {
		// MySpinner reports null when the selection is cleared, so this guard logs nothing in that
		// case.
		public void onSelPostions(ArrayList<Integer> list) {

			if ((list != null && !list.isEmpty())) {
				for (int i = 0; i < list.size(); i++) {
					Log.d("sel", "" + String.valueOf(list.get(i)));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		ArrayList<Integer> sel = new ArrayList<Integer>();
		sel.add(0);
		sel.add(2);
		MySpinner ts = (MySpinner) findViewById(R.id.button);

		ts.initContent(m, okclick, sel, "选择");
	}
}
