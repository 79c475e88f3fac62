/*
 * Lists the strings of R.array.add_card_item in an ArrayAdapter and opens the screen that matches
 * the tapped row. The list is inflated in _oncreat and added to BaseActivity's content container
 * under the settings title.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldera.bhu.ui.BaseActivity;

/**
 * Door settings menu, opened from the door screen's menu. Rows follow R.array.add_card_item:
 * 0 adds a door password, 1 reads and stores a card.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView settingList;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.setting);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list, null);
		settingList = (ListView) layout.findViewById(R.id.list);
		// The ArrayAdapter places each string in the user_item_name TextView of an item_text_arr
		// row.
		settingList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_text_arr,
				R.id.user_item_name, getResources().getStringArray(R.array.add_card_item)));
		settingList.setOnItemClickListener(this);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position follows the order of the string array, so any rows beyond index 1 do
		// nothing when tapped.
		switch (position) {
		case 0:
			startActivity(new Intent(this, AddPswActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, GetAndSaveCard.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The screen holds nothing that needs releasing.
	 */
	@Override
	protected void clean() {
	}
}
