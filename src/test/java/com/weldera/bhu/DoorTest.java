/*
 * Tests the intercom and door screens against the gateway state from StandIns: live video with
 * two-way audio, door opening behind a password, and the ring screen raised by
 * MessageListenerService. pacedMicrophone replaces Robolectric's recording source so the audio
 * threads run at a device's pace. waitForTalkBack proves that frames made the round trip by
 * reading, through reflection, the frame the decoder last received. enterPassword returns the
 * dialog that follows a password, openDoor confirms it and proves the opening through the
 * gateway's doorOpenedAt, and ring drives one ring and returns the ring screen.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldera.bhu.G711a.AudioSpeek;
import com.weldera.bhu.model.AUDIO_Type;
import com.weldera.bhu.service.MessageListenerService;
import com.weldera.standin.GatewayState;
import com.weldera.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The intercom, door opening and the door ring. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

	/** A microphone that gives a 20 ms frame of silence every 20 ms, as a device would. */
	static void pacedMicrophone() {
		// Each read sleeps 20 ms and reports the whole requested size as read without writing to
		// data; the sleep is what sets the pace.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int off, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read reports no samples and returns at once.
					return 0;
				}
				return size;
			}
		});
	}

	/** Waits until the talk-back frames sent to the gateway have come back to the player. */
	static void waitForTalkBack(AudioSpeek audio) throws Exception {
		// The decoder and its received frame are reached by field name through CamerasTest.field,
		// not through accessors.
		AUDIO_Type back = (AUDIO_Type) CamerasTest.field(CamerasTest.field(audio, "alaw_decode"), "reciveAudio");
		// the receiving thread fills the frame's fields one by one: wait for a whole one
		TestSupport.until(() -> back.getU32FrameNo() > 5 && back.getU32Len() == AudioSpeek.amrFrameSize, 20000);
	}

	/** Clicks the door button, types the password and confirms; gives the dialog shown next. */
	static AlertDialog enterPassword(Activity screen, int button, String psw) {
		screen.findViewById(button).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.pswInput)).setText(psw);
		// The dialog shadow is cleared before confirming, so the dialog read afterwards is null
		// unless the confirm opened a new one; the wrong-password checks assert that null.
		ShadowAlertDialog.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the work posted by the click, such as the next dialog or the
		// error toast, is done before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void openDoor(Activity screen, AlertDialog confirm) throws Exception {
		// The gateway's door-opening time must move forward, so its old value is taken before the
		// confirm click.
		long before = StandIns.state().doorOpenedAt;
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String opened = screen.getString(R.string.succ_open_door);
		TestSupport.until(() -> opened.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(StandIns.state().doorOpenedAt > before);
	}

	@Test
	public void intercomShowsVideoAndTalksBack() throws Exception {
		pacedMicrophone();
		MainItemActivity main = TestSupport.loginToGateway();
		CamSpeekVideoActivity screen = CamerasTest.openItem(main, CamSpeekVideoActivity.class);
		screen.findViewById(R.id.look_btn).performClick();
		CamerasTest.waitForPicture(screen);
		screen.findViewById(R.id.speek_btn).performClick();
		// Waits up to 15 s for the talk button to set screen.audio before checking the talk-back.
		TestSupport.until(() -> screen.audio, 15000);
		waitForTalkBack(screen.audio);
		// A second press ends talking, and isSpeek must already be false when checked.
		screen.findViewById(R.id.speek_btn).performClick();
		assertTrue(!screen.isSpeek);
	}

	@Test
	public void doorOpensOnlyWithTheRightPassword() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		DoorOpenBack door = CamerasTest.openItem(main, DoorOpenBack.class);
		GatewayState gw = StandIns.state();
		long before = gw.doorOpenedAt;
		// A wrong password gives no follow-up dialog and leaves doorOpenedAt unchanged.
		assertNull(enterPassword(door, R.id.door, "4321"));
		assertEquals(door.getString(R.string.psw_erorr), ShadowToast.getTextOfLatestToast());
		assertEquals(before, gw.doorOpenedAt);
		// With 1234 the follow-up dialog appears, and openDoor confirms it.
		openDoor(door, enterPassword(door, R.id.door, "1234"));
	}

	@Test
	public void doorCameraShowsVideoTalksAndOpens() throws Exception {
		pacedMicrophone();
		MainItemActivity main = TestSupport.loginToGateway();
		DoorOpenBack door = CamerasTest.openItem(main, DoorOpenBack.class);
		door.findViewById(R.id.look_btn).performClick();
		// The look button starts CamVoiceOpendoorActivity, which is built by hand from the
		// recorded intent.
		Intent next = shadowOf(door).getNextStartedActivity();
		CamVoiceOpendoorActivity screen = Robolectric.buildActivity(CamVoiceOpendoorActivity.class, next).setup().get();
		CamerasTest.waitForPicture(screen);
		AudioSpeek audio = TestSupport.until(() -> {
			try {
				// The talk task keeps its AudioSpeek in a field named audio; reflection errors are
				// rethrown as AssertionError so the lambda throws no checked exception.
				return (AudioSpeek) CamerasTest.field(screen.speekTsk, "audio");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 15000);
		waitForTalkBack(audio);
		// An empty password is refused in the same way as a wrong one.
		assertNull(enterPassword(screen, R.id.opendoor_btn, ""));
		assertEquals(screen.getString(R.string.psw_erorr), ShadowToast.getTextOfLatestToast());
		openDoor(screen, enterPassword(screen, R.id.opendoor_btn, "1234"));
	}

	@Test
	public void doorRingShowsTheVisitorAndIsAnsweredOrDismissed() throws Exception {
		TestSupport.loginToGateway();
		// Started services are recorded in order; the loop skips any before
		// MessageListenerService's, and that intent is used to create and start the service by
		// hand.
		Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!listen.getComponent().getClassName().equals(MessageListenerService.class.getName()))
			listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MessageListenerService.class, listen).create().startCommand(0, 1);

		DoorRingActivity ring = ring();
		ring.findViewById(R.id.ok_btn).performClick();
		// Answering opens the door screen and finishes the ring screen.
		assertEquals(DoorOpenBack.class.getName(), shadowOf(ring).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ring.isFinishing());

		ring = ring();
		ring.findViewById(R.id.cancel_btn).performClick();
		// Dismissing starts nothing but still finishes the screen.
		assertNull(shadowOf(ring).getNextStartedActivity());
		assertTrue(ring.isFinishing());
	}

	/**
	 * Rings at the gateway; the app opens the ring screen, which shows the visitor's picture that
	 * the gateway took (64 x 48), not the layout's placeholder.
	 */
	static DoorRingActivity ring() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ring returns the picture's name, which PhotoJobsTest.fetched later checks to show that
		// the app downloaded it.
		String pic = StandIns.gateway().ring(1);
		Intent shown = TestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20000);
		assertEquals(DoorRingActivity.class.getName(), shown.getComponent().getClassName());
		DoorRingActivity ring = Robolectric.buildActivity(DoorRingActivity.class, shown).setup().get();
		ImageView picture = ring.findViewById(R.id.photo_async_image);
		// A 64 by 48 drawable matches the gateway's picture, so the layout placeholder has been
		// replaced.
		TestSupport.until(() -> picture.getDrawable().getIntrinsicWidth() == 64, 20000);
		assertEquals(48, picture.getDrawable().getIntrinsicHeight());
		assertTrue(PhotoJobsTest.fetched(pic));
		return ring;
	}
}
