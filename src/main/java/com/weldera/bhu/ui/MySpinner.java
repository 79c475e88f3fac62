/*
 * Button that shows the chosen labels with a down-arrow suffix and, when clicked, opens a
 * ListDialog with a multi-choice list of the same labels. The selected positions live in list.
 * Item clicks toggle list directly, and the OK button turns it into the button text and an
 * IokClick callback.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.R;

import java.util.ArrayList;
import java.util.List;

public class MySpinner extends Button {
	public interface IokClick {
		void onSelPostions(ArrayList<Integer> postions);
	}

	private String defaltStr;
	private List<Integer> list = new ArrayList<Integer>();

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text + "    ▼", type);
	}

	public void initContent(final String[] m, final IokClick okClick,
			final ArrayList<Integer> positionList, final String defaltStr) {
		this.defaltStr = defaltStr;
		// A null list clears the selection and shows the default. A non-null empty list matches
		// neither branch, so the old selection and text stay in place.
		if (positionList == null) {
			list.clear();
			this.setText(defaltStr, null);
		} else if (positionList != null && positionList.size() > 0) {
			list.clear();
			String selStr = "";
			for (int i = 0; i < positionList.size(); i++) {
				// Positions at or past the end of m are skipped, so with five labels the list [0,
				// 7] keeps only 0.
				if (m.length > positionList.get(i)) {
					selStr += m[positionList.get(i)] + " ,";
					list.add(positionList.get(i));
				}
			}
			this.setText(selStr, null);
		}
		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ListDialog dialog = new ListDialog(getContext());
				final Button okBtn = (Button) dialog
						.findViewById(R.id.over_text);
				okBtn.setText(R.string.ok);
				okBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each label gets " ," appended and the last character is cut, so labels A
						// and C at [0, 2] give "A ,C " before the arrow is added. An empty
						// selection shows the default and reports null.
						if (list.size() != 0) {

							StringBuffer buffer = new StringBuffer();
							int size = list.size();
							for (int i = 0; i < size; i++) {
								buffer.append(m[list.get(i)] + " ,");
							}
							setText(buffer.toString().substring(0,
									buffer.length() - 1), null);
						} else {
							setText(defaltStr, null);
							okClick.onSelPostions(null);
						}
						dialog.cancel();

						if (list != null && !list.isEmpty()) {
							// The callback receives a fresh copy rather than the spinner's own
							// list.
							ArrayList<Integer> idList = new ArrayList<Integer>();
							for (int i = 0; i < list.size(); i++) {
								idList.add(list.get(i));
							}
							okClick.onSelPostions(idList);

						}
					}
				});

				dialog.show();

				ListView listView = (ListView) dialog
							.findViewById(R.id.listview);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getContext(),
						android.R.layout.simple_list_item_multiple_choice, m);
					listView.setAdapter(adapter);
					listView.setSelector(R.color.transparent);
					// All checks are cleared and then reapplied from list, so the dialog opens
					// showing the current selection.
					for (int i = 0; i < m.length; i++) {
						listView.setItemChecked(i, false);
					}
					if (list != null && !list.isEmpty() && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							listView.setItemChecked(list.get(i), true);
						}
					}
					
					// toggle the clicked position in the selection
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Boxing to Integer makes remove match the value instead of treating
							// it as an index. Toggles change list at once, before OK is pressed.
							Integer object = arg2;
							if (list.contains(object)) {
								list.remove(object);
							} else {
								list.add(object);
							}
						}
					});
					dialog.show();
			}
		});
	}

}
