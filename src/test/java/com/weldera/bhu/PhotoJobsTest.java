/*
 * Tests the picture and video screens reached from the gateway: a door event's picture in
 * PhotosGridAcivity, camera snapshots saved and searched by time, and recorded videos paged in
 * MonitorVideoSearchListActivity. Tests seed StandIns.state() inside a block synchronized on it,
 * then drive the screens with helpers from AlarmJobsTest and DoorJobsTest. cameras() logs in and
 * opens the camera list, search() fills a screen's TimeEditSearch bar, and fetched() tells whether
 * a named picture has been downloaded, which the waits check besides adapter counts.
 */
package com.weldera.bhu;

import static com.weldera.bhu.AlarmJobsTest.next;
import static com.weldera.bhu.AlarmJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.bhu.util.FileUtil;
import com.weldera.standin.GatewayState;
import com.weldera.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The gateway's pictures: of a door event, snapshots saved and searched by time, recorded videos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/** Logs in and opens the camera list from the main grid. */
	static CamNameListActivity cameras() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		String cams = main.getString(R.string.real_cam);
		// Finds the camera item's index in main.itemList by its real_cam name; returning null
		// keeps until polling while the list is missing or lacks the item.
		int idx = TestSupport.until(() -> {
			List<Map> items = main.itemList;
			if (items != null)
				for (int i = 0; i < items.size(); i++)
					if (cams.equals(items.get(i).get("name")))
						return i;
			return null;
		}, 10000);
		// The grid holds six items a page: index 7 lies on page 1 (7 / 6) at position 1 (7 % 6).
		GridView page = (GridView) ((android.view.ViewGroup) main.findViewById(R.id.itemsScrollLayout)).getChildAt(idx / 6);
		page.performItemClick(null, idx % 6, 0);
		CamNameListActivity list = next(main, CamNameListActivity.class);
		TestSupport.until(() -> list.camListview.getAdapter() != null, 10000);
		return list;
	}

	static boolean fetched(String name) {
		// A picture counts as fetched once a file exists at the path FileUtil derives from its
		// name.
		return FileUtil.isExistFile(FileUtil.getMd5BaseImgPath(name));
	}

	static void search(View activity, String from, String to) {
		TimeEditSearch bar = activity.findViewById(R.id.searchBar);
		bar.getStartEdit().setText(from);
		bar.getEndEdit().setText(to);
		bar.getSearchBtn().performClick();
	}

	@Test
	public void aDoorEventsPictureIsFetchedAndOpensLarge() throws Exception {
		TestSupport.standIns();
		String pic;
		// The door record and its picture are added together while holding the state's lock.
		synchronized (StandIns.state()) {
			StandIns.state().addDoor("guest", "2024-05-10 09:00:00", 8, "", "1");
			pic = StandIns.state().addPicture(0, "2024-05-10 09:00:00");
		}
		DoorOpenSearchListActivity history = (DoorOpenSearchListActivity) DoorJobsTest.doorMenu(1);
		// The bar takes each time as yyyyMMddHH:mm text, here a whole day from 00:00 to 23:59.
		search(history.getWindow().getDecorView(), "2024051000:00", "2024051023:59");
		ListView list = history.alarmListview;
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
		row(list, 0).findViewById(R.id.photo_img).performClick();

		PhotosGridAcivity photos = next(history, PhotosGridAcivity.class);
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Waits for both the single listed name and its downloaded file before comparing the name
		// and opening it large.
		TestSupport.until(() -> photos.aysnGridadapter.getCount() == 1 && fetched(pic), 20000);
		assertEquals(pic, photos.aysnGridadapter.getItem(0));
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, photos.bigImg.getVisibility());
	}

	@Test
	public void aSnapshotOpensLargeIsSavedAndPicturesAreSearchedByTime() throws Exception {
		CamNameListActivity cams = cameras();
		row(cams.camListview, 0).findViewById(R.id.photo_img).performClick();
		SnapPhotosGridAcivity snaps = next(cams, SnapPhotosGridAcivity.class);
		// The lambda yields null until one item is listed and its file fetched, so until keeps
		// polling; the name it returns must begin with snap_ch0_.
		String pic = TestSupport.until(() -> snaps.aysnGridadapter.getCount() == 1
				&& fetched((String) snaps.aysnGridadapter.getItem(0)) ? (String) snaps.aysnGridadapter.getItem(0) : null, 20000);
		assertTrue(pic.startsWith("snap_ch0_"));
		GridView grid = snaps.findViewById(R.id.snap_grid);
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, snaps.bigImageOut.getVisibility());
		snaps.saveImgBtn.performClick();
		TestSupport.until(() -> snaps.getString(R.string.photo_save_succ).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Saving leaves a file of the same name under the /BHU/Photo/ base path.
		assertTrue(new File(FileUtil.getBasePath("/BHU/Photo/") + pic).isFile());

		long clicked = System.currentTimeMillis();
		// Leaves more than 1100 ms between the save click and the next click, polling the clock
		// rather than sleeping.
		TestSupport.until(() -> System.currentTimeMillis() - clicked > 1100, 5000);
		snaps.findViewById(R.id.rightOut).performClick();
		PhotosSearchGridAcivity byTime = next(snaps, PhotosSearchGridAcivity.class);
		// the front door camera's pictures of both days, not the garden camera's
		search(byTime.getWindow().getDecorView(), "2024030100:00", "2024030223:59");
		// Two pictures fall in the range; the wait also needs the later one fetched, and item 0 is
		// expected to be the earlier picture.
		TestSupport.until(() -> byTime.aysnGridadapter.getCount() == 2 && fetched("snap_ch0_20240301081002.png"), 20000);
		assertEquals("snap_ch0_20240301080958.png", byTime.aysnGridadapter.getItem(0));
		// a second search fetches its own pictures
		String april = StandIns.state().addPicture(0, "2024-04-01 10:00:00");
		// The new search starts only once the adapter's isDownloadIddle flag shows the previous
		// downloads have ended.
		TestSupport.until(() -> byTime.aysnGridadapter.isDownloadIddle, 5000);
		search(byTime.getWindow().getDecorView(), "2024040100:00", "2024040123:59");
		TestSupport.until(() -> byTime.aysnGridadapter.getCount() == 1 && fetched(april), 20000);
	}

	@Test
	public void recordedVideosAreSearchedFromTheCameraAndPlay() throws Exception {
		CamNameListActivity cams = cameras();
		row(cams.camListview, 0).findViewById(R.id.video_img).performClick();
		MonitorVideoActivity live = next(cams, MonitorVideoActivity.class);
		live.findViewById(R.id.rightOut).performClick();
		MonitorVideoSearchListActivity videos = next(live, MonitorVideoSearchListActivity.class);
		synchronized (StandIns.state()) {
			// Adds twenty type 3 recordings, one a second from 10 to 29, each named with equal
			// start and end; with what the state already holds, the search finds 21 files, a first
			// page of 20 and one more on a pull.
			for (int s = 10; s < 30; s++) {
				GatewayState.MediaFile m = new GatewayState.MediaFile();
				m.type = 3;
				m.time = "2024-03-02 09:00:" + s;
				m.name = "record/ch0|202403020900" + s + "-202403020900" + s;
				StandIns.state().media.add(m);
			}
		}
		// a pull before any search fetches nothing
		DoorJobsTest.pull(videos.mPullListView);
		// The task is captured before waiting because a later pull or search may replace dataTask;
		// with no range searched yet, the list stays empty.
		AsyncTask<?, ?, ?> none = videos.dataTask;
		TestSupport.until(() -> none.getStatus() == AsyncTask.Status.FINISHED, 10000);
		assertEquals(0, videos.alarmInfoAdapter.getCount());
		search(videos.getWindow().getDecorView(), "2024030100:00", "2024030223:59");
		TestSupport.until(() -> videos.alarmInfoAdapter.getCount() == 20, 10000);
		// Each item reads start time and end time joined by two dashes.
		assertEquals("2024-03-01 08:10:00--2024-03-01 08:11:00", videos.alarmInfoAdapter.getItem(0));
		// the next page goes on after the first one's last file
		DoorJobsTest.pull(videos.mPullListView);
		TestSupport.until(() -> videos.alarmInfoAdapter.getCount() == 21, 10000);
		// The 21st item, at index 20, is the last recording added.
		assertEquals("2024-03-02 09:00:29--2024-03-02 09:00:29", videos.alarmInfoAdapter.getItem(20));
		videos.alarmListview.performItemClick(null, 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(CamVideoActivity.class.getName(), play.getComponent().getClassName());

		// a search made while the last one's page is on its way lists its own files alone
		search(videos.getWindow().getDecorView(), "2024030100:00", "2024030123:59");
		// The loop waits until getNextstartTimeStr moves off the first search's start, so that
		// search's page is under way; a second search then follows at once, and the list must end
		// with exactly its 20 files.
		long sent = System.currentTimeMillis();
		while ("2024-03-01 00:00:00".equals(videos.getNextstartTimeStr) && System.currentTimeMillis() - sent < 10000)
			Thread.sleep(20);
		search(videos.getWindow().getDecorView(), "2024030200:00", "2024030223:59");
		TestSupport.until(() -> videos.alarmInfoAdapter.getCount() >= 20, 10000);
		assertEquals(20, videos.alarmInfoAdapter.getCount());
	}
}
