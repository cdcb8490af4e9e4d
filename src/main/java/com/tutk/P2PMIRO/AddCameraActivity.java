/*
 * Searches the local network for cameras and lists the ones the app does not already hold, with a
 * count beside the heading. The search runs on a background thread when the screen resumes and
 * when the refresh button is pressed, and isSearching allows only one search at a time. The worker
 * fills tmpList and then posts a message. The handler copies tmpList into camList, clears the
 * flag, and refreshes the count and the adapter. Tapping a result, pressing the add button or
 * scanning a QR code opens AddDeviceActivity with a "uid" extra, which is empty for the add
 * button.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddCameraActivity extends Activity {
	
	
	private  Button refreshBt;
	private  TextView cameraCountText;
	private  ListView listView;
	private  Button addDeviceBt;
	private  Button qrcodeBt;
	private  List<SearchResult> camList;
	private  List<SearchResult> tmpList;
	private  AddDeviceAdapter   adapter;
	private  TextView titleText;
		
	/**
	 * Application object. Its DeviceList is used to hide cameras that were already added.
	 */
	IVTCameraApp app = null;
	/**
	 * Set and cleared only on the main thread, because searchCamera is called from onResume and a
	 * click, and the handler clears it. A refresh press during a search is ignored.
	 */
	private boolean isSearching = false;
	
	/**
	 * Built with the activity, so it runs on the main thread. Any message, whatever its code,
	 * publishes tmpList.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Refills the same list object the adapter was built with instead of replacing it. The
			// adapter and the item-click positions therefore keep pointing at the shown data.
			camList.clear();
			camList.addAll(tmpList);
			isSearching = false;
			cameraCountText.setText(getString(R.string.bm_sacn_caream_count) + "("+camList.size()+")");
			adapter.setList(camList);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_layout);
		app = (IVTCameraApp)this.getApplication();
		initView();
	}
	
	private void initView(){		
		titleText = (TextView)findViewById(R.id.bm_title_text);
		refreshBt = (Button)findViewById(R.id.bm_right_bt);
		cameraCountText = (TextView)findViewById(R.id.bm_caream_count);
		listView = (ListView)findViewById(R.id.bm_caream_list);
		addDeviceBt = (Button)findViewById(R.id.bm_add_device_bt);
		qrcodeBt = (Button)findViewById(R.id.bm_qrcode_bt);
		camList = new ArrayList<SearchResult>();
		tmpList= new ArrayList<SearchResult>();
		adapter = new AddDeviceAdapter(this, camList);
		listView.setAdapter(adapter);
		cameraCountText.setText(getString(R.string.bm_sacn_caream_count) + "("+camList.size()+")");
		titleText.setText(R.string.txtAddCamera);
		refreshBt.setOnClickListener(btnSearchOnClickListener);
		listView.setOnItemClickListener(itemClickListener);
		addDeviceBt.setOnClickListener(addDeviceClickListener);
		qrcodeBt.setOnClickListener(btnScanClickListener);
	}
	private View.OnClickListener addDeviceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// An empty UID leaves the field blank so the user types it.
			intent.putExtra("uid", "");
			intent.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(intent);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The position indexes camList, which is the list the adapter shows.
			intent.putExtra("uid", camList.get(position).UID);
			intent.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener btnScanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  Intent intent = new Intent();
	          intent.setClass(AddCameraActivity.this, CaptureActivity.class);
	          // Request code 0 is the only one onActivityResult acts on.
	          AddCameraActivity.this.startActivityForResult(intent,0);
		}
	};
	
	@Override
	     protected void onActivityResult(int requestCode, int resultCode, Intent intent) {        
	         
			// Open the add-device screen with the scanned UID
	         if (requestCode == 0) {            
	             if (resultCode == RESULT_OK) {                
	            	 // The scanned text is passed on unchanged as the UID. AddDeviceActivity
	            	 // checks its length only when saving.
	            	 String contents = intent.getStringExtra("SCAN_RESULT");
	            	 Intent qrcodeIntent = new Intent();
	            	 qrcodeIntent.putExtra("uid", contents);
	       			 qrcodeIntent.setClass(AddCameraActivity.this, AddDeviceActivity.class);
	       			 startActivity(qrcodeIntent);
	                 
	             }             
	         
	         }
	     }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen starts a new search.
		searchCamera();
	}
	
	private View.OnClickListener btnSearchOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!isSearching){
				searchCamera();
			}
		}
	};
	
	private void searchCamera(){
		if(!isSearching){
			isSearching = true;
			new Thread(new Runnable() {
				public void run() {
					tmpList.clear();
					// The search blocks only this worker thread. A null or empty result leaves
					// tmpList empty, so the handler shows a count of (0).
					st_LanSearchInfo arrResp[] = Camera.SearchLAN();
					if(arrResp != null && arrResp.length>0) {
						for (st_LanSearchInfo resp : arrResp) {
							// UID and IP arrive as byte arrays. trim() strips trailing NUL and
							// space padding, because it removes every char up to U+0020.
							String UID = new String(resp.UID).trim();
							boolean isAdded = false;
							// An exact, case-sensitive match against the stored devices. Only
							// unmatched cameras are listed.
							for (DeviceInfo dev : app.DeviceList) {
								if (dev.UID.equals(UID)) {
									isAdded = true;
									break;
								}
							}
							
							if (isAdded == false) {

								tmpList.add(new SearchResult(UID, new String(resp.IP).trim(), resp.port));
							}
						}
					}
					// Posted whether or not anything was found. The message code is not read.
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
	
	/**
	 * One found camera as listed. Its UID is what an item tap forwards.
	 */
	public class SearchResult {
		public String UID;
		public String IP;
		
		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP = ip;
			

		}
	}
}
