/*
 * Stores saved cameras in the SQLite table "device" of P2PMIRO.db, one row per camera with its
 * UID, nickname, credentials, event notification, channel and snapshot. Every write builds
 * ContentValues, opens the writable database, runs one statement and closes it again, so callers
 * hold no connection between calls. Rows are found by their _id or by UID, and a UID update
 * touches every row with that UID.
 */
package com.tutk.P2PMIRO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved cameras, one row each in the table "device".
 */
public class DatabaseManager extends SQLiteOpenHelper {
	public static final String TABLE_DEVICE = "device";

	public DatabaseManager(Context context) {
		super(context, "P2PMIRO.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; with version 1 and onUpgrade empty,
		// an existing file keeps the table it was created with.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, "
				+ "dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Returns the new row id, or -1 when nothing was saved. */
	public long addDevice(String nickname, String uid, String devName, String devPwd, String viewAccount,
			String viewPwd, int eventNotification, int channel) {
		// deviceValues takes the UID first while addDevice takes the nickname first, so the two
		// are swapped on the way in.
		ContentValues values = deviceValues(uid, nickname, devName, devPwd, viewAccount, viewPwd, eventNotification, channel);
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	/** The last three arguments are not stored. */
	public void updateDeviceInfoByDBID(long dbid, String uid, String nickname, String devName, String devPwd,
			String viewAccount, String viewPwd, int eventNotification, int channel, int unusedInt,
			String unusedText, int unusedFlag) {
		update(deviceValues(uid, nickname, devName, devPwd, viewAccount, viewPwd, eventNotification, channel),
				"_id = ?", String.valueOf(dbid));
	}

	public void updateDeviceChannelByUID(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		update(values, "dev_uid = ?", uid);
	}

	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		ContentValues values = new ContentValues();
		// IVTCameraApp decodes this blob with Utils.getBitmapFromByteArray on start.
		values.put("snapshot", snapshot);
		update(values, "dev_uid = ?", uid);
	}

	private static ContentValues deviceValues(String uid, String nickname, String devName, String devPwd,
			String viewAccount, String viewPwd, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		return values;
	}

	private void update(ContentValues values, String where, String arg) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_DEVICE, values, where, new String[] { arg });
		db.close();
	}
}
