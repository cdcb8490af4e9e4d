/*
 * Checks the device list. A saved camera shows as one row with its nickname. An add-device
 * broadcast carrying a new camera's details appends a second row and a second camera. Tapping that
 * row selects both and opens live view, titled with the new camera's nickname.
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppTest {
	@Test
	public void listsSavedCamerasTakesNewOnesAndOpensLiveView() {
		saveAndRestart("Porch", UID1, "123789");
		DeviceListActivity list = start();
		ListView rows = (ListView) list.findViewById(R.id.bm_list);
		assertEquals(1, rows.getCount());
		assertEquals("Porch", ((TextView) rows.getChildAt(0).findViewById(R.id.txtNickName)).getText().toString());

		// setPackage limits delivery of the broadcast to receivers in this app.
		Intent added = new Intent("add_device_broadcast").setPackage(app.getPackageName());
		added.putExtra("db_id", 7L).putExtra("dev_nickname", "Garage").putExtra("dev_uid", UID2)
				.putExtra("view_acc", "admin").putExtra("view_pwd", "secret99").putExtra("camera_channel", 0);
		app.sendBroadcast(added);
		// The receiver runs on the main looper, so the looper must run before the row count is
		// read.
		idle(0);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(UID2, app.CameraList.get(1).getUID());

		shadowOf(rows).performItemClick(1);
		assertSame(app.DeviceList.get(1), app.selectedDevice);
		assertSame(app.CameraList.get(1), app.selectedCamera);
		LiveViewActivity live = next(list, LiveViewActivity.class);
		assertEquals("Garage", ((TextView) live.findViewById(R.id.bm_title_text)).getText().toString());
	}
}
