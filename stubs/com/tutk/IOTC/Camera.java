package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Camera class of TUTK's IOTC SDK, which no registry serves. It talks to the
 * stand-in devices of StandInDevice by UID instead of the network. As the SDK does, it works
 * after the call returns and reports to every registered listener: here in order on the main
 * looper, the session 10 ms after connect, a channel 20 ms after start, an answer 30 ms after
 * its request, and a frame every 100 ms while a channel is shown.
 */
public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;
	private static final int CONNECTED = 2;
	private static final int UNKNOWN_DEVICE = 4;
	private static final int WRONG_PASSWORD = 5;
	private static final int CONNECTION_FAILED = 8;
	private static final int FRAME_MS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final Set<Integer> channels = new HashSet<Integer>();
	private final Map<Integer, Runnable> shows = new HashMap<Integer, Runnable>();
	private final Map<Integer, Bitmap> frames = new HashMap<Integer, Bitmap>();
	private StandInDevice device;

	public static st_LanSearchInfo[] SearchLAN() {
		List<StandInDevice> found = StandInDevice.all();
		st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new st_LanSearchInfo();
			result[i].UID = found.get(i).uid.getBytes();
			// Devices get the loopback address and made-up ports counting up from 32761, where the
			// SDK's LAN search gives each device's own address on the local network.
			result[i].IP = InetAddress.getLoopbackAddress().getHostAddress().getBytes();
			result[i].port = 32761 + i;
		}
		return result;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void connect(final String uid) {
		handler.postDelayed(new Runnable() {
			public void run() {
				device = StandInDevice.find(uid);
				int result = device != null ? CONNECTED : uid != null && uid.length() == 20 ? UNKNOWN_DEVICE : CONNECTION_FAILED;
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveSessionInfo(Camera.this, result);
			}
		}, 10);
	}

	public void start(final int avChannel, String account, final String password) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (device == null)
					return;
				// The account argument is ignored and only the password is checked, unlike the
				// SDK, which hands both to the device for its login.
				boolean matched = device.password.equals(password);
				if (matched)
					channels.add(avChannel);
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveChannelInfo(Camera.this, avChannel, matched ? CONNECTED : WRONG_PASSWORD);
			}
		}, 20);
	}

	public void stop(int avChannel) {
		stopShow(avChannel);
		channels.remove(avChannel);
	}

	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		shows.clear();
		channels.clear();
		if (device != null)
			device.audioOn = device.speakerOn = false;
		device = null;
	}

	public boolean isSessionConnected() {
		return device != null;
	}

	public boolean isChannelConnected(int avChannel) {
		return channels.contains(avChannel);
	}

	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (device == null || channels.isEmpty())
					return;
				byte[] answer = device.answer(type, data);
				if (answer == null)
					return;
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveIOCtrlData(Camera.this, avChannel, StandInDevice.answerType(type), answer);
			}
		}, 30);
	}

	/** The device sends plain frames of one colour, a new colour each, on channels it has. */
	public void startShow(final int avChannel, boolean withCache) {
		if (shows.containsKey(avChannel))
			return;
		Runnable show = new Runnable() {
			int count;

			public void run() {
				if (device != null && avChannel < StandInDevice.STREAMS) {
					Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
					frame.eraseColor(Color.HSVToColor(new float[] { (count * 37 + avChannel * 180) % 360, 0.8f, 0.9f }));
					count++;
					frames.put(avChannel, frame);
					for (IRegisterIOTCListener listener : listeners) {
						listener.receiveFrameData(Camera.this, avChannel, frame);
						listener.receiveFrameInfo(Camera.this, avChannel, 320 * 180 * 4 * 8 * 1000L / FRAME_MS, 1000 / FRAME_MS, 1, count, 0);
					}
				}
				handler.postDelayed(this, FRAME_MS);
			}
		};
		shows.put(avChannel, show);
		handler.postDelayed(show, FRAME_MS);
	}

	public void stopShow(int avChannel) {
		Runnable show = shows.remove(avChannel);
		if (show != null)
			handler.removeCallbacks(show);
	}

	public void startListening(int avChannel) {
		if (device != null)
			device.audioOn = true;
	}

	public void stopListening(int avChannel) {
		if (device != null)
			device.audioOn = false;
	}

	public void startSpeaking(int avChannel) {
		if (device != null)
			device.speakerOn = true;
	}

	public void stopSpeaking(int avChannel) {
		if (device != null)
			device.speakerOn = false;
	}

	public Bitmap Snapshot(int avChannel) {
		return frames.get(avChannel);
	}
}
