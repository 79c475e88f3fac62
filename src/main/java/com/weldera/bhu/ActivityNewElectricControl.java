/*
 * Builds a row of tab buttons from TAB_NAMES and shows one fragment at a time in a placeholder
 * container. Each button stores its index as its tag. A click passes that index to showTab, which
 * creates the fragment on its first visit, replaces the container content and recolours every
 * button. The fragments array and createFragment both use the TAB_NAMES order, so a new tab needs
 * an entry in each.
 */
package com.weldera.bhu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldera.bhu.ui.BaseActivity;

/**
 * Electric control screen of the main grid: a row of tabs (lights, curtains, air conditioners,
 * plugs, warmers), each showing its control fragment in the container below. Fragments are kept,
 * so returning to a tab reuses its loaded list.
 */
public class ActivityNewElectricControl extends BaseActivity {

	/**
	 * A string's position here is its tab index, and createFragment must map the same index to the
	 * matching fragment; for example, 2 gives AirControlFragment.
	 */
	private static final int[] TAB_NAMES = { R.string.light_item, R.string.curtain_item,
			R.string.aircondition_item, R.string.adapter_item, R.string.warm_item };

	/**
	 * Holds one slot per tab, filled by the first showTab for that index and reused afterwards.
	 */
	private final Fragment[] fragments = new Fragment[TAB_NAMES.length];
	private LinearLayout tabRow;
	/**
	 * Starts at -1 so that the first showTab(0) is not skipped by the same-tab check.
	 */
	private int curTab = -1;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.electric_item);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.acticity_electric_control, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tabRow = (LinearLayout) layout.findViewById(R.id.change_tab);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			Button tab = new Button(this);
			tab.setText(TAB_NAMES[i]);
			tab.setTag(i);
			tab.setOnClickListener(tabClick);
			// A zero width with weight 1 splits the row evenly among the buttons.
			tabRow.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// This must run after the loop, because showTab recolours the buttons already in tabRow.
		showTab(0);
	}

	private final View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was boxed as an Integer in _oncreat, so this cast returns the tab index.
			showTab((Integer) v.getTag());
		}
	};

	private Fragment createFragment(int idx) {
		switch (idx) {
		case 1:
			return new CurtainFragment();
		case 2:
			return new AirControlFragment();
		case 3:
			return new PlugInFragment();
		case 4:
			return new WarmerFragment();
		default:
			// Index 0, and any index outside 1..4, falls through to the light fragment.
			return new LightFragment();
		}
	}

	private void showTab(int idx) {
		// Tapping the tab already shown skips a redundant replace transaction.
		if (idx == curTab) {
			return;
		}
		if (fragments[idx] == null) {
			fragments[idx] = createFragment(idx);
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_placeholder, fragments[idx]).commit();
		curTab = idx;
		// Every button is revisited, so the previously selected one goes back to black.
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			Button tab = (Button) tabRow.getChildAt(i);
			boolean selected = i == idx;
			tab.setSelected(selected);
			tab.setTextColor(getResources().getColor(selected ? R.color.orange : R.color.black));
		}
	}

	@Override
	protected void clean() {
	}
}
