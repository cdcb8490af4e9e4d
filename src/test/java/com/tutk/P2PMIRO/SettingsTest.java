/*
 * Walks the settings screens for camera UID1. A long press on its device-list row opens a menu,
 * each menu row opens a group list, and each group row opens a change page whose Save returns a
 * result to the group. The helpers open these in turn through next(). save() hands the page's
 * result back by hand, and value() reads a row's second text line. Tests check the text shown, the
 * fields StandInDevice records from each command, and what survives restart().
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
	/**
	 * Menu row ids in menu order; a group opened from MENU[row] receives row as its from extra.
	 */
	static final int[] MENU = { R.id.txtModifySecurityCodeRow, R.id.txtVideoRow, R.id.txtWiFiRow, R.id.txtEventSettingRow,
			R.id.txtRecordingModeRow, R.id.txtTimeModeRow, R.id.txtDeviceRow };
	DeviceListActivity list;
	StandInDevice device;

	/** Long-presses the saved camera in the device list: its settings menu. */
	AdvacedSetClassifyActivity menu() {
		saveAndRestart("Porch", UID1, "123789");
		device = StandInDevice.find(UID1);
		list = start();
		ListView rows = (ListView) list.findViewById(R.id.bm_list);
		// The long-press listener is called directly, with row 0's view and position 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		return next(list, AdvacedSetClassifyActivity.class);
	}

	AdvacedSetActivity group(int row) {
		AdvacedSetClassifyActivity menu = menu();
		menu.findViewById(MENU[row]).performClick();
		AdvacedSetActivity group = next(menu, AdvacedSetActivity.class);
		// 100 ms lets the camera's replies reach the group before its rows are read.
		idle(100);
		return group;
	}

	static ListView rows(Activity screen) {
		return (ListView) screen.findViewById(R.id.bm_list);
	}

	static String value(AdvacedSetActivity group, int row) {
		ListView rows = rows(group);
		// getView builds a fresh row view from the adapter, so the text can be read even for rows
		// not laid out on screen.
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(android.R.id.text2)).getText().toString();
	}

	static AdvancedSetChangeActivity page(AdvacedSetActivity group, int row) {
		shadowOf(rows(group)).performItemClick(row);
		return next(group, AdvancedSetChangeActivity.class);
	}

	/** Opens a row's page, picks the item, presses Save and brings the result back: the row's new value. */
	static String change(AdvacedSetActivity group, int row, int item) {
		AdvancedSetChangeActivity page = page(group, row);
		shadowOf(rows(page)).performItemClick(item);
		save(group, page);
		return value(group, row);
	}

	static void save(AdvacedSetActivity group, AdvancedSetChangeActivity page) {
		page.findViewById(R.id.bm_right_bt).performClick();
		idle(100);
		assertTrue(page.isFinishing());
		// Robolectric does not deliver a finished screen's result by itself, so receiveResult
		// hands the page's code and intent to the group. controller belongs to the page here,
		// because page() called next() last.
		shadowOf(group).receiveResult(controller.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void eachMenuRowOpensItsGroup() {
		AdvacedSetClassifyActivity menu = menu();
		for (int row = 0; row < MENU.length; row++) {
			menu.findViewById(MENU[row]).performClick();
			// Each click queues one intent and next() takes it, so every row's group opens in
			// turn.
			assertEquals(row, next(menu, AdvacedSetActivity.class).getIntent().getIntExtra("from", -1));
		}
	}

	@Test
	public void theSecurityCodeChecksThenChanges() {
		AdvacedSetActivity group = group(0);
		AdvancedSetChangeActivity page = page(group, 0);
		// Each case holds the name, old, new and confirm passwords, then the expected toast's
		// string name. Exactly one field is wrong in each case except the last, which succeeds.
		// secret124 and Secret123 both count as mismatches, so the comparison is case-sensitive.
		String[][] cases = { { "", "123789", "secret123", "secret123", "tips_camera_name_not_empty" },
				{ "Front", "123789", "", "secret123", "tips_all_field_can_not_empty" },
				{ "Front", "999999", "secret123", "secret123", "tips_old_password_is_wrong" },
				{ "Front", "123789", "secret123", "secret124", "tips_new_passwords_do_not_match" },
				{ "Front", "123789", "secret123", "Secret123", "tips_new_passwords_do_not_match" },
				{ "Front", "123789", "secret123", "secret123", "tips_modify_security_code_ok" } };
		String[] changed = cases[cases.length - 1];
		int[] fields = { R.id.camera_name, R.id.edtOldPassword, R.id.edtNewPassword, R.id.edtConfirmPassword };
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++)
				((EditText) page.findViewById(fields[i])).setText(c[i]);
			page.findViewById(R.id.bm_right_bt).performClick();
			idle(100);
			int message = app.getResources().getIdentifier(c[4], "string", app.getPackageName());
			assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
			// The camera's password changes, and the page finishes, only in the last case.
			assertEquals(c == changed ? "secret123" : "123789", device.password);
			assertEquals(c == changed, page.isFinishing());
		}
		assertEquals("Front", app.selectedDevice.NickName);
		page = page(group, 0);
		// SECRET123 differs from the saved secret123 only in case, and the old-password check
		// still rejects it.
		String[] otherCase = { "Front", "SECRET123", "secret456", "secret456" };
		for (int i = 0; i < fields.length; i++)
			((EditText) page.findViewById(fields[i])).setText(otherCase[i]);
		page.findViewById(R.id.bm_right_bt).performClick();
		assertEquals(app.getString(R.string.tips_old_password_is_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("secret123", app.selectedDevice.View_Password);
		// onResume refreshes the list so row 0 carries the new nickname; restart() then shows that
		// both changes were stored.
		list.onResume();
		assertEquals("Front", ((DeviceInfo) rows(list).getAdapter().getItem(0)).NickName);
		restart();
		assertEquals("Front", app.DeviceList.get(0).NickName);
		assertEquals("secret123", app.DeviceList.get(0).View_Password);
	}

	@Test
	public void videoQualityFlipAndEnvironmentAreSentAndShown() {
		AdvacedSetActivity group = group(1);
		assertEquals("Medium", value(group, 0));
		// Item 2 shows Medium, the same label the row had before, and sets streamQuality to 3.
		assertEquals("Medium", change(group, 0, 2));
		assertEquals(3, device.streamQuality);
		AdvancedSetChangeActivity page = (AdvancedSetChangeActivity) controller.get();
		controller.pause().stop().destroy();
		// Once destroyed, the page is expected to be off the camera's listener list, so
		// unregistering it returns false.
		assertFalse(app.selectedCamera.unregisterIOTCListener(page));
		assertEquals("Max", change(group, 0, 0));
		assertEquals(1, device.streamQuality);
		assertEquals("Flip and Mirror", change(group, 1, 3));
		assertEquals(3, device.videoMode);
		assertEquals("Outdoor", change(group, 2, 2));
		assertEquals(2, device.environment);
	}

	@Test
	public void wifiJoinsTheChosenNetwork() {
		AdvacedSetActivity group = group(2);
		// The row names the joined network, and the page lists three networks from the camera.
		assertEquals("Home", value(group, 0));
		AdvancedSetChangeActivity page = page(group, 0);
		assertEquals(3, rows(page).getAdapter().getCount());

		shadowOf(rows(page)).performItemClick(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lab", ((TextView) dialog.findViewById(R.id.spinWiFiSSID)).getText().toString());
		// For Lab the key choice is hidden, and Cancel must leave wifiJoined at 0.
		assertEquals(View.GONE, dialog.findViewById(R.id.keyRadio).getVisibility());
		dialog.findViewById(R.id.btnCancel).performClick();
		idle(100);
		assertEquals(0, device.wifiJoined);

		shadowOf(rows(page)).performItemClick(1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("60%", ((TextView) dialog.findViewById(R.id.txtWiFiSignal)).getText().toString());
		assertEquals("WEP", ((TextView) dialog.findViewById(R.id.txtWiFiSecurity)).getText().toString());
		// Item 1 is a WEP network that shows its key choice; OK sends the join with the typed
		// password.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.keyRadio).getVisibility());
		((EditText) dialog.findViewById(R.id.edtWiFiPassword)).setText("wepkey12");
		dialog.findViewById(R.id.btnOK).performClick();
		idle(100);
		assertEquals(1, device.wifiJoined);
		assertEquals("wepkey12", device.wifiPassword);
		save(group, page);
		assertEquals("Office", value(group, 0));
	}

	@Test
	public void motionEventsAndRecordingModeAreSetAndShown() {
		AdvacedSetActivity events = group(3);
		assertEquals("Off", value(events, 0));
		assertEquals("Sound", value(events, 1));
		assertEquals("Medium", change(events, 0, 2));
		assertEquals(50, device.motionSensitivity);
		// Saving the page again without a new pick keeps sensitivity at 50 and the label at
		// Medium.
		save(events, page(events, 0));
		assertEquals(50, device.motionSensitivity);
		assertEquals("Medium", value(events, 0));
		assertEquals("Silent", change(events, 1, 1));
		restart();
		// After the reload, the stored row has EventNotification 1 from picking Silent.
		assertEquals(1, app.DeviceList.get(0).EventNotification);

		// group(4) runs menu() again, which saves the camera and restarts the app anew before the
		// recording group opens.
		AdvacedSetActivity recording = group(4);
		assertEquals("Manual", change(recording, 0, 3));
		assertEquals(3, device.recordMode);
	}

	@Test
	public void timeAndDevicePagesShowTheCamerasValues() {
		String time = value(group(5), 0);
		// The camera's time must begin with the current year and follow the yyyy-MM-dd HH:mm:ss
		// layout.
		assertTrue(time, time.matches(Calendar.getInstance().get(Calendar.YEAR) + "-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		AdvacedSetActivity info = group(6);
		// Rows 0 to 4 of the device page must show these values in this order.
		String[] expected = { "IPCAM-2S", "Stand-in", "1.2.3.4", "8192 MB", "6144 MB" };
		for (int row = 0; row < expected.length; row++)
			assertEquals(expected[row], value(info, row));
	}
}
