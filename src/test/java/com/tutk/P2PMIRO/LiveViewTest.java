/*
 * Drives the live-view screen against StandInDevice camera UID1: opening it from the device list,
 * switching channels, taking photographs and recordings to external storage, the audio buttons,
 * the pan-tilt arrows, the stream menus, going back and rotating. Each test calls open(). On first
 * use, open() saves the camera, starts the list and looks up its StandInDevice; every call then
 * taps row 0 and waits for frames. Checks read the monitor, toasts, files on disk and the fields
 * StandInDevice records for each command.
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppTest {
	/**
	 * Kept between open() calls, so a second open goes back through the same list screen.
	 */
	DeviceListActivity list;
	StandInDevice device;

	/** Taps the saved camera in the device list; the camera connects and shows frames. */
	LiveViewActivity open() {
		if (list == null) {
			saveAndRestart("Porch", UID1, "123789");
			list = start();
			device = StandInDevice.find(UID1);
		}
		shadowOf((ListView) list.findViewById(R.id.bm_list)).performItemClick(0);
		LiveViewActivity live = next(list, LiveViewActivity.class);
		// 350 ms of looper time lets the camera connect and deliver frames before any check reads
		// them.
		idle(350);
		return live;
	}

	static void click(LiveViewActivity live, int id) {
		live.findViewById(id).performClick();
		idle(100);
	}

	static int shownColour(LiveViewActivity live) {
		View monitor = live.findViewById(R.id.monitor);
		// createBitmap rejects zero sizes, so the monitor must already be laid out, which setup()
		// in next() does.
		Bitmap shown = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(shown));
		// Only the centre pixel is read. Callers compare it with pixel (0,0) of a camera frame, so
		// the check relies on frames of one colour.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	static String toast(int text) {
		return RuntimeEnvironment.getApplication().getString(text);
	}

	File folder(String name) {
		return new File(Environment.getExternalStorageDirectory(), name + "/" + UID1);
	}

	@Test
	public void openingShowsTheCameraAndItsChannels() {
		LiveViewActivity live = open();
		assertEquals("Porch", ((TextView) live.findViewById(R.id.bm_title_text)).getText().toString());
		assertTrue(app.selectedCamera.isChannelConnected(0));
		assertEquals(2, app.selectedCamera.getSupportedStream().length);
		assertTrue(app.selectedCamera.getAudioInSupported(0) && app.selectedCamera.getAudioOutSupported(0));
		assertEquals(app.selectedCamera.Snapshot(0).getPixel(0, 0), shownColour(live));

		// Back closes this screen. The second open() then checks the channel button on a screen
		// built after the camera has already connected.
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		live = open();
		assertEquals(View.VISIBLE, live.findViewById(R.id.bm_right_bt).getVisibility());
		click(live, R.id.bm_right_bt);
		AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
		ListView streams = (ListView) shadowOf(channels).getView();
		// Item 1 reads CH2. Picking it must set ChannelIndex to 1 and show that channel's frame.
		assertEquals("CH2", streams.getAdapter().getItem(1).toString());
		shadowOf(streams).performItemClick(1);
		idle(250);
		assertEquals(1, app.selectedDevice.ChannelIndex);
		assertEquals(app.selectedCamera.Snapshot(1).getPixel(0, 0), shownColour(live));
	}

	@Test
	public void photographsGoToTheSnapshotFolderAndGallery() {
		LiveViewActivity live = open();
		click(live, R.id.snapshot);
		// With no pictures yet, the gallery button only shows a toast. With storage unmounted, the
		// photograph button stops before writing anything.
		assertEquals(toast(R.string.tips_no_snapshot_found), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(live, R.id.photograph);
		assertEquals(toast(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(live, R.id.photograph);
		String[] pictures = folder("Snapshot").list();
		assertEquals(1, pictures.length);
		// The name must be IMG_, then eight digits, an underscore, six digits and .jpg; the file
		// name itself is the failure message.
		assertTrue(pictures[0], pictures[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		click(live, R.id.snapshot);
		assertEquals(1, shownItems(next(live, GridViewGalleryActivity1.class)));
	}

	@Test
	public void recordingHoldsTheFramesInBetween() throws Exception {
		LiveViewActivity live = open();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(live, R.id.recordfile);
		assertEquals(toast(R.string.tips_no_record_found), ShadowToast.getTextOfLatestToast());
		click(live, R.id.recordvideo);
		assertEquals(toast(R.string.tips_record_start), ShadowToast.getTextOfLatestToast());
		assertTrue(app.selectedCamera.isRecord());
		idle(500);
		click(live, R.id.recordvideo);
		// A frame comes every 100 ms: 600 ms passed between the two presses.
		assertEquals(toast(R.string.tips_record_stop), ShadowToast.getTextOfLatestToast());
		File[] records = folder("VideoRecord").listFiles();
		assertEquals(1, records.length);
		// Frames in the record are counted by their JPEG start markers, one per frame received
		// while recording.
		assertEquals(6, jpegCount(Files.readAllBytes(records[0].toPath())));

		// Thread.sleep moves the wall clock by a real second, which idle() never does, before the
		// second recording starts.
		Thread.sleep(1000);
		click(live, R.id.recordvideo);
		// Stopping the live screen while recording must end the recording, which leaves two files
		// for the record list.
		controller.pause().stop();
		assertFalse(app.selectedCamera.isRecord());
		click(live, R.id.recordfile);
		assertEquals(2, shownItems(next(live, RecordFileListActivity.class)));
	}

	static int shownItems(Activity screen) {
		// Takes the first child of the screen's content view as its list or grid and returns its
		// item count.
		return ((AdapterView<?>) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getCount();
	}

	/**
	 * Counts each FF D8 FF run, the JPEG start-of-image marker followed by the first byte of the
	 * next marker. The bound i + 2 < length keeps all three reads inside the array. For example,
	 * FF D8 FF E0 … FF D8 FF DB counts 2.
	 */
	static int jpegCount(byte[] data) {
		int count = 0;
		for (int i = 0; i + 2 < data.length; i++)
			if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8 && (data[i + 2] & 0xFF) == 0xFF)
				count++;
		return count;
	}

	@Test
	public void audioButtonsTurnTheCamerasAudioAndSpeakerOnAndOff() {
		LiveViewActivity live = open();
		// StandInDevice records each command. Listen turns audio on only, talk switches to the
		// speaker with audio off, and the third button turns both off.
		click(live, R.id.bm_audio);
		assertTrue(device.audioOn && !device.speakerOn);
		assertEquals(toast(R.string.txtListening), ShadowToast.getTextOfLatestToast());
		click(live, R.id.bm_talk);
		assertTrue(!device.audioOn && device.speakerOn);
		assertEquals(toast(R.string.txtSpeaking), ShadowToast.getTextOfLatestToast());
		click(live, R.id.camera_av);
		assertTrue(!device.audioOn && !device.speakerOn);
		assertEquals(toast(R.string.txtMute), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachArrowMovesTheCameraAndStopsIt() {
		LiveViewActivity live = open();
		click(live, R.id.left);
		// The left arrow sends 3 at once. After 1500 ms of looper time a 0 follows, with no
		// further press.
		assertEquals(Arrays.asList(3), device.ptzMoves);
		idle(1500);
		assertEquals(Arrays.asList(3, 0), device.ptzMoves);
	}

	@Test
	public void menuChoicesAreSentAndVideoComesBack() {
		LiveViewActivity live = open();
		// Each row holds a button id, the dialog item to pick, and the value StandInDevice should
		// then hold: videoMode for lookmode, streamQuality for the others.
		int[][] menus = { { R.id.resolution, 1, 4 }, { R.id.videoquality, 1, 7 }, { R.id.lookmode, 2, 2 } };
		for (int[] menu : menus) {
			click(live, menu[0]);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menu[1]);
			idle(100);
			assertEquals(menu[2], menu[0] == R.id.lookmode ? device.videoMode : device.streamQuality);
			Bitmap last = app.selectedCamera.Snapshot(0);
			idle(300);
			assertTrue(app.selectedCamera.isChannelConnected(0));
			// A different Snapshot object after 300 ms shows that frames kept coming after the
			// change.
			assertNotSame(last, app.selectedCamera.Snapshot(0));
		}
	}

	@Test
	public void backSavesTheFrameAndChannelForTheList() {
		LiveViewActivity live = open();
		Bitmap frame = app.selectedCamera.Snapshot(0);
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		// Back stores the current frame on the selected DeviceInfo before the screen finishes.
		assertEquals(frame.getPixel(0, 0), app.selectedDevice.Snapshot.getPixel(0, 0));
		controller.pause().stop().destroy();
		controller = null;
		idle(0);
		ListView rows = (ListView) list.findViewById(R.id.bm_list);
		// onResume redraws the list, and row 0 must now show the saved frame as its snapshot
		// image.
		list.onResume();
		assertNotNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.snapshot)).getDrawable());

		restart();
		assertEquals(frame.getPixel(0, 0), app.DeviceList.get(0).Snapshot.getPixel(0, 0));
		assertEquals(0, app.DeviceList.get(0).ChannelIndex);
	}

	@Test
	public void turningTheDeviceSwapsTheLayout() {
		LiveViewActivity live = open();
		RuntimeEnvironment.setQualifiers("+land");
		// The checks below keep using the same live instance, so the layout swap must happen
		// inside that screen.
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		View bar = live.findViewById(R.id.layout_left);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Each tap on the monitor toggles the side bar between hidden and shown.
		tap(live.findViewById(R.id.monitor));
		assertEquals(View.GONE, bar.getVisibility());
		tap(live.findViewById(R.id.monitor));
		assertEquals(View.VISIBLE, bar.getVisibility());

		Monitor landscape = (Monitor) live.findViewById(R.id.monitor);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertNotNull(live.findViewById(R.id.photograph));
		// false is expected for the landscape monitor, whose view the portrait layout replaced.
		assertFalse(app.selectedCamera.unregisterIOTCListener(landscape));

		// Opened again while the device is held sideways, after the camera told of its two streams.
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Rotation 90 makes the next opened screen start in its sideways layout, the one that has
		// layout_left.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		live = open();
		assertNotNull(live.findViewById(R.id.layout_left));
		assertEquals(app.selectedCamera.Snapshot(0).getPixel(0, 0), shownColour(live));
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later, both at (10, 10), form a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
