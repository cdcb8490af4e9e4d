/*
 * Collects a camera name, UID and password, saves the camera to the local database and broadcasts
 * its details inside the app. With any password other than the factory "123789", saving goes
 * straight to the checks in addCaream. With the factory password, saving first connects to the
 * camera. Once the session and channel 0 report connected, the user must enter a new 8–12
 * character password, which is sent to the device, and a success response saves the camera with
 * that password. Camera callbacks are turned into handler messages whose code is the result code
 * or IO-control type. The fields camera and isEditNewPw carry the state between these steps.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class AddDeviceActivity extends Activity implements IRegisterIOTCListener{
	
	private TextView titleTxt;
	private EditText uidEdit;
	private EditText cameraNameEdit;
	private EditText pwEdit;
	private Button leftBt;
	private Button rightBt;
	private EditText newPwEdit;
	private EditText confirmPwEdit;
	private LinearLayout newPwLayout;
	private LinearLayout conPwLayout;
	/**
	 * False until the user accepts the change-password alert. It chooses which branch the save
	 * button takes and which password handler code 0 saves.
	 */
	private boolean isEditNewPw=false;
	/**
	 * The camera opened for the factory-password flow. It is null when no attempt is live. The
	 * callbacks compare it by reference to ignore other cameras.
	 */
	private MyCamera camera;	
	/**
	 * Created on the first factory-password save and reused for the change-password step.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_add_device_layout1);
		initView();
		// The UID comes from the caller: empty from the add button, otherwise the found or scanned
		// UID.
		uidEdit.setText(getIntent().getStringExtra("uid")+"");
	}
	
	private void initView(){
		titleTxt = (TextView)findViewById(R.id.bm_title_text);
		cameraNameEdit = (EditText)findViewById(R.id.etUserName);
		// The UID field is the view with id camera_name, while the name field is etUserName.
		uidEdit     = (EditText)findViewById(R.id.camera_name);
		pwEdit     = (EditText)findViewById(R.id.etPassWord);
		leftBt     = (Button)findViewById(R.id.bm_left_bt);
		rightBt = (Button)findViewById(R.id.bm_right_bt);
		newPwEdit = (EditText)findViewById(R.id.etNewPassWord);
		confirmPwEdit = (EditText)findViewById(R.id.etConPassWord);
		newPwLayout = (LinearLayout)findViewById(R.id.newPwLayout);
		conPwLayout = (LinearLayout)findViewById(R.id.ConPwLayout);
		
		leftBt.setVisibility(View.VISIBLE);
		rightBt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.ivt_addcamera_text);
		leftBt.setText(R.string.cancel);
		rightBt.setText(R.string.save);
		
		leftBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddDeviceActivity.this.finish();
			}
		});
		
		rightBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The factory default password forces a connect and a password change first
				if(pwEdit.getText().toString().equals("123789")){
					if(!isEditNewPw){
						dialog = new ProgressDialog(AddDeviceActivity.this);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("Connecting...");
						dialog.show();
						// Account "admin" with the typed password. The listener is registered
						// before connect and start, so their state reports reach this screen.
						// start opens channel 0 with the same credentials.
						camera = new MyCamera(cameraNameEdit.getText().toString(), uidEdit.getText().toString(), "admin", pwEdit.getText().toString());
						camera.registerIOTCListener(AddDeviceActivity.this);
						camera.connect(uidEdit.getText().toString());
						camera.start(0, "admin", pwEdit.getText().toString());
					}else{
						String newPwd = newPwEdit.getText().toString();
						String confirmPwd = confirmPwEdit.getText().toString();
						
						// Stays true only if every check passes. Each failing check shows its own
						// toast, so one press can show several. The length limit is inclusive, so
						// "abcd1234" (8) passes. The match is exact: the device gets the new text
						// and the confirmed one is saved.
						boolean pwIsValid = true;
						if(newPwd.equalsIgnoreCase("123789")){
							Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_new_passwords_do_not_changed).toString(), Toast.LENGTH_SHORT).show();
							pwIsValid = false;
						}
						if(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)){
							Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_new_passwords_do_not_null).toString(), Toast.LENGTH_SHORT).show();
							pwIsValid= false;
						}
						if(newPwd.length()<8 || newPwd.length()>12){
							Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_new_passwords_characters_not_match).toString(), Toast.LENGTH_SHORT).show();
							pwIsValid = false;
						}
						if(!newPwd.equals(confirmPwd)){
							Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
							pwIsValid = false;
						}
						if(pwIsValid){
							if (camera != null) {
								// Sends the set-password request on channel 0 with the old and
								// new passwords. Its response is handled below. With the camera
								// dropped nothing is sent, so no progress is shown.
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("123789", newPwd));
								dialog.setMessage("Change Password...");
								dialog.show();
							}
						}
					}
				}else{
					// Any other password skips the device and saves at once through handler code
					// 0.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * Codes are 0 for a save request, 2 to 8 for connection states from the session and channel
	 * callbacks, and the set-password response type from receiveIOCtrlData.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Only IO-control messages carry a "data" array. For the others, including code 0,
			// this is null and is read only in the set-password case.
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 0:
				// Saves with the typed password, or with the confirmed new one once the change
				// flow has started.
				if(!isEditNewPw){
					addCaream(uidEdit.getText().toString(),cameraNameEdit.getText().toString(),pwEdit.getText().toString());
				}else{
					addCaream(uidEdit.getText().toString(),cameraNameEdit.getText().toString(),confirmPwEdit.getText().toString());
				}
				break;
			// Codes 8, 3, 6, 4 and 5 end the attempt. Each closes the dialog, disconnects and
			// drops the camera, so the next save press connects afresh. The session and the
			// channel may both report one, so the camera can already be gone.
			case 8:
				dialog.cancel();
				Toast.makeText(AddDeviceActivity.this,  R.string.connstus_connection_failed, Toast.LENGTH_SHORT).show();
				if (camera != null) {
					camera.disconnect();
				}
				camera = null;
				break;
			case 3:
			case 6:
				dialog.cancel();
				Toast.makeText(AddDeviceActivity.this,  R.string.connstus_disconnect, Toast.LENGTH_SHORT).show();
				if (camera != null) {
					camera.disconnect();
				}
				camera = null;
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(AddDeviceActivity.this,  R.string.connstus_unknown_device, Toast.LENGTH_SHORT).show();
				if (camera != null) {
					camera.disconnect();
				}
				camera = null;
				break;
			case 5:
				dialog.cancel();
				Toast.makeText(AddDeviceActivity.this,  R.string.connstus_wrong_password, Toast.LENGTH_SHORT).show();
				if (camera != null) {
					camera.disconnect();
				}
				camera = null;
				break;
			case 2:
				System.out.println("Camera.CONNECTION_STATE_CONNECTED");
				if (camera != null) {
					// Code 2 can come from the session or the channel, so the alert waits until
					// both the session and channel 0 are up.
					if (camera.isSessionConnected() && camera.isChannelConnected(0)) {
						dialog.cancel();
						AlertDialog.Builder dialogA = new AlertDialog.Builder(AddDeviceActivity.this);  
						dialogA.setTitle ("Attention!");
						dialogA.setIcon (android.R.drawable.ic_menu_more);  
						dialogA.setMessage ("For your security and privacy, please change your password. Enter a new password 8-12 characters in length in the field below. Enter again to confirm and press save.");  
						// OK reveals the new-password fields through listener.
						dialogA.setPositiveButton ("OK", listener); 
						dialogA.show (); 						
					}
				}
				break;
			// Matches because receiveIOCtrlData uses the IO-control type as the message code.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
				
				// The response data is read as one integer, and 0 counts as success. Any other
				// value disconnects, drops the camera and saves nothing.
				if (Packet.byteArrayToInt_Little(data) == 0) {
					dialog.cancel();
					if (camera != null) {
						camera.disconnect();
					}
					camera = null;
					
					Toast.makeText(AddDeviceActivity.this,"Change Password Success", Toast.LENGTH_SHORT).show();
					// Posted while isEditNewPw is still true, so code 0 saves the confirmed new
					// password.
					handler.sendEmptyMessage(0);
				}else{
					if (camera != null) {
						camera.disconnect();
					}
					camera = null;
					dialog.cancel();
					Toast.makeText(AddDeviceActivity.this,"Change Password failed", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	/**
	 * Checks, in order, a non-empty name, a non-empty UID, a UID of exactly 20 characters, a
	 * non-empty password, and that no camera in app.CameraList has the same UID, ignoring case.
	 * The first failing check shows an alert and stops. A 19-character UID, for example, gets the
	 * character-count alert. If all pass, the camera is stored under account "admin" on channel 0.
	 */
	private void addCaream(String UID,String name,String passwd){
		
		int camera_channel = 0;
    	int video_quality  = 0;
		if(name.length()==0)
		{
			Utils.showAlert (AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
		}
		else if(UID.length()==0)
		{
			Utils.showAlert (AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
		}
		else if(UID.length()!=20)
		{
			Utils.showAlert (AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
		}
		else if(passwd.length() != 0)			
		{
			boolean isDup = false;
			IVTCameraApp app = (IVTCameraApp)getApplication();
			for(MyCamera myCamera:app.CameraList)
			{
				if(UID.equalsIgnoreCase(myCamera.getUID()))
				{
					isDup = true;
					break;
				}
			}			
			if(isDup)
			{
				Utils.showAlert (AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				return;
			}
			DatabaseManager mgr = new DatabaseManager(this);
			// A return of -1 counts as failure. In that case nothing is shown and the screen stays
			// open.
			long db_id = mgr.addDevice(name, UID, "", "", "admin", passwd, 3, camera_channel);
			if(db_id != -1)
			{
				Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
				Intent intReturnCameraList = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("db_id", db_id);
				bundle.putString("dev_nickname", name);
				bundle.putString("dev_uid", UID);
				bundle.putString("dev_name", "");
				// The password travels under view_pwd, and dev_pwd stays empty.
				bundle.putString("dev_pwd", "");
				bundle.putString("view_acc", "admin");
				bundle.putString("view_pwd", passwd);
				bundle.putInt("video_quality", video_quality);
				bundle.putInt("camera_channel", camera_channel);
				intReturnCameraList.putExtras(bundle);
				intReturnCameraList.setAction("add_device_broadcast");
				// setPackage limits delivery of "add_device_broadcast" to receivers in this app.
				intReturnCameraList.setPackage(getPackageName());
				// finish only schedules the close, so the broadcast and transition below still
				// run.
				AddDeviceActivity.this.finish();
				AddDeviceActivity.this.sendBroadcast(intReturnCameraList);
				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}else{
			Utils.showAlert (AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
		}
	}

	
	@Override
	public void receiveSessionInfo(com.tutk.IOTC.Camera camera, int resultCode) {
		// The result code becomes the message code that the handler's cases 2 to 8 match.
		if (this.camera == camera) {
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(com.tutk.IOTC.Camera camera,
			int avChannel, int resultCode) {
		// The channel number is ignored. Channel reports use the same codes as session reports.
		if (this.camera == camera) {
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			handler.sendMessage(msg);
		}
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogIn, int which) {		
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				if (newPwLayout != null && conPwLayout != null) {
					newPwLayout.setVisibility(View.VISIBLE);
					conPwLayout.setVisibility(View.VISIBLE);
				}
				// From now on, a save press takes the password-change branch instead of connecting
				// again, until a pause drops the camera.
				isEditNewPw = true;
			    break;
			}
		}
	};
		
		


	@Override
	public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Every IO-control message is forwarded with its type as the code and its payload under
		// "data", which the set-password case reads.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		// Disconnects only when both the session and channel 0 are up, and then drops the camera
		// as the failure codes do. The next save press connects afresh.
		if (camera != null) {
			if(camera.isSessionConnected() && camera.isChannelConnected(0))
			{
				camera.disconnect();
				camera = null;
				isEditNewPw = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A camera that was still connecting when the screen closed is released here.
		if (camera != null) {
			// Unregistering first stops further reports to the closing screen.
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
	}
}
