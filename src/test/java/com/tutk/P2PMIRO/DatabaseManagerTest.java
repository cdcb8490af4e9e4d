/*
 * Writes two cameras through DatabaseManager, changes the second camera's details, channel and
 * snapshot, then reloads the app. It checks that every change comes back, that rows load in
 * insertion order and that the first camera is untouched.
 */
package com.tutk.P2PMIRO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatabaseManagerTest extends AppTest {
	@Test
	public void addedAndUpdatedCamerasLoadAtTheNextStart() {
		DatabaseManager db = new DatabaseManager(app);
		long first = db.addDevice("Porch", UID1, "", "", "admin", "123789", 3, 0);
		long second = db.addDevice("Garage", UID2, "", "", "admin", "pass1234", 3, 0);
		// Both ids must differ from -1 and rise, so after the reload index 1 holds the Garage row.
		assertTrue(first != -1 && second > first);

		db.updateDeviceInfoByDBID(second, UID2, "Shed", "", "", "guest", "newpass99", 1, 0, 0, "", 0);
		db.updateDeviceChannelByUID(UID2, 1);
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// A 4x4 all-red bitmap is stored as bytes; after the reload, pixel (1,1) must still be
		// red.
		db.updateDeviceSnapshotByUID(UID2, Utils.getByteArrayFromBitmap(red));
		restart();

		DeviceInfo porch = app.DeviceList.get(0);
		assertEquals("Porch", porch.NickName);
		assertEquals(0, porch.ChannelIndex);
		DeviceInfo shed = app.DeviceList.get(1);
		assertEquals(second, shed.DBID);
		assertEquals("Shed", shed.NickName);
		assertEquals("guest", shed.View_Account);
		assertEquals("newpass99", shed.View_Password);
		assertEquals(1, shed.EventNotification);
		assertEquals(1, shed.ChannelIndex);
		assertNotNull(shed.Snapshot);
		assertEquals(Color.RED, shed.Snapshot.getPixel(1, 1));
		assertEquals(UID2, app.CameraList.get(1).getUID());
	}
}
