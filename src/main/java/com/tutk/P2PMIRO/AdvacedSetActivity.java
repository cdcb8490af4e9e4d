/*
 * Shows one settings group of the selected camera and keeps its values in step with the camera's
 * answers. onCreate builds parallel label, value and page lists, connects the session when needed
 * and sends the group's GET requests. Each answer arrives on the SDK listener, is posted to the
 * main-thread handler, and is turned into a row value either through setChoice or by writing the
 * row directly. A tapped row starts AdvancedSetChangeActivity with its page as the request code,
 * and a confirmed result comes back through setChoice, which also records each page's current
 * choice in positions.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One settings group of the selected camera, from the "from" extra: 0 security code, 1 video,
 * 2 Wi-Fi, 3 events, 4 recording, 5 time, 6 device. A row shows a setting with its value as the
 * camera answers; a row with a page opens it in AdvancedSetChangeActivity (pages 0 to 7).
 */
public class AdvacedSetActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * Title of each group, indexed by the "from" extra, so from must stay in 0 to 6.
	 */
	private static final int[] TITLES = { R.string.txtModifySecurityCode, R.string.txtVideoSetting,
			R.string.txtWiFiSetting, R.string.txtEventSetting, R.string.textRecordingSetMode,
			R.string.txtTimeSetting, R.string.txtDeviceInfo };
	/** The choices of each page; page 4 lists the camera's networks instead. */
	private static final int[] CHOICES = { 0, R.array.video_quality, R.array.video_flip, R.array.environment_mode, 0,
			R.array.motion_detection, R.array.event_notification, R.array.recording_mode };
	/**
	 * The GET requests sent when each group opens, indexed like TITLES; the security code group
	 * asks for nothing and the video group sends three.
	 */
	private static final int[][] REQUESTS = { {},
			{ AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ },
			{ AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ }, { AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ },
			{ AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ }, { AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME },
			{ AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ } };

	private IVTCameraApp app;
	private int from;
	private List<String> labels = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	/** The page each row opens, -1 for none. */
	private List<Integer> pages = new ArrayList<Integer>();
	/** The list position of each page's value, -1 while unknown. */
	private int[] positions = new int[8];
	/**
	 * Binds labels to the first line of each row, and its getView adds the matching entry of
	 * values as the second line, so labels, values and pages must keep the same length and order.
	 */
	private ArrayAdapter<String> adapter;

	private String[] wifiArray;
	private byte[] wifiModes;
	private byte[] wifiEnctypes;
	private byte[] wifiSignals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_set_change_layout);
		app = (IVTCameraApp)getApplication();
		from = getIntent().getIntExtra("from", 0);
		((TextView)findViewById(R.id.bm_title_text)).setText(TITLES[from]);
		Button back = (Button)findViewById(R.id.bm_left_bt);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.bm_back_text);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every page starts unknown, so a change screen opened before the camera answers gets -1
		// as its default.
		Arrays.fill(positions, -1);
		switch (from) {
		case 0:
			addRow(R.string.txtModifySecurityCode, 0);
			break;
		case 1:
			addRow(R.string.txtVideoQuality, 1);
			addRow(R.string.txtVideoFlip, 2);
			addRow(R.string.txtEnvironment, 3);
			break;
		case 2:
			addRow(R.string.txtWiFiSetting, 4);
			break;
		case 3:
			addRow(R.string.txtMotionDetectionSetting, 5);
			addRow(R.string.txtEventNotification, 6);
			// The event notification choice is stored with the device, so its row is filled at
			// once instead of waiting for an answer.
			setChoice(6, app.selectedDevice.EventNotification);
			break;
		case 4:
			addRow(R.string.textRecordingSetMode, 7);
			break;
		case 5:
			// Rows with page -1 ignore taps; the handler writes their values by row index,
			// starting at 0.
			addRow(R.string.txtDateTime, -1);
			break;
		case 6:
			addRow(R.string.txtModel, -1);
			addRow(R.string.txtVendor, -1);
			addRow(R.string.txtFirmware, -1);
			addRow(R.string.txtTotalStorage, -1);
			addRow(R.string.txtFreeStorage, -1);
			break;
		}

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView)view.findViewById(android.R.id.text2)).setText(values.get(position));
				return view;
			}
		};
		ListView list = (ListView)findViewById(R.id.bm_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int page = pages.get(position);
				// The Wi-Fi page needs the camera's networks before it can open.
				if (page < 0 || (page == 4 && wifiArray == null))
					return;
				Intent intent = new Intent(AdvacedSetActivity.this, AdvancedSetChangeActivity.class);
				intent.putExtra("from", page);
				intent.putExtra("defaultValue", positions[page]);
				if (page == 4) {
					intent.putExtra("wifiArray", wifiArray);
					intent.putExtra("modes", wifiModes);
					intent.putExtra("enctypes", wifiEnctypes);
					intent.putExtra("signals", wifiSignals);
				}
				// The page doubles as the request code, which onActivityResult hands back to
				// setChoice.
				startActivityForResult(intent, page);
			}
		});

		app.selectedCamera.registerIOTCListener(this);
		if (!app.selectedCamera.isSessionConnected()) {
			app.selectedCamera.connect(app.selectedDevice.UID);
			app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
		}
		for (int type : REQUESTS[from])
			app.selectedCamera.sendIOCtrl(0, type, AVIOCTRLDEFs.SMsgAVIoctrlGetReq.parseContent(app.selectedDevice.ChannelIndex));
	}

	private void addRow(int label, int page) {
		labels.add(getString(label));
		values.add("");
		pages.add(page);
	}

	/** Shows the choice at a list position as the value of the page's row, where this group has it. */
	private void setChoice(int page, int position) {
		positions[page] = position;
		String[] items = page == 4 ? wifiArray : getResources().getStringArray(CHOICES[page]);
		if (pages.contains(page) && position >= 0 && position < items.length)
			values.set(pages.indexOf(page), items[position]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Page 0 has no choice array (its CHOICES entry is 0), so only pages 1 to 7 are recorded;
		// the change screen returns the chosen list position as "position".
		if (resultCode == RESULT_OK && requestCode > 0) {
			setChoice(requestCode, data.getIntExtra("position", -1));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		app.selectedCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * Created with the activity, so it runs on the main looper; every list change happens here and
	 * ends with one notifyDataSetChanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			// The int at byte 4 is the current setting for the single-value answers; the Wi-Fi,
			// time and device cases read their own offsets.
			int value = Packet.byteArrayToInt_Little(data, 4);
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
				// Page 1 lists the qualities from 1 up; its Save adds one to the position.
				setChoice(1, value - 1);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
				setChoice(2, value);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:
				setChoice(3, value);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP:
				// Sensitivities 0, 25, 50 and 75 are the positions 0 to 3.
				setChoice(5, value / 25);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
				setChoice(7, value);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				// A network count at byte 0, then that many SWifiAp records back to back from byte
				// 4; with a count of 3 they start at 4, 4 + size and 4 + 2 × size. The last record
				// with status 1 becomes the joined one.
				int count = Packet.byteArrayToInt_Little(data);
				wifiArray = new String[count];
				wifiModes = new byte[count];
				wifiEnctypes = new byte[count];
				wifiSignals = new byte[count];
				int joined = -1;
				for (int i = 0; i < count; i++) {
					AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(data, 4 + i * AVIOCTRLDEFs.SWifiAp.getTotalSize());
					wifiArray[i] = ap.ssid;
					wifiModes[i] = ap.mode;
					wifiEnctypes[i] = ap.enctype;
					wifiSignals[i] = ap.signal;
					if (ap.status == 1)
						joined = i;
				}
				// joined stays -1 when no network reports status 1, so the row stays empty but the
				// list can still open.
				setChoice(4, joined);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME:
				// The time answer is matched under the request's own type and is written only in
				// the time group, whose single row is index 0.
				if (from != 5)
					break;
				// Six ints from byte 36, year to second; Locale.US keeps the digits ASCII.
				values.set(0, String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", Packet.byteArrayToInt_Little(data, 36),
						Packet.byteArrayToInt_Little(data, 40), Packet.byteArrayToInt_Little(data, 44),
						Packet.byteArrayToInt_Little(data, 48), Packet.byteArrayToInt_Little(data, 52),
						Packet.byteArrayToInt_Little(data, 56)));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				if (from != 6)
					break;
				int version = Packet.byteArrayToInt_Little(data, 32);
				values.set(0, new String(data, 0, 16).trim());
				values.set(1, new String(data, 16, 16).trim());
				values.set(2, (version >>> 24) + "." + (version >> 16 & 0xFF) + "." + (version >> 8 & 0xFF) + "." + (version & 0xFF));
				values.set(3, Packet.byteArrayToInt_Little(data, 40) + " MB");
				values.set(4, Packet.byteArrayToInt_Little(data, 44) + " MB");
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { }

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) { }

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) { }

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) { }
}
