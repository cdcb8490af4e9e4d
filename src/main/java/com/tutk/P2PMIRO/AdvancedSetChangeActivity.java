/*
 * Lets the user change one setting of the selected camera, picked by the integer "from" extra:
 * nickname and password (0), list-based camera settings sent as IO control requests (1, 2, 3, 5,
 * 7), event notification saved only to the database (6), and joining a Wi-Fi network (4). onCreate
 * reads the mode, finds the views, then showView fills the list with the matching entries and
 * highlights the row given by the "defaultValue" extra. A row tap records its position in
 * newValue; in Wi-Fi mode it also opens a join dialog that sends the request itself. The right
 * button's listener sends any changed value, hands the result to the caller through setResult and
 * finishes. The camera listener is registered in onCreate and removed in onDestroy, but every
 * callback is empty, so no camera reply is ever read.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**  摄像机高级设置修改页面
 * 
 */
public class AdvancedSetChangeActivity extends Activity implements IRegisterIOTCListener{
    
    private TextView title;//标题
    private Button left;//左边的返回按钮
    private Button right;//右边的保存按钮
    
    private ListView listView;//list控件
    private EditText nikeNameText;//设备名字编辑框
    private EditText oldPwText;//旧密码编辑框
    private EditText newPwText;//新密码编辑框
    private EditText confirmNewPwText;//确认新密码编辑框
    
    private LinearLayout changePassWord;//修改密码的布局

    /**
     * Overwritten in onCreate from the "from" extra; a missing extra gives 0, which opens the
     * nickname and password form.
     */
    private int flag =-1;//进行标识
    private int defaultValue = -1;//默认选择的值
    /**
     * List position last tapped, or defaultValue if no row has been tapped.
     */
    private int newValue = -1;//新的选择的值
    /**
     * Set by the Wi-Fi dialog's OK and never cleared, so once any network is joined it stays true
     * for the rest of this page.
     */
    private boolean isResetWifi=false;//是否重新设置Wifi
    /**
     * List position of the network last joined from the dialog.
     */
    private int joinedValue = -1;
    
    
    private IVTCameraApp app;//应用对象
    private AdvanceSetAdapter adapter;//高级设置适配器
    private Bundle bundle;//bundle
    private Intent data;//intent
    private DatabaseManager manager;//数据库管理
    
    /**
     * wifiArray, wifiModes, wifiEnctypes and wifiSignals are parallel arrays indexed by list
     * position, filled only in mode 4.
     */
    private String[] wifiArray;//Wifi数组
    private byte[] wifiModes;//Wifi模式
    private byte[] wifiEnctypes;//Wifi加密类型
    private byte[] wifiSignals;//Wifi信号
    private String wifiPw;//Wifi密码

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.advanced_set_change_layout);
        
        app = (IVTCameraApp)getApplication();
        
        //取得intent传递过来的标识
        flag=getIntent().getIntExtra("from", 0);
        
        //初始化控件
        initView();

        //如果flag等于4
        if (flag == 4) {
        	// Read before showView, which builds the Wi-Fi list from wifiArray; initView has
        	// already run but does not touch these arrays.
        	wifiArray = getIntent().getStringArrayExtra("wifiArray");
        	wifiModes = getIntent().getByteArrayExtra("modes");
        	wifiEnctypes = getIntent().getByteArrayExtra("enctypes");
        	wifiSignals = getIntent().getByteArrayExtra("signals");
        }
        
        if(flag == 0){
        	right.setVisibility(View.VISIBLE);
        }
        
        //取得默认值
        defaultValue = getIntent().getIntExtra("defaultValue", -1);
        // Starting newValue at defaultValue means saving sends nothing to the camera until a
        // different row is tapped; with no "defaultValue" extra both are -1, and -1 is what gets
        // returned as "position".
        newValue = defaultValue;
        
        showView();
        
        // Paired with the unregister in onDestroy.
        app.selectedCamera.registerIOTCListener(this);
    }
    
    /**
     * Save or Join handler: works by mode, sends the request only when the choice differs from the
     * starting value, sets the result, then finishes, except where case 0 returns early.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            
			switch (flag) {
			case 0:
				
				//昵称
				String nikeName=nikeNameText.getText().toString();
				//旧密码
				String oldPwd=oldPwText.getText().toString();
				//新密码
				String newPwd=newPwText.getText().toString();
				//确认新密码
				String confirmPwd=confirmNewPwText.getText().toString();
				
				// Each failed check shows a toast and returns before finish(), so the page stays
				// open for the user to correct the fields.
				if(TextUtils.isEmpty(nikeName)){
	        		Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_camera_name_not_empty).toString(), Toast.LENGTH_SHORT).show();
	        		return;
	        	}
				
				//如果有一个为0
				if(oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0){
					Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The old password must equal the stored View_Password, and the confirmation the
				// new password, letter case included.
				if (!oldPwd.equals(app.selectedDevice.View_Password)) {
					Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!newPwd.equals(confirmPwd)) {
					Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				app.selectedCamera.setPassword(confirmPwd);

				if (app.selectedCamera != null)
					app.selectedCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));

				app.selectedDevice.NickName=nikeName;
				app.selectedDevice.View_Password=confirmPwd;
				
				// The database row gets newPwd while the camera and in-memory device get
				// confirmPwd; the equality check above makes them the same string.
				manager=new DatabaseManager(AdvancedSetChangeActivity.this);
				
				manager.updateDeviceInfoByDBID(app.selectedDevice.DBID, app.selectedDevice.UID,
						nikeName,"","",app.selectedDevice.View_Account,newPwd,app.selectedDevice.EventNotification,app.selectedDevice.ChannelIndex,0,"",0);

				// The caller reads the new name and password back from the "nikeName" and "newPw"
				// extras.
				data= new Intent();
				bundle= new Bundle();
				bundle.putCharSequence("nikeName", nikeName);
				bundle.putCharSequence("newPw", newPwd);
				data.putExtras(bundle); 
				
				setResult(RESULT_OK, data);
				// Shown right after sending, without waiting for the camera's answer, since
				// receiveIOCtrlData does nothing.
				Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
				
				break;
			case 1:
				
				//选择的值和默认的值不一样
				if(newValue != defaultValue){
					
					// The camera's stream quality values start one above the list position, so a
					// changed selection is sent shifted up: tapping row 2 sends 3. The result
					// below gives back the row itself.
					// 选择的值发送给摄像机
					app.selectedCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex,
									(byte) (newValue + 1)));
					
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				break;
			case 2:
				
				
				if(newValue != defaultValue){
					
					// Video flip is sent as the row position itself, with no shift.
					app.selectedCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(app.selectedDevice.ChannelIndex,
									(byte) newValue));
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				break;
			case 3:
				
				
				
				
				if(newValue != defaultValue){
					// Environment mode is also sent as the row position unchanged.
					app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq
									.parseContent(
											app.selectedDevice.ChannelIndex,
											(byte) newValue));
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				break;
			case 4:
				
					// A result is set only if another network was joined with its dialog's OK. A
					// network tapped later and cancelled does not count. Otherwise finish() runs
					// with no result set, which Android reports to the caller as RESULT_CANCELED.
					if (joinedValue != defaultValue && isResetWifi) {
						data = new Intent();
						bundle = new Bundle();

						bundle.putInt("position", joinedValue);

						data.putExtras(bundle);
						setResult(RESULT_OK, data);
					}
				break;
			case 5:
				
				if(newValue != defaultValue){

					//灵敏度：关/低/中/高 分别对应 0/25/50/75
					int sensitivity=0;
					// Rows 0 to 3 map to 0, 25, 50 and 75; for example row 2 sends 50. Any other
					// position leaves sensitivity at 0.
					if(newValue == 0){
						sensitivity = 0;
					} else if (newValue == 1) {
						sensitivity = 25;
					} else if (newValue == 2) {
						sensitivity = 50;
					} else if (newValue == 3) {
						sensitivity = 75;
					}
					
					app.selectedCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(app.selectedDevice.ChannelIndex,
									 sensitivity));
					
					
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				break;
			case 6:
				
				
				if(newValue != defaultValue){
					
					// Event notification is kept only in the device object and database; no
					// request goes to the camera.
					app.selectedDevice.EventNotification=newValue;
					
					manager=new DatabaseManager(AdvancedSetChangeActivity.this);
					
					// The device's existing View_Account is kept, as in case 0.
					manager.updateDeviceInfoByDBID(app.selectedDevice.DBID, app.selectedDevice.UID,
							app.selectedDevice.NickName,"","",app.selectedDevice.View_Account,app.selectedDevice.View_Password,app.selectedDevice.EventNotification,app.selectedDevice.ChannelIndex,0,"",0);
				
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				break;
			case 7:
				
				if(newValue != defaultValue){
					
					// Rows 0 to 3 send the same number as mode; any other position sends 0.
					int mode = 0;
					
					if(newValue == 0){
						mode = 0;
					} else if (newValue == 1) {
						mode = 1;
					} else if (newValue == 2) {
						mode = 2;
					} else if (newValue == 3) {
						mode = 3;
					}
					
					app.selectedCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(app.selectedDevice.ChannelIndex,
									 mode));
					
					
				}
				
				data= new Intent();
				bundle= new Bundle();
				
				bundle.putInt("position", newValue);
				
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				System.out.println("ssssssssssssssssss");
				System.out.println(newValue);
				break;

			default:
				break;
			}
			
			// Reached by every mode, including 4 with no result set and unknown modes that only
			// fall through the default branch.
			finish();
		}
	};
	
	/**  初始化控件
	 * 
	 */
	private void initView(){
		
		//标题
        title=(TextView)findViewById(R.id.bm_title_text);
        
        //左边的返回按钮
        left=(Button)findViewById(R.id.bm_left_bt);
        left.setVisibility(View.VISIBLE);
        left.setText(R.string.bm_back_text);
        
        //右边的保存按钮
        right=(Button)findViewById(R.id.bm_right_bt);
        right.setVisibility(View.VISIBLE);
        if (flag == 4) {
        	right.setText(R.string.join);
		} else {
			right.setText(R.string.save);
		}
        
        //nikeName
        nikeNameText=(EditText)findViewById(R.id.camera_name);
        //旧密码
        oldPwText=(EditText)findViewById(R.id.edtOldPassword);
        //新密码
        newPwText=(EditText)findViewById(R.id.edtNewPassword);
        //确认新密码
        confirmNewPwText=(EditText)findViewById(R.id.edtConfirmPassword);
        
        changePassWord=(LinearLayout)findViewById(R.id.bm_change_password);
        
        //list控件
        listView=(ListView)findViewById(R.id.bm_list);
		
        //返回的事件，finish掉即可
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //确定的事件
        right.setOnClickListener(listener);
        
        //对listView添加事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,final int position, long id) {
            	
                // The tap is recorded and highlighted even in Wi-Fi mode when the dialog is later
                // cancelled; the Wi-Fi result depends on joinedValue instead.
                newValue = position;
                
                adapter.setItem(newValue);

                if (flag == 4) {
                	// Reset on every tap so one dialog's WEP choices do not carry into the next;
                	// untouched groups are sent as 0 (open, hexadecimal, short) and defKey stays 0
                	// unless a key is picked.
                	authType = 0;
                	defKey = 0;
                	keyFormat = 0;
                	keyBits = 0;
                	
                	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AdvancedSetChangeActivity.this,R.style.HoloAlertDialog));
                	final AlertDialog dlg = builder.create();
			    	
                	dlg.setTitle(getText(R.string.dialog_ManagWiFiNetworks));
                	dlg.setIcon(android.R.drawable.ic_menu_more);
			    	
                	LayoutInflater inflater = dlg.getLayoutInflater();

					View view = inflater.inflate(R.layout.manage_device_wifi, null);
					
					dlg.setView(view);
					
					final TextView spinWiFiSSID = (TextView) view.findViewById(R.id.spinWiFiSSID);
					final TextView txtWiFiSignal = (TextView) view.findViewById(R.id.txtWiFiSignal);
					final TextView txtWiFiSecurity = (TextView) view.findViewById(R.id.txtWiFiSecurity);
					final EditText edtWiFiPassword = (EditText) view.findViewById(R.id.edtWiFiPassword);

					final RadioGroup keyRadio = (RadioGroup) view.findViewById(R.id.keyRadio);
					final RadioGroup autheticationRadio = (RadioGroup) view.findViewById(R.id.autheticationRadio);
					final RadioGroup keyFormatRadio = (RadioGroup) view.findViewById(R.id.keyFormatRadio);
					final RadioGroup bitRadio = (RadioGroup) view.findViewById(R.id.bitRadio);
					
					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chbShowHiddenPassword);
					final Button btnOK = (Button) view.findViewById(R.id.btnOK);
					final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
					// position indexes all four Wi-Fi arrays, so each must have at least as many
					// entries as wifiArray.
					spinWiFiSSID.setText(wifiArray[position]);
					txtWiFiSecurity.setText(getWifiSecurity(wifiEnctypes[position]));
		
					// The signal byte is shown as a percentage, e.g. 72 becomes "72%".
					txtWiFiSignal.setText(wifiSignals[position] + "%");
					
					float scale = getResources().getDisplayMetrics().density;

					// Adds 5 density-independent pixels to the left padding; at a density of 2.0
					// that is 10 pixels.
					checkBox.setPadding(checkBox.getPaddingLeft() + (int)(5.0f * scale), 
							checkBox.getPaddingTop(), checkBox.getPaddingRight(), 
							checkBox.getPaddingBottom());
		
					// The key, authentication, format and bit-length groups are shown only when
					// the encryption type maps to "WEP", i.e. type 2.
					if (getWifiSecurity(wifiEnctypes[position]).equalsIgnoreCase("WEP")) {
						keyRadio.setVisibility(View.VISIBLE);
						autheticationRadio.setVisibility(View.VISIBLE);
						keyFormatRadio.setVisibility(View.VISIBLE);
						bitRadio.setVisibility(View.VISIBLE);
					}
					// Maps the four key buttons to defKey 1 to 4.
					keyRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							
							switch (checkedId) {
							case R.id.keyOne:
								defKey = 1;
								break;
								
							case R.id.keyTwo:
								defKey = 2;
								break;
							
							case R.id.keyThree:
								defKey = 3;
								break;
							
							case R.id.keyFour:
								defKey = 4;
								break;

							default:
								break;
							}
						}
					});
					// Shared key gives authType 1, open system gives 0.
					autheticationRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch (checkedId) {
							case R.id.shareSysterm:
								authType = 1;
								break;

							case R.id.openSysterm:
								authType = 0;
								break;
							default:
								break;
							}
						}
					});
					// Hexadecimal gives keyFormat 0, ASCII gives 1.
					keyFormatRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch (checkedId) {
							case R.id.keyFormatHexadecimal:
								keyFormat = 0;
								break;
								
							case R.id.keyFormatASCII:
								keyFormat = 1;
								break;
								
							default:
								break;
							}
						}
					});
					// Short key gives keyBits 0, long key gives 1.
					bitRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch (checkedId) {
							case R.id.shortBit:
								keyBits = 0;
								break;

							case R.id.longBit:
								keyBits = 1;
								break;
							default:
								break;
							}
						}
					});
					// Checked shows the Wi-Fi password as plain text; unchecked masks it again.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (!isChecked) {
								edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
							} else {
								edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							}
						}
					});

					btnOK.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The SSID and password are sent as bytes in the platform default
							// charset, together with the network's mode and encryption type from
							// the same position.
							wifiPw = edtWiFiPassword.getText().toString();
							
							if (app.selectedCamera != null)
								app.selectedCamera.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifiArray[position].getBytes(), wifiPw.getBytes(), 
												wifiModes[position], wifiEnctypes[position], 
												authType, defKey, 
												keyFormat, keyBits));
							// These two values are what case 4 of the save handler checks before
							// returning a result.
							isResetWifi = true;
							joinedValue = position;
							dlg.dismiss();
						}
					});
					
					// Cancel only closes the dialog; isResetWifi and joinedValue keep any earlier
					// join.
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {dlg.dismiss();}
					});
					dlg.show();
				} 
            }
        });
	}
	
	/**  显示页面
	 * 
	 */
	private void showView(){
		
		// Mode 0 shows the password form and fills the name field with the current nickname.
		if(flag == 0){
    		changePassWord.setVisibility(View.VISIBLE);
    		title.setText(R.string.txtModifySecurityCode);
    		
    		
    		nikeNameText.setText(app.selectedDevice.NickName);

    	}
		
		// The checks run in order, so when a later block matches the same mode, its adapter and
		// title replace the earlier ones; for mode 6 the list ends up as event_notification with
		// its title.
		if(flag == 1){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.video_quality),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtVideoQuality);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 2){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.video_flip),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtVideoFlip);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 3){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.environment_mode),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtEnvironment);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 4){
			adapter= new AdvanceSetAdapter(AdvancedSetChangeActivity.this, wifiArray, 0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtWiFiSetting);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 5){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.motion_detection),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtMotionDetectionSetting);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 6){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.video_quality),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtVideoQuality);
    		adapter.setItem(defaultValue);
    	}
		
		// Each block passes defaultValue to setItem so the current setting is highlighted on
		// entry.
		if(flag == 2){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.video_flip),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtVideoFlip);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 3){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.environment_mode),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtEnvironment);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 4){
			adapter= new AdvanceSetAdapter(AdvancedSetChangeActivity.this, wifiArray, 0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtWiFiSetting);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 5){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.motion_detection),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtMotionDetectionSetting);
    		adapter.setItem(defaultValue);
    	}
		
		// Final setup for mode 6; it replaces the video_quality list set a few blocks above.
		if(flag == 6){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.event_notification),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.txtEventNotification);
    		adapter.setItem(defaultValue);
    	}
		
		if(flag == 7){
    		adapter = new AdvanceSetAdapter(AdvancedSetChangeActivity.this,
    				getResources().getStringArray(R.array.recording_mode),0);
    		listView.setAdapter(adapter);
    		title.setText(R.string.textRecordingSetMode);
    		adapter.setItem(defaultValue);
    	}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate so the camera holds no reference to a destroyed
		// page.
		app.selectedCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Leaves without setting a result, like the left button, so the caller sees
		// RESULT_CANCELED.
		super.onBackPressed();
		
		finish();
	}
	
	/**
	 * The listener callbacks are all empty; the page only sends requests and never reacts to the
	 * camera.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) { }

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) { }
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { }
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) { }
	
	/**
	 * WEP options collected by the Wi-Fi dialog's radio groups and sent by its OK button; reset to
	 * 0 on each list tap.
	 */
	byte authType = 0;
	byte defKey = 0;
	byte keyFormat = 0;
	byte keyBits = 0;
	
	/**
	 * Turns a Wi-Fi encryption code 0 to 6 into a label, and anything else into "Unknown"; the
	 * label also decides whether the WEP option groups are shown.
	 */
	private String getWifiSecurity(int enctype) {
		String result = "Unknown";
		
		if (enctype == 0)
			result = "Invalid";
		else if (enctype == 1)
			result = "None";
		else if (enctype == 2)
			result = "WEP";
		else if (enctype == 3)
			result = "WPA TKIP";
		else if (enctype == 4)
			result = "WPA AES";
		else if (enctype == 5)
			result = "WPA2 TKIP";
		else if (enctype == 6)
			result = "WPA2 AES";
		
		return result;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) { }

}
