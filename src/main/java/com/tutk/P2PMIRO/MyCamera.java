/*
 * Extends the SDK Camera with what the app keeps per saved camera: its UID and password, a random
 * UUID per instance, what the device reports about streams and audio, and a frame recorder. The
 * constructor registers a private listener that parses the stream and audio-format answers into
 * mStreams and mAudioFlags. While a recording is open, that listener also appends every decoded
 * frame to it as JPEG. startRecord opens the file, stopRecord closes it, and isRecord tells which
 * state holds.
 */
package com.tutk.P2PMIRO;

import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * A saved camera: the SDK's Camera with its UID and password, what the device said
 * of its streams (809) and audio (811), and the recording of its frames.
 */
public class MyCamera extends Camera {
	public int LastAudioMode;

	private String mUID;
	private String mPassword;
	private final String mUUID = UUID.randomUUID().toString();
	private AVIOCTRLDEFs.SStreamDef[] mStreams = new AVIOCTRLDEFs.SStreamDef[0];
	private int mAudioFlags;
	private FileOutputStream mRecord;

	public MyCamera(String name, String uid, String account, String password) {
		mUID = uid;
		mPassword = password;
		// The mOwnListener field initializer has already run here, so the listener registered is
		// non-null.
		registerIOTCListener(mOwnListener);
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean getMultiStreamSupported(int avChannel) {
		return mStreams.length > 1;
	}

	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		return mStreams;
	}

	public boolean getAudioInSupported(int avChannel) {
		// Bit 0 of the flags, read from byte 8 of the audio-format answer, means audio in and bit
		// 1 audio out; 3 supports both, 2 only out.
		return (mAudioFlags & 1) != 0;
	}

	public boolean getAudioOutSupported(int avChannel) {
		return (mAudioFlags & 2) != 0;
	}

	public boolean isRecord() {
		return mRecord != null;
	}

	/** Opens a new file named by date and time in the folder; each frame received is appended as JPEG. */
	public boolean startRecord(String folder, boolean withAudio) {
		if (mRecord != null)
			return false;
		String name = new SimpleDateFormat("'REC_'yyyyMMdd_HHmmss'.mjpg'", Locale.US).format(new Date());
		try {
			mRecord = new FileOutputStream(new File(folder, name));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean stopRecord() {
		if (mRecord == null)
			return false;
		try {
			mRecord.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Cleared even when close throws, so a later startRecord can open a new file.
			mRecord = null;
		}
	}

	private IRegisterIOTCListener mOwnListener = new IRegisterIOTCListener() {
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			if (mRecord != null)
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, mRecord);
		}

		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
				int frameCount, int incompleteFrameCount) {
		}

		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}

		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
			if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP) {
				// A count at byte 0, then one 4-byte SStreamDef per stream from byte 4; with a
				// count of 2 they start at bytes 4 and 8.
				AVIOCTRLDEFs.SStreamDef[] streams = new AVIOCTRLDEFs.SStreamDef[Packet.byteArrayToInt_Little(data)];
				for (int i = 0; i < streams.length; i++)
					streams[i] = new AVIOCTRLDEFs.SStreamDef(data, 4 + i * 4);
				mStreams = streams;
			} else if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP) {
				mAudioFlags = Packet.byteArrayToInt_Little(data, 8);
			}
		}
	};
}
