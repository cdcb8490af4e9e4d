/*
 * Loads every saved camera once when the process starts and keeps two lists of equal length:
 * DeviceList for what the screens show and CameraList for each MyCamera, the same index for the
 * same camera. The list screen sets selectedDevice and selectedCamera before it opens a camera's
 * screens.
 */
package com.tutk.P2PMIRO;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the saved cameras, DeviceList and CameraList in step, and the one the user picked. When
 * the app starts it loads every saved camera from the database.
 */
public class IVTCameraApp extends Application {
	public List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public DeviceInfo selectedDevice;
	public MyCamera selectedCamera;

	@Override
	public void onCreate() {
		super.onCreate();
		SQLiteDatabase db = new DatabaseManager(this).getReadableDatabase();
		// Ordered by _id, so cameras appear in the order they were saved.
		Cursor cursor = db.query(DatabaseManager.TABLE_DEVICE, new String[] { "_id", "dev_uid", "dev_nickname",
				"view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			DeviceInfo dev = new DeviceInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
					Utils.getBitmapFromByteArray(cursor.getBlob(7)));
			DeviceList.add(dev);
			CameraList.add(new MyCamera(dev.NickName, dev.UID, dev.View_Account, dev.View_Password));
		}
		cursor.close();
		db.close();
	}
}
