/*
 * Holds one saved camera in memory as the screens use it, built either from a database row on
 * start or from the add-device broadcast. Its fields are public and set by the constructor, and
 * DBID is the row's _id.
 */
package com.tutk.P2PMIRO;

import android.graphics.Bitmap;

/**
 * One saved camera as the screens show it: its database row id, UID, nickname, the account and
 * password it is viewed with, its event notification, the channel last shown and its snapshot.
 */
public class DeviceInfo {
	public long DBID;
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;

	public DeviceInfo(long dbid, String uid, String nickName, String viewAccount, String viewPassword,
			int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbid;
		UID = uid;
		NickName = nickName;
		View_Account = viewAccount;
		View_Password = viewPassword;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
