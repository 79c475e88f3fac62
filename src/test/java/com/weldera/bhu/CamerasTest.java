package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cameras: the list, live video with snapshot and recording, the intercom. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	/** Clicks the main screen's item that opens the given screen and builds that screen. */
	static <T extends Activity> T openItem(MainItemActivity main, Class<T> screen) throws Exception {
		TestSupport.until(() -> main.itemList != null && find(main.getWindow().getDecorView(), GridView.class) != null, 30000);
		GridView grid = find(main.getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < main.itemList.size(); i++) {
			Intent it = (Intent) ((Map<?, ?>) main.itemList.get(i)).get("intent");
			if (it.getComponent().getClassName().equals(screen.getName())) {
				grid.performItemClick(null, i, 0);
				return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
			}
		}
		throw new AssertionError("no item for " + screen);
	}

	static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits until the player has taken the stream's first RTP packet and reported its size. */
	static void waitForPicture(Activity screen) throws Exception {
		android.view.SurfaceView surface = screen.findViewById(R.id.player_surface);
		// the window gives the surface, as a device would
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, 320, 240);
		TestSupport.until(() -> surface.getLayoutParams().width > 0, 30000);
		assertEquals(640 * surface.getLayoutParams().height / 480, surface.getLayoutParams().width, 2);
	}

	@Test
	public void cameraListOpensLiveVideo() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		CamNameListActivity list = openItem(main, CamNameListActivity.class);
		ListView rows = list.findViewById(R.id.list);
		TestSupport.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Garden", ((android.widget.TextView) row.findViewById(R.id.alarm_name)).getText().toString());
		row.findViewById(R.id.video_img).performClick();
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(MonitorVideoActivity.class.getName(), video.getComponent().getClassName());
		MonitorVideoActivity screen = Robolectric.buildActivity(MonitorVideoActivity.class, video).setup().get();
		waitForPicture(screen);
	}
}
