package com.tutk.IOTC;

/**
 * Stand-in for the IO control definitions of TUTK's IOTC SDK, which no registry serves: the type
 * numbers the app and the stand-in device share, the requests' bytes (little-endian ints, text in
 * fixed 32-byte fields) and the records of the answers.
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 800;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 802;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 803;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 804;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 806;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 807;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 808;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 809;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 810;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 811;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 818;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 819;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 820;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 822;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 823;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 864;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ = 866;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP = 867;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 880;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 882;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 883;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 4097;
	public static final int IOTYPE_USER_IPCAM_GET_TIME = 20480;

	/** An int and a value byte (or int) after it, the form of every setting request. */
	static byte[] channelAndValue(int channel, int value) {
		byte[] data = new byte[8];
		Packet.intToByteArray_Little(channel, data, 0);
		Packet.intToByteArray_Little(value, data, 4);
		return data;
	}

	static void putText(byte[] data, int offset, byte[] text) {
		System.arraycopy(text, 0, data, offset, Math.min(text.length, 31));
	}

	static String getText(byte[] data, int offset) {
		return new String(data, offset, 32).trim();
	}

	/** Asks a channel for a value; the get requests carry the channel alone. */
	public static class SMsgAVIoctrlGetReq {
		public static byte[] parseContent(int channel) {
			return channelAndValue(channel, 0);
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return channelAndValue(0, 0);
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return channelAndValue(0, 0);
		}
	}

	public static class SMsgAVIoctrlGetTimeReq {
		public static byte[] parseContent() {
			return channelAndValue(0, 0);
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return channelAndValue(0, 0);
		}
	}

	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] data = new byte[64];
			putText(data, 0, oldPassword.getBytes());
			putText(data, 32, newPassword.getBytes());
			return data;
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelAndValue(channel, quality);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelAndValue(channel, mode);
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelAndValue(channel, mode);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return channelAndValue(channel, sensitivity);
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return channelAndValue(channel, recordType);
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype,
				byte authType, byte defKey, byte keyFormat, byte keyBits) {
			byte[] data = new byte[72];
			putText(data, 0, ssid);
			putText(data, 32, password);
			byte[] options = { mode, enctype, authType, defKey, keyFormat, keyBits };
			System.arraycopy(options, 0, data, 64, options.length);
			return data;
		}
	}

	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit,
				byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}

	/** One stream of the 809 answer: after the count, a 4-byte record each (index, channel). */
	public static class SStreamDef {
		public int index;
		public int channel;

		public SStreamDef(byte[] data, int offset) {
			index = data[offset] & 0xFF;
			channel = data[offset + 2] & 0xFF;
		}

		public String toString() {
			return "CH" + (channel + 1);
		}
	}

	/** One network of the 833 answer: SSID, mode, encryption, signal, status (1: joined). */
	public static class SWifiAp {
		public String ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] data, int offset) {
			ssid = getText(data, offset);
			mode = data[offset + 32];
			enctype = data[offset + 33];
			signal = data[offset + 34];
			status = data[offset + 35];
		}

		public static int getTotalSize() {
			return 36;
		}
	}
}
