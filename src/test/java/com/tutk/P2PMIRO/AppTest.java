/*
 * Gives each Robolectric test a fresh set of StandInDevice cameras and the app object, then lets
 * tests save cameras, reload them as a new run would, and step from screen to screen. A test
 * enters through start() or next(). next() reads the intent the current screen launched last,
 * builds that screen and keeps its controller, so later steps can pause, stop or reconfigure it.
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.StandInDevice;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the tests share: the app with its saved cameras, the stand-in devices anew, and moving between screens. */
public abstract class AppTest {
	static final String UID1 = "STANDINCAMERA0000001";
	static final String UID2 = "STANDINCAMERA0000002";
	IVTCameraApp app;
	/** The controller of the screen that next() opened last. */
	static ActivityController<? extends Activity> controller;

	@Before
	public void setUpApp() {
		StandInDevice.load();
		app = (IVTCameraApp) RuntimeEnvironment.getApplication();
	}

	/** Saves a camera and starts the app again, as a later run would find it. */
	void saveAndRestart(String name, String uid, String password) {
		new DatabaseManager(app).addDevice(name, uid, "", "", "admin", password, 3, 0);
		restart();
	}

	void restart() {
		// Clearing both lists first leaves them holding only what onCreate loads from the
		// database.
		app.DeviceList.clear();
		app.CameraList.clear();
		app.onCreate();
	}

	DeviceListActivity start() {
		return Robolectric.buildActivity(DeviceListActivity.class).setup().get();
	}

	/** Opens the screen that the activity started last, checking which it is. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// opened only once; with none queued, intent is null and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// controller is static and each call overwrites it, so it always refers to the screen this
		// method opened most recently.
		controller = Robolectric.buildActivity(screen, intent).setup();
		return screen.cast(controller.get());
	}

	/** Lets the main looper run for the given time: the stand-in camera answers on it. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
