package com.tutk.IOTC;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The stand-in camera device, which is not here: the cameras listed in stubs/devices.properties
 * (one UID=password a line; the system property iotc.devices names another file). Each keeps its
 * state in memory, as loaded, and computes every answer to Camera's requests from the request and
 * that state.
 */
public class StandInDevice {
	public static final int STREAMS = 2;
	private static Map<String, StandInDevice> devices;

	public final String uid;
	public String password;
	public int streamQuality = 3;
	public int videoMode;
	public int environment;
	public int motionSensitivity;
	public int recordMode;
	public boolean audioOn;
	public boolean speakerOn;
	public final List<Integer> ptzMoves = new ArrayList<Integer>();
	public final String[] wifiSsids = { "Home", "Office", "Lab" };
	public final byte[] wifiEnctypes = { 6, 2, 1 };
	public final byte[] wifiSignals = { 90, 60, 30 };
	public int wifiJoined;
	public String wifiPassword = "";
	public String model = "IPCAM-2S";
	public String vendor = "Stand-in";
	public int version = 0x01020304;
	public int totalMB = 8192;
	public int freeMB = 6144;

	private StandInDevice(String uid, String password) {
		this.uid = uid;
		this.password = password;
	}

	/** Reads the device list again, every device back to its first state. */
	public static synchronized void load() {
		Properties list = new Properties();
		try {
			InputStream in = new FileInputStream(System.getProperty("iotc.devices", "stubs/devices.properties"));
			list.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("no stand-in device list", e);
		}
		devices = new LinkedHashMap<String, StandInDevice>();
		for (String uid : list.stringPropertyNames())
			devices.put(uid, new StandInDevice(uid, list.getProperty(uid)));
	}

	public static synchronized List<StandInDevice> all() {
		if (devices == null)
			load();
		return new ArrayList<StandInDevice>(devices.values());
	}

	public static synchronized StandInDevice find(String uid) {
		if (devices == null)
			load();
		return devices.get(uid);
	}

	/** The answer's type to a request: the time request is answered under its own number. */
	static int answerType(int type) {
		return type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME ? type : type + 1;
	}

	/** Carries out a request; returns the answer's bytes, or null where none is sent. */
	synchronized byte[] answer(int type, byte[] request) {
		int value = request.length >= 8 ? Packet.byteArrayToInt_Little(request, 4) : 0;
		byte[] data = new byte[64];
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ:
			boolean matched = AVIOCTRLDEFs.getText(request, 0).equals(password);
			if (matched)
				password = AVIOCTRLDEFs.getText(request, 32);
			Packet.intToByteArray_Little(matched ? 0 : -1, data, 0);
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
			Packet.intToByteArray_Little(STREAMS, data, 0);
			for (int i = 0; i < STREAMS; i++) {
				data[4 + i * 4] = (byte) i;
				data[6 + i * 4] = (byte) i;
			}
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
			Packet.intToByteArray_Little(0x8A, data, 4);
			Packet.intToByteArray_Little(3, data, 8);
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
			AVIOCTRLDEFs.putText(data, 0, model.getBytes());
			AVIOCTRLDEFs.putText(data, 16, vendor.getBytes());
			Packet.intToByteArray_Little(version, data, 32);
			Packet.intToByteArray_Little(totalMB, data, 40);
			Packet.intToByteArray_Little(freeMB, data, 44);
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME:
			Calendar now = Calendar.getInstance();
			int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
					Calendar.MINUTE, Calendar.SECOND };
			for (int i = 0; i < fields.length; i++)
				Packet.intToByteArray_Little(now.get(fields[i]) + (i == 1 ? 1 : 0), data, 36 + i * 4);
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
			ptzMoves.add((int) request[0]);
			return null;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
			streamQuality = value;
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
			videoMode = value;
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
			environment = value;
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			motionSensitivity = value;
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ:
			recordMode = value;
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
			String ssid = AVIOCTRLDEFs.getText(request, 0);
			for (int i = 0; i < wifiSsids.length; i++) {
				if (wifiSsids[i].equals(ssid)) {
					wifiJoined = i;
					wifiPassword = AVIOCTRLDEFs.getText(request, 32);
				}
			}
			return data;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
			return withValue(data, streamQuality);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ:
			return withValue(data, videoMode);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ:
			return withValue(data, environment);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
			return withValue(data, motionSensitivity);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ:
			return withValue(data, recordMode);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
			data = new byte[4 + wifiSsids.length * size];
			Packet.intToByteArray_Little(wifiSsids.length, data, 0);
			for (int i = 0; i < wifiSsids.length; i++) {
				int offset = 4 + i * size;
				AVIOCTRLDEFs.putText(data, offset, wifiSsids[i].getBytes());
				data[offset + 32] = 1;
				data[offset + 33] = wifiEnctypes[i];
				data[offset + 34] = wifiSignals[i];
				data[offset + 35] = (byte) (i == wifiJoined ? 1 : 0);
			}
			return data;
		default:
			return null;
		}
	}

	private static byte[] withValue(byte[] data, int value) {
		Packet.intToByteArray_Little(value, data, 4);
		return data;
	}
}
