/*
 * Drives the add-camera flow under Robolectric with native graphics: the LAN search list and its
 * refresh, the add form's checks, QR scanning, the factory-password change and connection
 * failures. Each test starts at DeviceListActivity, opens the search with its add button and moves
 * screen by screen through next. The tests then check the database row count, app.DeviceList,
 * alerts and toasts. StandInDevice.find reaches the device behind a UID, and its password shows
 * whether a change was sent.
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.StandInDevice;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraTest extends AppTest {
	DeviceListActivity list;

	/**
	 * Keeps the list screen in the field so tests can read its rows after the form has closed;
	 * expectedCount is the "(n)" suffix of the hit count label.
	 */
	AddCameraActivity openAddCamera(String expectedCount) throws Exception {
		list = start();
		list.findViewById(R.id.bm_right_bt).performClick();
		AddCameraActivity search = next(list, AddCameraActivity.class);
		waitForCount(search, expectedCount);
		return search;
	}

	/** The search runs on its own thread; its result comes to the main looper. */
	static void waitForCount(AddCameraActivity search, String count) throws Exception {
		TextView label = (TextView) search.findViewById(R.id.bm_caream_count);
		// Polls up to 300 times with 10 ms sleeps, about three seconds, running the main looper
		// each round so the result posted by the search thread is handled.
		for (int i = 0; i < 300 && !label.getText().toString().endsWith(count); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(label.getText().toString(), label.getText().toString().endsWith(count));
	}

	AddDeviceActivity openFormFromRow(int row) throws Exception {
		// The search must show two hits, from which the row index then picks.
		AddCameraActivity search = openAddCamera("(2)");
		shadowOf((ListView) search.findViewById(R.id.bm_caream_list)).performItemClick(row);
		return next(search, AddDeviceActivity.class);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void save(Activity form, String name, String password) {
		type(form, R.id.etUserName, name);
		type(form, R.id.etPassWord, password);
		form.findViewById(R.id.bm_right_bt).performClick();
		// idle(100) lets the work the save posts run before the caller checks.
		idle(100);
	}

	long savedCount() {
		// Counts rows in the device table through a fresh helper, so it sees what the screens
		// committed.
		return DatabaseUtils.queryNumEntries(new DatabaseManager(app).getReadableDatabase(), DatabaseManager.TABLE_DEVICE);
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void lanSearchListsTheUnsavedCamerasAndSearchesAgain() throws Exception {
		// With UID1 saved, the search must hide it and list only UID2, found at 127.0.0.1.
		saveAndRestart("Porch", UID1, "123789");
		AddCameraActivity search = openAddCamera("(1)");
		ListView hits = (ListView) search.findViewById(R.id.bm_caream_list);
		assertEquals(1, hits.getAdapter().getCount());
		assertEquals(UID2, ((AddCameraActivity.SearchResult) hits.getAdapter().getItem(0)).UID);
		assertEquals("127.0.0.1", ((AddCameraActivity.SearchResult) hits.getAdapter().getItem(0)).IP);

		// Adding UID2 to the app's list and searching again shows that the filter reads DeviceList
		// at search time, which leaves no hits.
		app.DeviceList.add(new DeviceInfo(9, UID2, "Garage", "admin", "123789", 3, 0, null));
		assertEquals(View.VISIBLE, search.findViewById(R.id.bm_right_bt).getVisibility());
		search.findViewById(R.id.bm_right_bt).performClick();
		waitForCount(search, "(0)");
		assertEquals(0, hits.getAdapter().getCount());
	}

	@Test
	public void aTappedHitIsSavedAndListed() throws Exception {
		// Row 1 is the UID2 hit, and its UID fills the form's camera_name field.
		AddDeviceActivity form = openFormFromRow(1);
		assertEquals(UID2, text(form, R.id.camera_name));
		save(form, "Garage", "mypass99");
		assertEquals(1, savedCount());
		assertTrue(form.isFinishing());
		// The saved camera reached the list screen, which shows it in row 0 with the typed
		// password.
		assertEquals(1, app.DeviceList.size());
		ListView rows = (ListView) list.findViewById(R.id.bm_list);
		assertEquals("Garage", ((DeviceInfo) rows.getAdapter().getItem(0)).NickName);
		assertEquals("mypass99", app.DeviceList.get(0).View_Password);
	}

	@Test
	public void theFormsChecksEachAlertAndSaveNothing() throws Exception {
		saveAndRestart("Porch", UID1, "pass1234");
		AddCameraActivity search = openAddCamera("(1)");
		search.findViewById(R.id.bm_add_device_bt).performClick();
		AddDeviceActivity form = next(search, AddDeviceActivity.class);
		assertEquals("", text(form, R.id.camera_name));

		// Each case is user name, UID, password and the name of the string resource the alert must
		// show; the last one shows that the duplicate check ignores case.
		String[][] cases = { { "", UID2, "pass1234", "tips_camera_name" }, { "Garage", "", "pass1234", "tips_dev_uid" },
				{ "Garage", "STANDINCAMERA000002", "pass1234", "tips_dev_uid_character" },
				{ "Garage", UID2, "", "tips_dev_security_code" },
				{ "Garage", UID1.toLowerCase(), "pass1234", "tips_add_camera_duplicated" } };
		for (String[] c : cases) {
			type(form, R.id.camera_name, c[1]);
			save(form, c[0], c[2]);
			int message = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
			assertEquals(c[3], app.getString(message), alertMessage());
			// Only the row saved before the test remains, and the form stays open for the next
			// case.
			assertEquals(1, savedCount());
			assertTrue(!form.isFinishing());
		}
	}

	@Test
	public void aScannedCodeOpensTheFormWithItsUid() throws Exception {
		AddCameraActivity search = openAddCamera("(2)");
		assertEquals(UID1, scan(search, picture(UID1)));
		// A blank white picture holds no code, so no form opens and scan returns null.
		assertNull(scan(search, picture(null)));
	}

	/** Scans the picture and returns the UID of the form it opens, or null for none. */
	String scan(AddCameraActivity search, File picture) {
		// Names the picture for the scanner through the capture.image property. The scanner is
		// built from the started intent and finishes within create, and its result is fed back to
		// the search screen, which opens the form only for a decoded code.
		System.setProperty("capture.image", picture.getPath());
		search.findViewById(R.id.bm_qrcode_bt).performClick();
		Intent request = shadowOf(search).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).create().get();
		assertTrue(scanner.isFinishing());
		shadowOf(search).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		if (shadowOf(search).peekNextStartedActivity() == null)
			return null;
		return text(next(search, AddDeviceActivity.class), R.id.camera_name);
	}

	static File picture(String code) throws Exception {
		// A 240 by 240 white bitmap with each set module of the QR matrix painted black, written
		// as a PNG temp file.
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		if (code != null) {
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
			for (int x = 0; x < 240; x++)
				for (int y = 0; y < 240; y++)
					if (matrix.get(x, y))
						picture.setPixel(x, y, Color.BLACK);
		}
		File file = File.createTempFile("scan", ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Saves with the factory password and answers the prompt; the form then asks for a new one. */
	AddDeviceActivity askedForNewPassword() throws Exception {
		AddDeviceActivity form = openFormFromRow(0);
		// Row 0 is UID1, and 123789 draws the "Attention!" prompt; its positive button reveals the
		// new and confirm password fields.
		save(form, "Door", "123789");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attention!", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(View.VISIBLE, form.findViewById(R.id.newPwLayout).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.ConPwLayout).getVisibility());
		return form;
	}

	static void changePassword(AddDeviceActivity form, String newPassword, String confirm) {
		type(form, R.id.etNewPassWord, newPassword);
		type(form, R.id.etConPassWord, confirm);
		form.findViewById(R.id.bm_right_bt).performClick();
		idle(100);
	}

	@Test
	public void theFactoryPasswordIsChangedBeforeSaving() throws Exception {
		AddDeviceActivity form = askedForNewPassword();
		changePassword(form, "newpass123", "newpass123");
		// The new password reached the device, and the saved device holds it too.
		assertEquals("newpass123", StandInDevice.find(UID1).password);
		assertEquals(1, savedCount());
		assertEquals("newpass123", app.DeviceList.get(0).View_Password);
		assertTrue(form.isFinishing());
	}

	@Test
	public void aBadNewPasswordShowsItsToastAndSendsNothing() throws Exception {
		AddDeviceActivity form = askedForNewPassword();
		// Each case is new password, confirmation and the toast's string resource name: unchanged,
		// empty confirmation, 7 and 13 characters, a mismatch, and a mismatch by case only; 10
		// characters such as newpass123 pass.
		String[][] cases = { { "123789", "123789", "tips_new_passwords_do_not_changed" },
				{ "newpass123", "", "tips_new_passwords_do_not_null" },
				{ "short12", "short12", "tips_new_passwords_characters_not_match" },
				{ "waytoolong123", "waytoolong123", "tips_new_passwords_characters_not_match" },
				{ "newpass123", "newpass124", "tips_new_passwords_do_not_match" },
				{ "NewPass123", "newpass123", "tips_new_passwords_do_not_match" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			changePassword(form, c[0], c[1]);
			int message = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
			assertTrue(c[2], ShadowToast.showedToast(app.getString(message)));
			// No case sends anything: the device keeps 123789 and nothing is saved.
			assertEquals("123789", StandInDevice.find(UID1).password);
			assertEquals(0, savedCount());
		}
	}

	@Test
	public void aSaveWithTheCameraDroppedLeavesNoProgressShowing() throws Exception {
		AddDeviceActivity form = askedForNewPassword();
		// An empty user name stops the save with an alert; the next valid save must leave the
		// latest dialog closed.
		type(form, R.id.etUserName, "");
		changePassword(form, "newpass123", "newpass123");
		assertEquals(app.getString(R.string.tips_camera_name), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(form, R.id.etUserName, "Door");
		changePassword(form, "newpass123", "newpass123");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSaveAfterThePausedScreenDisconnectedConnectsAfresh() throws Exception {
		AddDeviceActivity form = askedForNewPassword();
		AlertDialog firstPrompt = ShadowAlertDialog.getLatestAlertDialog();
		// Pausing and resuming between prompt and save makes the save show a second, different
		// prompt before the change goes through.
		controller.pause().resume();
		changePassword(form, "newpass123", "newpass123");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(firstPrompt, prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		changePassword(form, "newpass123", "newpass123");
		assertEquals("newpass123", StandInDevice.find(UID1).password);
		assertEquals(1, savedCount());
	}

	/** The SDK reports a lost connection on the session and on the channel at once. */
	@Test
	public void aConnectionLostTwiceAtOnceEndsTheAttempt() throws Exception {
		AddDeviceActivity form = askedForNewPassword();
		// Reads the private camera field by reflection to pass the form's own camera to its
		// callbacks; null afterwards means the attempt ended.
		Field field = AddDeviceActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(form);
		form.receiveSessionInfo(camera, 6);
		form.receiveChannelInfo(camera, 0, 6);
		idle(0);
		assertEquals(app.getString(R.string.connstus_disconnect), ShadowToast.getTextOfLatestToast());
		assertNull(field.get(form));
	}

	@Test
	public void connectionFailuresEndInToastsAndTheNextSaveConnectsAfresh() throws Exception {
		// The device's password no longer matches 123789, so connecting ends in the wrong-password
		// toast.
		StandInDevice.find(UID1).password = "changed99";
		AddDeviceActivity form = openFormFromRow(0);
		save(form, "Door", "123789");
		assertEquals(app.getString(R.string.connstus_wrong_password), ShadowToast.getTextOfLatestToast());

		// An unknown 20-character UID and the short SHORTUID each fail with their own toast.
		type(form, R.id.camera_name, "UNKNOWNCAMERA0000001");
		save(form, "Door", "123789");
		assertEquals(app.getString(R.string.connstus_unknown_device), ShadowToast.getTextOfLatestToast());

		type(form, R.id.camera_name, "SHORTUID");
		save(form, "Door", "123789");
		assertEquals(app.getString(R.string.connstus_connection_failed), ShadowToast.getTextOfLatestToast());

		// Restoring the password and UID1 brings back the factory-password prompt, and nothing is
		// saved before the change.
		StandInDevice.find(UID1).password = "123789";
		type(form, R.id.camera_name, UID1);
		save(form, "Door", "123789");
		assertEquals("Attention!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, savedCount());
	}
}
