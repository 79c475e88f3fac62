/*
 * Drives the camera screens against the gateway state that StandIns exposes. One test opens
 * MonitorVideoActivity straight from an intent. It checks that a tap on the snapshot button shows,
 * sounds and saves a picture, and that holding the button records one clip on the gateway. The
 * other test reaches the same screen from the camera list opened on the main screen. Shared
 * helpers find views depth-first, send touches, advance the main looper and read private fields by
 * reflection, and each test ends with close.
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
import android.widget.ListView;

import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.weldera.bhu.util.Const;
import com.weldera.standin.GatewayState;
import com.weldera.standin.StandIns;

import greendroid.util.SDcardFileUtil;

import java.io.File;
import java.time.Duration;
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
		// Waits, with a 30000 limit, until the main screen has its item list and its grid is in
		// the view tree.
		TestSupport.until(() -> main.itemList != null && find(main.getWindow().getDecorView(), GridView.class) != null, 30000);
		GridView grid = find(main.getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < main.itemList.size(); i++) {
			// Each item is a map whose "intent" entry names the screen it opens, so the index of
			// the matching item is the grid position to click.
			Intent it = (Intent) ((Map<?, ?>) main.itemList.get(i)).get("intent");
			if (it.getComponent().getClassName().equals(screen.getName())) {
				// Clicks by position with no row view. The intent that the main screen then starts
				// is read back from its shadow and built into a running activity.
				grid.performItemClick(null, i, 0);
				return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
			}
		}
		throw new AssertionError("no item for " + screen);
	}

	/**
	 * Searches depth-first and returns the first view of the given type, the start view included,
	 * or null when there is none.
	 */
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
		// Every registered callback is told of a 320 by 240 surface.
		for (android.view.SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, 320, 240);
		TestSupport.until(() -> surface.getLayoutParams().width > 0, 30000);
		// The width must be four thirds of the height within 2 pixels, so a height of 480 allows
		// widths from 638 to 642.
		assertEquals(640 * surface.getLayoutParams().height / 480, surface.getLayoutParams().width, 2);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void touch(View v, long down, int action) {
		// The down and up events share the down time so they form one gesture. Both fall at (5, 5)
		// with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	static void idleFor(long ms) {
		// Moves the main looper's clock forward by ms and runs whatever falls due, which is how
		// the tests time a tap or a hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void liveVideoSnapshotSavedAndRecording() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		Intent video = new Intent(main, MonitorVideoActivity.class).putExtra(Const.INTENT_VIDEO_URL, "rtsp://127.0.0.1:554/1")
				.putExtra(Const.INTENT_CAM_CHANNEL, 0).putExtra(Const.INTENT_MEDIA_LINES, 1);
		MonitorVideoActivity screen = Robolectric.buildActivity(MonitorVideoActivity.class, video).setup().get();
		waitForPicture(screen);
		// The SoundPool inside snapSound is private, so it is read by reflection. Its click sound
		// is then marked loaded so that the later play is recorded.
		SoundPool sounds = (SoundPool) field(screen.snapSound, "soundPlay");
		shadowOf(sounds).notifyResourceLoaded(R.raw.kaca, true);

		View snap = screen.findViewById(R.id.snap_btn);
		long down = SystemClock.uptimeMillis();
		touch(snap, down, MotionEvent.ACTION_DOWN);
		touch(snap, down, MotionEvent.ACTION_UP);
		// A tap, with down then up at once, takes a snapshot, and the preview in imgOut then
		// shows.
		idleFor(400);
		View shown = screen.findViewById(R.id.imgOut);
		TestSupport.until(() -> shown.getVisibility() == View.VISIBLE, 20000);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.kaca));
		assertTrue(((ImageView) screen.findViewById(R.id.big_async_image)).getDrawable() instanceof BitmapDrawable);
		screen.findViewById(R.id.saveimg_btn).performClick();
		// The saved file is named by snapUrl under BHU/Photo on the SD card.
		File saved = new File(SDcardFileUtil.getSDCardDirectory() + "/BHU/Photo/" + screen.snapUrl);
		// The save hides the preview, and the file is checked only after that.
		TestSupport.until(() -> shown.getVisibility() == View.GONE, 10000);
		assertTrue(saved.length() > 0);

		GatewayState gw = StandIns.state();
		// Counts the gateway's type-3 media on channel 0 before recording, so the end can expect
		// exactly one more.
		int records = (int) gw.media.stream().filter(m -> m.type == 3 && m.channel == 0).count();
		down = SystemClock.uptimeMillis();
		touch(snap, down, MotionEvent.ACTION_DOWN);
		// Keeping the button down for 1000 ms, instead of releasing it, starts recording on the
		// gateway.
		idleFor(1000);
		View recording = screen.findViewById(R.id.recordingOut);
		TestSupport.until(() -> recording.getVisibility() == View.VISIBLE, 10000);
		assertTrue(gw.recording);
		touch(snap, down, MotionEvent.ACTION_UP);
		TestSupport.until(() -> !gw.recording, 10000);
		assertEquals(records + 1, gw.media.stream().filter(m -> m.type == 3 && m.channel == 0).count());
		close(screen);
	}

	@Test
	public void cameraListOpensLiveVideo() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		CamNameListActivity list = openItem(main, CamNameListActivity.class);
		ListView rows = list.findViewById(R.id.list);
		TestSupport.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000);
		// Builds the second row's view from the adapter; the gateway's second camera is named
		// Garden.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Garden", ((android.widget.TextView) row.findViewById(R.id.alarm_name)).getText().toString());
		// The row's video icon starts MonitorVideoActivity.
		row.findViewById(R.id.video_img).performClick();
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(MonitorVideoActivity.class.getName(), video.getComponent().getClassName());
		MonitorVideoActivity screen = Robolectric.buildActivity(MonitorVideoActivity.class, video).setup().get();
		waitForPicture(screen);
		close(screen);
	}

	/** The user leaves the video: its relay servers stop. */
	static void close(MonitorVideoActivity screen) throws Exception {
		screen.findViewById(R.id.leftOut).performClick();
		// Waits up to 10000 for the screen's hasCloseVLC flag.
		TestSupport.until(() -> screen.hasCloseVLC, 10000);
	}
}
