/*
 * Checks that the main screen's electric and power items switch devices on the gateway; each path
 * ends with a switchOn entry in StandIns.state() changing, which on reads. clickGrid finds an
 * entry by name on the first page of a paged grid, clicks it and, when given a source activity,
 * returns the intent that activity started. The first test walks five device tabs and then adds
 * curtains to check paging; the second walks the power item's light list.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.ui.gridviewScroll.ScrollLayout;
import com.weldera.standin.StandIns;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home control: the main screen's electric item switches each kind of device on the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ElectricControlTest {

	/** Clicks the grid entry named name in a paged grid and returns the intent it starts. */
	static Intent clickGrid(Activity from, ViewGroup pages, String name) {
		// Only page 0 is searched, so entries on later pages cannot be found here; the curtain
		// check clicks page 2 directly.
		GridView grid = (GridView) pages.getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
				grid.performItemClick(null, i, i);
				// A null from skips reading a started activity, for clicks that only change the
				// current screen, such as picking a device inside a tab.
				return from == null ? null : shadowOf(from).getNextStartedActivity();
			}
		}
		throw new AssertionError("no grid entry " + name);
	}

	static boolean on(int num) {
		return StandIns.state().switchOn.get(num);
	}

	@Test
	public void electricTabsSwitchEachDevice() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		// Waits up to 15 s for the main scroll layout to get its first page.
		ViewGroup items = TestSupport.until(() -> {
			ViewGroup v = (ViewGroup) main.findViewById(R.id.itemsScrollLayout);
			return v.getChildCount() > 0 ? v : null;
		}, 15000);
		Intent i = clickGrid(main, items, main.getString(R.string.electric_item));
		ActivityNewElectricControl ec = Robolectric.buildActivity(ActivityNewElectricControl.class, i).setup().get();
		ViewGroup tabs = (ViewGroup) ec.findViewById(R.id.change_tab);
		// tab -> {device to select, its switch number}
		String[][] cases = {{"Porch light", "3"}, {"Living room curtain", "7"}, {"Bedroom air conditioner", "11"},
				{"Kettle", "5"}, {"Bathroom warmer", "9"}};
		// Tab t holds the device in row t of the table; each pass picks the device, checks its
		// name label, then switches it on and off, waiting for the gateway state each time.
		for (int t = 0; t < cases.length; t++) {
			tabs.getChildAt(t).performClick();
			View page = TestSupport.until(() -> {
				View v = ec.findViewById(R.id.itemsScrollLayout);
				return v != null && ((ViewGroup) v).getChildCount() > 0 ? v : null;
			}, 15000);
			// The name label and the on/off buttons belong to the tab's view, which is the parent
			// of its scroll layout.
			View frag = (View) page.getParent();
			clickGrid(null, (ViewGroup) page, cases[t][0]);
			assertEquals(cases[t][0], ((TextView) frag.findViewById(R.id.lightname)).getText().toString());
			int num = Integer.parseInt(cases[t][1]);
			frag.findViewById(R.id.onBtn).performClick();
			TestSupport.until(() -> on(num), 10000);
			frag.findViewById(R.id.offBtn).performClick();
			TestSupport.until(() -> !on(num), 10000);
		}
		// After the loop the fifth tab is still selected, and its status image shows the warmer's
		// off drawable, since off was the last action.
		assertTrue(tabs.getChildAt(4).isSelected());
		assertEquals(R.drawable.warmer_off, shadowOf(((ImageView) ec.findViewById(R.id.lightStatus)).getDrawable()).getCreatedFromResId());

		// four curtains more: the next visit pages the five by 4 and switches the one tapped on page 2
		List<String> curtains = StandIns.state().switches.get("IE_Curtain");
		// Adds curtains 13, 15, 17 and 19, all off, so the curtain tab lists five entries with the
		// living room curtain.
		for (int n = 13; n <= 19; n += 2) {
			curtains.add(n + "|Curtain " + n);
			StandIns.state().switchOn.put(n, false);
		}
		// A new screen is built from the same intent so it reads the enlarged curtain list.
		ActivityNewElectricControl again = Robolectric.buildActivity(ActivityNewElectricControl.class, i).setup().get();
		((ViewGroup) again.findViewById(R.id.change_tab)).getChildAt(1).performClick();
		ScrollLayout page = TestSupport.until(() -> {
			ScrollLayout v = (ScrollLayout) again.findViewById(R.id.itemsScrollLayout);
			return v != null && v.getChildCount() > 0 ? v : null;
		}, 15000);
		// With four entries per page, five curtains put four on page 1 and one on page 2, and that
		// one is Curtain 19, the last added.
		page.snapToScreen(1);
		GridView second = (GridView) page.getChildAt(1);
		assertEquals("Curtain 19", ((Map<?, ?>) second.getAdapter().getItem(0)).get("name"));
		second.performItemClick(null, 0, 0);
		View frag = (View) page.getParent();
		assertEquals("Curtain 19", ((TextView) frag.findViewById(R.id.lightname)).getText().toString());
		frag.findViewById(R.id.onBtn).performClick();
		TestSupport.until(() -> on(19), 10000);
	}

	@Test
	public void powerControlLightListOpensAndClosesEachLight() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		ViewGroup items = TestSupport.until(() -> {
			ViewGroup v = (ViewGroup) main.findViewById(R.id.itemsScrollLayout);
			return v.getChildCount() > 0 ? v : null;
		}, 15000);
		Intent i = clickGrid(main, items, main.getString(R.string.power_item));
		ElectricControlActivity power = Robolectric.buildActivity(ElectricControlActivity.class, i).setup().get();
		GridView grid = (GridView) power.findViewById(R.id.gridview);
		// Entry 0 of the power grid opens the light list.
		grid.performItemClick(null, 0, 0);
		LightListActivity lights = Robolectric.buildActivity(LightListActivity.class,
				shadowOf(power).getNextStartedActivity()).setup().get();
		ListView list = (ListView) lights.findViewById(R.id.light_list);
		TestSupport.until(() -> list.getAdapter(), 15000);
		// The list holds two lights: row 0 is switch 1 and row 1 is switch 3, the porch light from
		// the electric tab test.
		assertEquals(2, list.getAdapter().getCount());
		for (int n = 0; n < 2; n++) {
			// Each row is built straight from the adapter, so its buttons are clicked on views
			// never attached to the list.
			View row = list.getAdapter().getView(n, null, list);
			int num = n == 0 ? 1 : 3;
			assertEquals(n == 0 ? "Hall light" : "Porch light", ((TextView) row.findViewById(R.id.light_name)).getText().toString());
			row.findViewById(R.id.open).performClick();
			TestSupport.until(() -> on(num), 10000);
			row.findViewById(R.id.close).performClick();
			TestSupport.until(() -> !on(num), 10000);
		}
	}
}
