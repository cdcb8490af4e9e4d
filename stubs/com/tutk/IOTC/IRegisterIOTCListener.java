package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the listener interface of TUTK's IOTC SDK, which no registry serves. Camera calls
 * every registered listener with the session and channel results, the frames and the IO control
 * answers.
 */
public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
