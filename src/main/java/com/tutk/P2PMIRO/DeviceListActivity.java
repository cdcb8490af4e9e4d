/*
 * Shows the saved cameras from the application's DeviceList and routes the user onward. A tap or
 * long press first stores the chosen DeviceInfo and the MyCamera at the same index as the app's
 * selection, which the next screens read. New cameras arrive by broadcast while the screen lives:
 * the receiver appends to both lists and redraws. onResume redraws too, so changes made on other
 * screens show on return.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start: the saved cameras. A tap opens a camera's live view, a long press its
 * settings; the add button opens AddCameraActivity, whose new camera arrives as
 * "add_device_broadcast".
 */
public class DeviceListActivity extends Activity {
	private IVTCameraApp app;

	/**
	 * Reads app.DeviceList on every call, so it shows whatever the list holds at draw time; app is
	 * set in onCreate before the adapter is attached.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return app.DeviceList.size();
		}

		public Object getItem(int position) {
			return app.DeviceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
			DeviceInfo dev = app.DeviceList.get(position);
			((ImageView) convertView.findViewById(R.id.snapshot)).setImageBitmap(dev.Snapshot);
			((TextView) convertView.findViewById(R.id.txtNickName)).setText(dev.NickName);
			((TextView) convertView.findViewById(R.id.txtUID)).setText(dev.UID);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		app = (IVTCameraApp)getApplication();
		((TextView)findViewById(R.id.bm_title_text)).setText(R.string.app_name);
		Button addBt = (Button)findViewById(R.id.bm_right_bt);
		addBt.setVisibility(View.VISIBLE);
		addBt.setText(R.string.txtAdd);
		addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceListActivity.this, AddCameraActivity.class));
			}
		});
		ListView list = (ListView)findViewById(R.id.bm_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position, LiveViewActivity.class);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				select(position, AdvacedSetClassifyActivity.class);
				// Returning true consumes the long press, so no tap follows it into the live view.
				return true;
			}
		});
		// Stays registered until onDestroy, so a camera added while this screen is in the back
		// still reaches the list.
		registerReceiver(addDeviceReceiver, new IntentFilter("add_device_broadcast"));
	}

	private void select(int position, Class<?> screen) {
		// Both lists are filled in the same order, so one position picks the matching device and
		// camera.
		app.selectedDevice = app.DeviceList.get(position);
		app.selectedCamera = app.CameraList.get(position);
		startActivity(new Intent(this, screen));
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(addDeviceReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver addDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// AddDeviceActivity saves every new camera with event notification 3.
			DeviceInfo dev = new DeviceInfo(extras.getLong("db_id"), extras.getString("dev_uid"),
					extras.getString("dev_nickname"), extras.getString("view_acc"), extras.getString("view_pwd"),
					3, extras.getInt("camera_channel"), null);
			// Appending to both lists keeps their indexes aligned for select.
			app.DeviceList.add(dev);
			app.CameraList.add(new MyCamera(dev.NickName, dev.UID, dev.View_Account, dev.View_Password));
			adapter.notifyDataSetChanged();
		}
	};
}
