/*
 * Shows live video from the app's selected camera and lets the user control it: pan arrows,
 * snapshots, recording, stream resolution, quality and flip mode, listen/talk audio and stream
 * channel. The activity registers itself as the camera's IOTC listener. Its callbacks pack their
 * values into Messages for handler, which reconnects after a lost connection or a stream change
 * and reports when a snapshot has been scanned. Methods share state through app.selectedCamera and
 * app.selectedDevice (UID, credentials, ChannelIndex), the current Monitor view and the two audio
 * flags. The orientation picks the layout, and each setup method swaps in a new Monitor and
 * attaches it. onPause/onResume and quit stop and restart video and audio on the current channel.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements IRegisterIOTCListener so the selected camera can deliver frames, frame statistics,
 * session and channel results and IOCtrl replies to this screen.
 */
public class LiveViewActivity extends Activity implements IRegisterIOTCListener
{

	/**
	 * Codes posted to handler. They share msg.what with camera result codes and IOCtrl types, so a
	 * new code must not equal a value the switch already acts on, such as 6, 801 or 881.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99; 
	private static final int STS_SNAPSHOT_SCANED = 98; 
	/**
	 * Checked in onActivityResult. It may equal STS_CHANGE_CHANNEL_STREAMINFO because request
	 * codes and message codes are separate number spaces.
	 */
	private static final int REQUEST_CODE_ALBUM = 99; 
	
    /**
     * Striped background drawables; the two setup methods give them REPEAT tiling only on API
     * levels below Ice Cream Sandwich.
     */
    private BitmapDrawable bg;
    private BitmapDrawable bgSplit;

	private ImageView snapshot;
	private ImageView photograph;
	private ImageView recordvideo;
	private ImageView recordfile;
	private ImageView resolution;
	private ImageView videoquality;
	private ImageView lookmode;
	private ImageView left,right,up,down;
	private ImageView audioBt;
    private ImageView videoBt;
    private ImageView viewav;
    /**
     * Left control bar of the landscape layout, toggled by showBottomBar; it stays null until a
     * landscape layout has been set up.
     */
    private LinearLayout view;
	private TextView timeView;
	private IVTCameraApp app;
	private TextView title;
	private Button rightBt;
    private View buttomView;
	/**
	 * Video view of the current layout. Every layout change replaces it, so the old instance has
	 * to be detached from the camera first.
	 */
	private Monitor monitor = null;
	/**
	 * Current audio mode of this screen; changeAudio and the radio listener keep at most one of
	 * the two true. onResume and changeChannel restart whichever is set, and quit stores it as
	 * LastAudioMode.
	 */
	private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private int musicStutas = -1;

    /**
     * Size of the last frame delivered for the selected camera and channel, updated by
     * receiveFrameData.
     */
    private int mVideoWidth;
    private int mVideoHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before the setup methods below call setContentView, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		app = (IVTCameraApp)getApplication();
		bg = (BitmapDrawable)this.getResources().getDrawable(R.drawable.bg_striped);
		bgSplit = (BitmapDrawable)this.getResources().getDrawable(R.drawable.bg_striped_split_img);
        //init display layout
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getOrientation();
        // rotated by 90 or 270 degrees means landscape
        if(rotation != 0 && rotation != 2)
        {
        	setupViewInLandscapeLayout();
        }
        else
        {
        	setupViewInPortraitLayout();
        }

		// Connects only when no session is up yet; an already connected session is reused and just
		// gains this activity as a listener.
		if(app.selectedCamera != null)
		{
			// Registered before connect so that callbacks raised by the connect and start calls
			// below can reach this activity.
			app.selectedCamera.registerIOTCListener(this);
			if(!app.selectedCamera.isSessionConnected())
			{
				app.selectedCamera.connect(app.selectedDevice.UID);
				// start opens AV channel 0 with the device's view account and password, and the
				// three IOCtrl requests go out on that channel.
				app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
				// request supported streams, audio output format and device time
				app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq.parseContent());
			}
		}

        LayoutInflater inflater = LayoutInflater.from(this);
        final View audioView = inflater.inflate(R.layout.two_way_audio, null);

        RadioGroup radioAudio = (RadioGroup) audioView.findViewById(R.id.radioAudio);
        // Switches between speaker and microphone only while the channel is connected. It stops
        // the other direction first, so listening and speaking do not run together.
        radioAudio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {         
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               if (checkedId == audioView.findViewById(R.id.radioSpeaker).getId()){
                   if(app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex)){
                       app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
                       app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
                       mIsListening = true;
                       mIsSpeaking = false;
                   }
               }else if (checkedId == audioView.findViewById(R.id.radioMicrophone).getId()){
                   if(app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex)){
                       app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
                       app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
                       mIsListening = false;
                       mIsSpeaking = true;
                   }
               }
            }
        });

	}

	/**
	 * Looks up the portrait layout's views, shows the device nickname as the title and routes
	 * every button to the shared listener. Only setupViewInPortraitLayout calls this, so in
	 * landscape these fields keep the views of the last portrait layout, or null if there was
	 * none.
	 */
	private void initView()
	{
		title = (TextView)findViewById(R.id.bm_title_text);
		timeView = (TextView)findViewById(R.id.bm_time_text);
		rightBt = (Button)findViewById(R.id.bm_right_bt);
		
		snapshot = (ImageView)findViewById(R.id.snapshot);
		photograph = (ImageView)findViewById(R.id.photograph);
		recordvideo = (ImageView)findViewById(R.id.recordvideo);
		recordfile = (ImageView)findViewById(R.id.recordfile);
		resolution = (ImageView)findViewById(R.id.resolution);
		videoquality = (ImageView)findViewById(R.id.videoquality);
		lookmode = (ImageView)findViewById(R.id.lookmode);
		audioBt = (ImageView)findViewById(R.id.bm_audio);
        videoBt = (ImageView)findViewById(R.id.bm_talk);

		monitor = (Monitor)findViewById(R.id.monitor);
		viewav = (ImageView)findViewById(R.id.camera_av);
		left = (ImageView)findViewById(R.id.left);
    	right = (ImageView)findViewById(R.id.right);
    	up = (ImageView)findViewById(R.id.up);
    	down = (ImageView)findViewById(R.id.down);
		
        title.setText(String.valueOf(app.selectedDevice.NickName));
        
		rightBt.setOnClickListener(listener);
		snapshot.setOnClickListener(listener);
		photograph.setOnClickListener(listener);
		recordvideo.setOnClickListener(listener);
		recordfile.setOnClickListener(listener);
        audioBt.setOnClickListener(listener);
        videoBt.setOnClickListener(listener);
        viewav.setOnClickListener(listener);
        resolution.setOnClickListener(listener);
        videoquality.setOnClickListener(listener);
        lookmode.setOnClickListener(listener);
        left.setOnClickListener(listener);
    	right.setOnClickListener(listener);
    	up.setOnClickListener(listener);
    	down.setOnClickListener(listener);
	}


	//get the ContextMenu id
	private final int LOOKMODE_MENU_ID = 1;
	/**
	 * The menus are created on first use and then reused; each init method clears and refills the
	 * items before showing.
	 */
	private IconContextMenu iconLookModeMenu = null;
	private final int RESOLUTION_MENU_ID = 2;
	private IconContextMenu iconResolutionMenu = null;
	private final int VIDEOQUALITY_MENU_ID = 3;
	private IconContextMenu iconVideoQualityMenu = null;  

	@Override
	protected void onPause() {
		// Stops audio and video on the current channel but leaves mIsListening and mIsSpeaking
		// unchanged, so onResume can restart the same audio mode.
		super.onPause();
		if(app.selectedCamera != null){
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
		}
		if(monitor != null)
			monitor.deattachCamera();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// The CH button is shown only when multi-stream is supported and at least two streams
		// exist. A screen first laid out in landscape has no CH button.
		if(rightBt != null && app.selectedCamera != null && app.selectedCamera.getMultiStreamSupported(0) && app.selectedCamera.getSupportedStream().length > 1)
		{
			rightBt.setVisibility(View.VISIBLE);
			rightBt.setText("CH");
		}
		
		// Pairs with the detach in onPause, and in viewSnapshots and recordfile, which detach
		// before opening another screen.
		if(monitor != null)
			monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
		if(app.selectedCamera != null)
		{
			app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, true);
			// Restores the audio mode that onPause stopped, on the channel that is current now.
			if(mIsListening)
	            app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
	        if(mIsSpeaking)
	            app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
		}
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Frames from another camera or another channel are ignored.
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex)
        {
            if(bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight)
            {
                mVideoWidth = bmp.getWidth();
                mVideoHeight = bmp.getHeight();
            }
        }
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) 
	{
		// Posts only the channel number under STS_CHANGE_CHANNEL_STREAMINFO; the bit rate, frame
		// rate and counts are not forwarded to handler.
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex)
		{
			// Callbacks touch no views. They copy their values into a Message so handler acts on
			// the thread it was created on, the activity's main thread.
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) 
	{
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			// The result code itself becomes msg.what, so a channel result of 6 reaches the
			// reconnect case in handler.
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
        }
		
		// A result code of 2 also posts an empty message with what 0, for any channel of the
		// selected camera.
		if(app.selectedCamera == camera && resultCode == 2)
		{
			handler.sendEmptyMessage(0);
		}
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) 
	{
		if(app.selectedCamera == camera)
        {
			// Session results carry no channel, so the bundle is empty and data in handler reads
			// as null.
			Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;        
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) 
	{
		if(app.selectedCamera == camera)
        {
			// The reply's IOCtrl type becomes msg.what, so handler's GET_TIME case matches the
			// same type constant that onCreate sent. The payload travels in the bundle as "data".
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
        }
		
	}

	@SuppressWarnings("deprecation")
	private void setupViewInPortraitLayout()
	{
		// Keeps the screen on and fullscreen for the whole time the layout is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.live_view_portrait_layout);

		// The old layout's monitor must be detached before initView or the lines below replace
		// the field. After the replacement no reference to it is left to detach.
		if(monitor != null)
			monitor.deattachCamera();
		// initView rebinds all portrait controls. The monitor is then looked up again, limited to
		// 3x zoom and attached to the current channel.
		initView();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		
        monitor = (Monitor) findViewById(R.id.monitor);
        monitor.setMaxZoom(3.0f);
        monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
	}


	@SuppressWarnings("deprecation")
	private void setupViewInLandscapeLayout()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.live_view_landscape);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		
		if(monitor != null)
			monitor.deattachCamera();
        monitor = (Monitor) findViewById(R.id.monitor);
        monitor.setMaxZoom(3.0f);
        monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
        // Lets taps on the video toggle the left control bar through showBottomBar.
        monitor.setOnShowBottomBar(showBottomBar);
        view = (LinearLayout)findViewById(R.id.layout_left);
        
        
    	left = (ImageView)findViewById(R.id.left);
    	right = (ImageView)findViewById(R.id.right);
    	up = (ImageView)findViewById(R.id.up);
    	down = (ImageView)findViewById(R.id.down);

    	left.setOnClickListener(listener);
    	right.setOnClickListener(listener);
    	up.setOnClickListener(listener);
    	down.setOnClickListener(listener);
	}

	/**
	 * Concatenates without adding separators, so filePath must begin and end with '/'. For
	 * "/Snapshot/" and UID X the result is <external storage>/Snapshot/X.
	 */
	private File GetFileFold(String filePath, String uid)
	{
		File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filePath + uid);
		return destDir;
	}
	
	/**
	 * Opens the gallery for this device's snapshot folder, or shows a toast when the folder is
	 * empty or missing; File.list returns null for a missing folder. The monitor is detached
	 * first, and onResume or onActivityResult attaches it again.
	 */
	private void viewSnapshots()
	{
		if(monitor != null)
			monitor.deattachCamera();
		
		File destDir = GetFileFold("/Snapshot/",app.selectedDevice.UID);
		
		String[] files = destDir.list();
		if(files != null && files.length > 0)
		{
          //刷新图片资源到相册
          String savePath = destDir.getAbsolutePath() + "/" + files[files.length-1];
          MediaScannerConnection.scanFile(this,
                  new String[] { savePath },
                  new String[] { "image/*" },
                  new MediaScannerConnection.OnScanCompletedListener() {
                      public void onScanCompleted(String path, Uri uri)
                      {
                      }
                  });
		    // The UID and the absolute folder path are passed as extras; the gallery reads the
		    // folder itself.
		    Intent intent = new Intent(this, GridViewGalleryActivity1.class);
		    intent.putExtra("snap", app.selectedDevice.UID);
		    intent.putExtra("images_path", destDir.getAbsolutePath());
	        startActivity(intent);
		}
		else
		{
			String msg = getText(R.string.tips_no_snapshot_found).toString();
			Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves a JPEG of the current frame as <external storage>/Snapshot/<UID>/IMG_<time>.jpg. It
	 * does nothing when there is no camera or the channel is not connected, and shows a toast when
	 * storage is not mounted or the capture or write fails.
	 */
	private void photograph()
	{
		if(	app.selectedCamera != null && app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex))
		{
			if(isSDCardValid() == false)
			{
				Toast.makeText(LiveViewActivity.this,	getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
			}
			else
			{	
				//Create the file
				File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
				File thumbnailDir = new File(rootDir.getAbsolutePath() + "/" +app.selectedDevice.UID);
				// mkdir creates a single level, so the root must exist before the per-device
				// folder. A failure is swallowed here and shows up later as a failed save.
				if(rootDir.exists() == false)
				{
					try
					{
						rootDir.mkdir();
					}
					catch(SecurityException e)
					{
					}
				}
				if(thumbnailDir.exists() == false)
				{
					try
					{
						thumbnailDir.mkdir();
					}
					catch(SecurityException e)
					{
					}
				}
				
				String filePath = thumbnailDir.getAbsoluteFile() + "/" + getFileNameWithTime("IMG_", ".jpg"); 
	
				Bitmap screenShot = null;
				if(app.selectedCamera != null)
				{
					// Snapshot can yield null; the null check below turns that into the failure
					// toast instead of writing a file.
					screenShot = app.selectedCamera.Snapshot(app.selectedDevice.ChannelIndex);
				}
				// saveImage runs only for a non-null bitmap because && short-circuits.
				if(screenShot != null && saveImage(filePath,screenShot))
				{
					//刷新图片资源到相册
                    MediaScannerConnection.scanFile(this,
                            new String[] { filePath },
                            new String[] { "image/*" },
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                    Message msg = handler.obtainMessage();
                                    msg.what = STS_SNAPSHOT_SCANED;        
                                    handler.sendMessage(msg);
                                }
                            });
					
				}
				else
				{
					Toast.makeText(LiveViewActivity.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Stops video on channel 0 and asks the device to set the current channel's stream to value (2
	 * or 4 from initResolutionMenu). Video stays off until something restarts it, such as
	 * handler's reconnect cases or onResume.
	 */
	private void resolution(int value){
		app.selectedCamera.stopShow(0);
		app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex,(byte)value));
	}

	/**
	 * Sends the same request as resolution; only the value differs (4, 7 or 1 from
	 * initVideoQualityMenu).
	 */
	private void setVideoQuality(int value){
		app.selectedCamera.stopShow(0);
		app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex,(byte)value));
	}
	
	/**
	 * Sends the flip mode (0 to 3 from initLookModeMenu) for the current channel without stopping
	 * video.
	 */
	private void lookmode(int value){
		app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(app.selectedDevice.ChannelIndex,(byte)value));
	}
	
	/**
	 * Toggles recording into <external storage>/VideoRecord/<UID>/. The camera is given the folder
	 * with a trailing '/' and chooses the file name itself. A false result from starting or
	 * stopping shows the record-failed toast.
	 */
	private void recordvideo()
	{
		if(app.selectedCamera == null || app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex) == false)
		{
			String msg = getText(R.string.connstus_unknown_device).toString();
			Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
		}
		else if(isSDCardValid() == false)
		{
			Toast.makeText(LiveViewActivity.this,	getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			//Create the file
			File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoRecord/");
			File thumbnailDir = new File(rootDir.getAbsolutePath() + "/" +app.selectedDevice.UID);
			if(rootDir.exists() == false)
			{
				try
				{
					rootDir.mkdir();
				}
				catch(SecurityException e)
				{
				}
			}
			if(thumbnailDir.exists() == false)
			{
				try
				{
					thumbnailDir.mkdir();
				}
				catch(SecurityException e)
				{
				}
			}
			
			String filePath = thumbnailDir.getAbsoluteFile() + "/";
	
			boolean isSuccess = false;
			if(app.selectedCamera != null)
			{
				isSuccess = Recording(filePath,true);
			}
			
			if(isSuccess == false)
			{
				Toast.makeText(LiveViewActivity.this, getText(R.string.tips_record_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Works like viewSnapshots for the VideoRecord folder, opening RecordFileListActivity with the
	 * folder in "record_path".
	 */
	private void recordfile()
	{
		if(monitor != null)
			monitor.deattachCamera();
		
		File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoRecord/" + app.selectedDevice.UID);	
		String[] files = destDir.list();
		if(files != null && files.length > 0)
		{
          //刷新图片资源到相册
          String path = destDir.getAbsolutePath() + "/" + files[files.length-1];
          MediaScannerConnection.scanFile(this,
                  new String[] { path },
                  new String[] { "image/*" },
                  new MediaScannerConnection.OnScanCompletedListener() {
                      public void onScanCompleted(String path, Uri uri)
                      {
                      }
                  });
		    Intent intent = new Intent(this, RecordFileListActivity.class);
		    intent.putExtra("snap", app.selectedDevice.UID);
		    intent.putExtra("record_path", destDir.getAbsolutePath());
	        startActivity(intent);
		}
		else
		{
			String msg = getText(R.string.tips_no_record_found).toString();
			Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts recording when none is running and stops it otherwise, returning the camera's result.
	 * The start or stop toast appears before the call, so it shows even when the call then fails.
	 */
	private boolean Recording(String filePath, boolean isAudio)
	{
		boolean isSuccess = false;
		if(app.selectedCamera != null )
        {
            if(app.selectedCamera.isRecord() == false)
            {
            	String msg = getText(R.string.tips_record_start).toString();
    			Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
                isSuccess = app.selectedCamera.startRecord(filePath,isAudio);
            }
            else
            {
            	Toast.makeText(LiveViewActivity.this, R.string.tips_record_stop, Toast.LENGTH_SHORT).show();
                isSuccess = app.selectedCamera.stopRecord();
            }
        }
		
		return isSuccess;
	}
	
    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount counts as not valid.
     */
    private static boolean isSDCardValid()
    {       
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Builds filestart + yyyyMMdd_HHmmss + fileend from local time, zero-padding fields below 10.
     * For example, month 3, day 5 and 9:07:04 give ...0305_090704. Calendar.MONTH counts from 0,
     * hence the +1. Two calls within the same second return the same name.
     */
    private static String getFileNameWithTime(String filestart, String fileend)
    { 
    	Calendar c = Calendar.getInstance();
    	int mYear = c.get(Calendar.YEAR); 
    	int mMonth = c.get(Calendar.MONTH) + 1; 
    	int mDay = c.get(Calendar.DATE); 
    	int mHour = c.get(Calendar.HOUR_OF_DAY); 
    	int mMinute = c.get(Calendar.MINUTE); 
    	int mSec = c.get(Calendar.SECOND); 
    	
    	@SuppressWarnings("unused")
        int mMilliSec = c.get(Calendar.MILLISECOND);
    	StringBuffer sb = new StringBuffer();
    	sb.append(filestart);
    	sb.append(mYear);
    	if(mMonth < 10)
    	{
    		sb.append('0');
    	}
    	sb.append(mMonth);
    	
    	if(mDay < 10)
    	{
    		sb.append('0');
    	}
    	sb.append(mDay);
    	sb.append('_');
    	
    	if(mHour < 10)
    	{
    		sb.append('0');
    	}
    	sb.append(mHour);
    	
    	if(mMinute < 10)
    	{
    		sb.append('0');
    	}
    	sb.append(mMinute);
    	
    	if(mSec < 10)
    	{
    		sb.append('0');
    	}
    	sb.append(mSec);
    	
    	sb.append(fileend);

    	return 	sb.toString();
    }
    
    /**
     * Writes the bitmap as JPEG at quality 90, truncating any file already at that path, then
     * registers it in MediaStore. Returns false for a null or empty path, or when opening,
     * compressing or closing throws; the stream is also closed on that path.
     */
    private boolean saveImage(String filePath, Bitmap screenShot)
   {
		boolean rst = false;
		if (filePath != null && filePath.length() > 0)
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(filePath, false);
				screenShot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
			catch (Exception e)
			{
				if(fos != null)
				{
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return rst;
			}
			//刷新图片资源到相册
			addImageGallery( new File(filePath) );
			rst = true;
		}
		return rst;
	}
	
    /**
     * Inserts a MediaStore row pointing at the file path with a JPEG MIME type; photograph also
     * runs the media scanner on the same file afterwards.
     */
    private void addImageGallery( File file )
    {
        ContentValues values = new ContentValues();
        values.put( MediaStore.Images.Media.DATA, file.getAbsolutePath() );
        values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
        getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
    }

	/**
	 * Built as a field, so it belongs to the thread that constructs the activity; every case may
	 * touch views and show toasts. data is null for messages without a payload, such as session
	 * and channel results.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			Bundle bd = msg.getData();
	        byte[] data = bd.getByteArray("data");

	        switch (msg.what) 
	        {
		        // connection lost: stop everything and reconnect
		        case 6:
		        {
                    if(app.selectedCamera != null)
                    {
                        app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
                        app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
                        app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
                        // Tears down in reverse order of setup (audio, video, AV channel,
                        // session), then connects afresh with the same UID and credentials and
                        // re-requests streams and audio format.
                        app.selectedCamera.stop(app.selectedDevice.ChannelIndex);
                        app.selectedCamera.disconnect();
                        app.selectedCamera.connect(app.selectedDevice.UID);
                        
                        app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
                        app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                        app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                        app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, true);
                    }
		        }
		        	break;
	            case STS_SNAPSHOT_SCANED:
	            {
	            	String text = getText(R.string.tips_snapshot_ok).toString();
	    			Toast.makeText(LiveViewActivity.this,text, Toast.LENGTH_SHORT).show();
	            }
	            break;
	            // resolution or video quality changed: reconnect to apply the new stream
	            case 801:
	            {
                    // Unlike case 6, audio and video are not stopped first, device info is also
                    // requested, and video restarts on channel 0 rather than on ChannelIndex.
                    app.selectedCamera.disconnect();
                    app.selectedCamera.connect(app.selectedDevice.UID);
                    app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
                    app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    app.selectedCamera.startShow(0, true);
	            }
	            break;
	            // video mode changed: reconnect to apply the new stream
	            case 881:
	            {
                    // Same as 801 except that the supported-stream list is not requested again.
                    app.selectedCamera.disconnect();
                    app.selectedCamera.connect(app.selectedDevice.UID);
                    app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
                    app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    app.selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    app.selectedCamera.startShow(0, true);
	            }
	            break;
	            // device time response; the values are read but not used
	            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME:
	            {
                    // Copies into a fixed 64-byte buffer, so a short or null reply reads as zeros
                    // instead of indexing past its end; the last read covers bytes 56 to 59.
                    byte[] IOData = new byte[64];
                    if(data != null)
                        System.arraycopy(data, 0, IOData, 0, Math.min(data.length, IOData.length));

                    Packet.byteArrayToInt_Little(IOData);
                    Packet.byteArrayToInt_Little(IOData, 36);
                    Packet.byteArrayToInt_Little(IOData, 40);
                    Packet.byteArrayToInt_Little(IOData, 44);
                    Packet.byteArrayToInt_Little(IOData, 48);
                    Packet.byteArrayToInt_Little(IOData, 52);
                    Packet.byteArrayToInt_Little(IOData, 56);
	            }
	            break;
	        }

			super.handleMessage(msg);
		}
	};

	/**
	 * Each arrow sends a PTZ command with its own first byte (6, 3, 1 or 2) on the current channel
	 * and posts a command with first byte 0 for 1500 ms later, so one tap moves the camera for
	 * about 1.5 s. Further taps in that time queue their own delayed commands, each due 1.5 s
	 * after its tap.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){

				case R.id.right:

					app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)6, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// stop the PTZ movement
							if(app.selectedCamera != null && app.selectedDevice.ChannelIndex >= 0){
								app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
							}

						}
					}, 1500);
					break;

				case R.id.left:
					app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)3, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if(app.selectedCamera != null && app.selectedDevice.ChannelIndex >= 0){
								app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
							}

						}
					}, 1500);
					break;

				case R.id.up:
					app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)1, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if(app.selectedCamera != null && app.selectedDevice.ChannelIndex >= 0){
								app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
							}

						}
					}, 1500);
					break;

				case R.id.down:
					app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)2, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if(app.selectedCamera != null && app.selectedDevice.ChannelIndex >= 0){
								app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
							}

						}
					}, 1500);
					break;

				case R.id.snapshot:
					viewSnapshots();
					break;
				// The three menus are rebuilt on every tap and shown with an empty title.
				case R.id.resolution:
					initResolutionMenu();
					iconResolutionMenu.createMenu("").show();
					break;
				case R.id.videoquality:
					initVideoQualityMenu();
					iconVideoQualityMenu.createMenu("").show();
					break;
				case R.id.lookmode:
					initLookModeMenu();
					iconLookModeMenu.createMenu("").show();
					break;
				case R.id.recordfile:
					recordfile();
					break;
				case R.id.photograph:
					photograph();
					break;
				case R.id.recordvideo:
					recordvideo();
					break;

				// bm_audio toggles listening, bm_talk toggles speaking and camera_av mutes both;
				// see changeAudio(int).
				case R.id.bm_audio:
					changeAudio(1);
					break;
				case R.id.bm_talk:
					changeAudio(2);
					break;
				case R.id.camera_av:
					changeAudio(0);
					break;

				case R.id.bm_right_bt:
					changeChannel();
					break;

			}
			}
	};

	private int recordStatus = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	switch (keyCode) {
		// Back runs quit, which saves state and calls finish, and the key still goes on to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Lists the camera's supported streams in an undimmed dialog, and the tapped row's position
	 * becomes the new ChannelIndex, so row order must match channel numbering. Switching detaches
	 * the monitor and stops video and audio on the old channel. It then waits 500 ms on the UI
	 * thread and attaches and restarts on the new channel with the same audio mode.
	 */
	private void changeChannel()
	{
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
	    ListView view = new ListView(this);
	    dlg.setView(view);
	    dlg.setCanceledOnTouchOutside(true);
	    Window window = dlg.getWindow();
		window.getAttributes().dimAmount=0.0f;
		
		ArrayAdapter<AVIOCTRLDEFs.SStreamDef> adapter = new ArrayAdapter<AVIOCTRLDEFs.SStreamDef>(this, android.R.layout.simple_list_item_1);
		for(AVIOCTRLDEFs.SStreamDef streamDef : app.selectedCamera.getSupportedStream())
		{
			adapter.add(streamDef);
		}
		
		view.setAdapter(adapter);
	    
	    view.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int postion, long id) 
			{
		    	monitor.deattachCamera();

		    	app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);

		    	app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
	            app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
                
                try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                // The index is changed only after everything on the old channel has been stopped,
                // because the stop calls above use ChannelIndex.
                app.selectedDevice.ChannelIndex = postion;
                
                monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);

                app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, true);

                if(mIsListening)
                	app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
                
                if(mIsSpeaking)
                	app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
                
                dlg.dismiss();
			}
	    });
	    
	    dlg.show();
	}
	
	/**
	 * p picks the action: 1 toggles listening, 2 toggles speaking, 0 mutes both, and any other
	 * value does nothing. Turning one direction on first turns the other off, so the flags are not
	 * both true afterwards. Example: while speaking, p=1 stops speaking and starts listening.
	 */
	private void changeAudio(int p)
	{
		if(app.selectedCamera != null)
		{
			if(p == 1)
			{

				if(mIsSpeaking)
				{
					app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
					mIsSpeaking = false;
				}
				if(!mIsListening)
				{
		            app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);

					String msg = getText(R.string.txtListening).toString();
					Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
		            mIsListening = true;
				}
				else
				{
		            app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
					String msg = getText(R.string.txtStopListening).toString();
					Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
		            mIsListening  = false;
				}

			}
			else if(p==2) {

				if(mIsListening)
				{

					app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
					mIsListening = false;
				}
				if(!mIsSpeaking)
				{
					app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
					mIsSpeaking = true;
					String msg = getText(R.string.txtSpeaking).toString();
					Toast.makeText(LiveViewActivity.this,msg,	Toast.LENGTH_SHORT).show();
				}
				else
				{
					app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
					String msg = getText(R.string.txtStopSpeaking).toString();
					Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
					mIsSpeaking = false;
				}

			}
			else if(p == 0){
				if(mIsListening)
					app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
				if(mIsSpeaking) {
					app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);

				}
				mIsSpeaking = false;
				mIsListening = false;
				String msg = getText(R.string.txtMute).toString();
				Toast.makeText(LiveViewActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	//*************************************声音切换列表*******************************************
	private void changeAudio()
	{
		ArrayList<String> s = new ArrayList<String>();
		
		s.add(getText(R.string.txtMute).toString());
		
		if(app.selectedCamera.getAudioInSupported(0))
		{
			s.add(getText(R.string.txtListen).toString());
		}
		
		if(app.selectedCamera.getAudioOutSupported(0))
		{
			s.add(getText(R.string.txtSpeak).toString());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, s);
        
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setTitle(null);
        dlg.setIcon(null);
        
		ListView view = new ListView(this);
		view.setAdapter(adapter);
		
		view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                if(app.selectedCamera != null)
                {
					if(position == 1){
	    	            app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
	    	            mIsListening = true;
	    	            mIsSpeaking = false;
	                }
	                else if(position == 2) {
	    	            app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
	    	            mIsListening = false;
	    	            mIsSpeaking = true;
	                }
                    else if(position == 0){
                        app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
	                    app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
                        mIsSpeaking = false;
                        mIsListening = false;
                    }
                    dlg.dismiss();
                }

            }
        });				

		dlg.setView(view);
		dlg.setCanceledOnTouchOutside(true);
	    dlg.show();
	}

	/**
	 * Item ids for the flip modes; onClick sends the id minus 1, so normal (1) sends 0 and
	 * flip-vertical (4) sends 3.
	 */
	private final static int OPT_MENU_ITEM_NORMAL	= 0x1;
	private final static int OPT_MENU_ITEM_FLIP	= 0x2;
	private final static int OPT_MENU_ITEM_VERTICAL	= 0x3;
	private final static int OPT_MENU_ITEM_FLIPVERTICAL	= 0x4;
	private void initLookModeMenu()
	{
		Resources res = getResources();
		if(iconLookModeMenu == null)
			 iconLookModeMenu = new IconContextMenu(this,LOOKMODE_MENU_ID);
		iconLookModeMenu.clearItems();
		// video_flip must hold at least four entries or the indexing below throws.
		String [] flipNames = getResources().getStringArray(R.array.video_flip);
        iconLookModeMenu.addItem(res, flipNames[0],-1, OPT_MENU_ITEM_NORMAL);
        iconLookModeMenu.addItem(res, flipNames[1],-1, OPT_MENU_ITEM_FLIP);
        iconLookModeMenu.addItem(res, flipNames[2],-1, OPT_MENU_ITEM_VERTICAL);
        iconLookModeMenu.addItem(res, flipNames[3],-1, OPT_MENU_ITEM_FLIPVERTICAL);
        
        iconLookModeMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId)
            {
                lookmode(menuId-1);
            }
        });
	}
	
	/**
	 * Item ids for the two resolutions; onClick shifts the chosen id left by one, so the first
	 * item sends 1<<1 = 2 and the second sends 2<<1 = 4.
	 */
	private final static int OPT_MENU_ITEM_640x368	= 0x1;
	private final static int OPT_MENU_ITEM_320x176	= 0x2;
	private void initResolutionMenu()
	{
		Resources res = getResources();
		if(iconResolutionMenu == null)
			iconResolutionMenu = new IconContextMenu(this,RESOLUTION_MENU_ID);
		iconResolutionMenu.clearItems();
		String [] resolutionNames = {"640x368","320x208"};
        iconResolutionMenu.addItem(res, resolutionNames[0],-1, OPT_MENU_ITEM_640x368);
        iconResolutionMenu.addItem(res, resolutionNames[1],-1, OPT_MENU_ITEM_320x176);
        
        iconResolutionMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId)
            {
            	System.out.println("menuId +++++++++========================================================= " + menuId);
                // Any id other than the second item's falls back to the first item's value.
                if(menuId == OPT_MENU_ITEM_320x176)
                {
                	resolution(OPT_MENU_ITEM_320x176<<1);
                	
                }
                else 
                {
                	resolution(OPT_MENU_ITEM_640x368<<1);
                }
                
            }
        });
	}
	
	/**
	 * Item ids for the three qualities: item 1 sends 1<<2 = 4, item 2 sends 7, item 3 sends 1, and
	 * any other id sends nothing.
	 */
	private final static int OPT_MENU_ITEM_V1	= 0x1;
	private final static int OPT_MENU_ITEM_V2	= 0x2;
	private final static int OPT_MENU_ITEM_V3	= 0x3;
	private void initVideoQualityMenu()
	{
		Resources res = getResources();
		if(iconVideoQualityMenu == null)
			iconVideoQualityMenu = new IconContextMenu(this,VIDEOQUALITY_MENU_ID);
		iconVideoQualityMenu.clearItems();
		// video_quality_live must hold at least three entries or the indexing below throws.
		String [] qualityNames = getResources().getStringArray(R.array.video_quality_live);
        iconVideoQualityMenu.addItem(res, qualityNames[0],-1, OPT_MENU_ITEM_V1);
        iconVideoQualityMenu.addItem(res, qualityNames[1],-1, OPT_MENU_ITEM_V2);
        iconVideoQualityMenu.addItem(res, qualityNames[2],-1, OPT_MENU_ITEM_V3);
        
        iconVideoQualityMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId)
            {
                if(menuId == OPT_MENU_ITEM_V1)
                {
                	setVideoQuality(OPT_MENU_ITEM_V1<<2);
                }
                else if(menuId == OPT_MENU_ITEM_V2)
                {
                	setVideoQuality(7);
                }
                else if(menuId == OPT_MENU_ITEM_V3)
                {
                	setVideoQuality(1);
                }
                
            }
        });
	}
	
	/**
	 * Saves the current channel and, when a frame is available, a snapshot thumbnail for the
	 * device, then records the audio mode as LastAudioMode (1 listen, 2 speak, 0 none) on the
	 * camera object. The listener is removed before stopping so that later callbacks no longer
	 * post to this activity's handler.
	 */
	private void quit()
	{
		// The snapshot is taken before anything is stopped, while video for the channel is still
		// running.
		byte[] screenShot = Utils.getByteArrayFromBitmap(app.selectedCamera.Snapshot(app.selectedDevice.ChannelIndex));
		
		DatabaseManager dbManager = new DatabaseManager(this);
		dbManager.updateDeviceChannelByUID(app.selectedDevice.UID, app.selectedDevice.ChannelIndex);
		
		if(screenShot != null)
		{
		    // The device keeps a Bitmap decoded from the same bytes that go to the database, so
		    // the two copies match.
		    app.selectedDevice.Snapshot = Utils.getBitmapFromByteArray(screenShot);
			dbManager.updateDeviceSnapshotByUID(app.selectedDevice.UID, screenShot);
		}
		
		if(monitor != null)
			monitor.deattachCamera();
		
		if(app.selectedCamera != null)
		{
			if(mIsListening)
                app.selectedCamera.LastAudioMode = 1;
            else if(mIsSpeaking)
                app.selectedCamera.LastAudioMode = 2;
            else
                app.selectedCamera.LastAudioMode = 0;
	        
	        app.selectedCamera.unregisterIOTCListener(this);
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
	        app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
		}

		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
			case REQUEST_CODE_ALBUM:
				monitor = (Monitor) findViewById(R.id.monitor);
				monitor.setMaxZoom(3.0f);
				monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
				break;
		}
	}

	// reads a little-endian int
	private int byteArrayToInt(byte[] b, int offset) 
	{
		int value= 0;
		for (int i = 0; i < 4; i++) 
		{
	    	int shift= i * 8;
	    	value +=(b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * view is set only by setupViewInLandscapeLayout, and while it is null both methods do
     * nothing. showBottomBar flips the bar's visibility and always returns true, while
     * hideBottomBar only hides it.
     */
    private Monitor.OnShowBottomBar showBottomBar = new Monitor.OnShowBottomBar() {

        @Override
        public boolean showBottomBar() {


            if(view != null){

                if(view.getVisibility() == View.VISIBLE){
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }

            }
            return true;
        }

        @Override
        public void hideBottomBar() {
            if(view != null){
                if(view.getVisibility() == View.VISIBLE)
                    view.setVisibility(View.GONE);
            }
        }
    };
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	setupViewInLandscapeLayout();
        } else {
        	setupViewInPortraitLayout();
        }
    }
	
	/**
	 * Big-endian: the most significant byte goes first, so 0x01020304 gives 01 02 03 04. The byte
	 * cast keeps only the low 8 bits of each shifted value.
	 */
	public byte[] intToByteArray(final int integer) {
	    byte[] byteArray           = new   byte[4];

	    for (int n = 0;   n <   4 ;   n++)
	        byteArray[3 - n] = (byte) (integer >>> (n *   8 ));

	    return   (byteArray);
	}

    @Override
    protected void onStop() {
        super.onStop();
        app.selectedCamera.stopRecord();
    }

    /**
     * Little-endian: 0x01020304 gives 04 03 02 01, the order byteArrayToInt reads back.
     */
    public byte[] intToByteArray_Little(int data) {
        return new byte[] {(byte) ((data) & 0xFF), (byte) ((data >>> 8) & 0xFF), (byte) ((data >>> 16) & 0xFF),
                (byte) ((data >>> 24) & 0xFF)};
    }

}
