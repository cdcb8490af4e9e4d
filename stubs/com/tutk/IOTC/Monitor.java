package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Stand-in for the video view of TUTK's IOTC SDK, which no registry serves. Attached to a camera
 * channel, it shows the channel's latest frame scaled to fit; two fingers zoom it between 1 and
 * the maximum zoom, and a tap goes to its OnShowBottomBar.
 */
public class Monitor extends View implements IRegisterIOTCListener {
	public interface OnShowBottomBar {
		boolean showBottomBar();

		void hideBottomBar();
	}

	private Camera mCamera;
	private int mChannel;
	private Bitmap mFrame;
	private float mMaxZoom = 1.0f;
	private float mZoom = 1.0f;
	private OnShowBottomBar mBottomBar;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector mScale;
	private final GestureDetector mTap;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
				mZoom = Math.max(1.0f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				invalidate();
				return true;
			}
		});
		mTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				return mBottomBar != null && mBottomBar.showBottomBar();
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	public void setOnShowBottomBar(OnShowBottomBar bottomBar) {
		mBottomBar = bottomBar;
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		mCamera = camera;
		mChannel = avChannel;
		if (camera != null) {
			mFrame = camera.Snapshot(avChannel);
			camera.registerIOTCListener(this);
		}
		invalidate();
	}

	public void deattachCamera() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		mCamera = null;
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (mFrame == null)
			return;
		float scale = Math.min((float) getWidth() / mFrame.getWidth(), (float) getHeight() / mFrame.getHeight()) * mZoom;
		float width = mFrame.getWidth() * scale / 2;
		float height = mFrame.getHeight() * scale / 2;
		canvas.drawBitmap(mFrame, null, new RectF(getWidth() / 2f - width, getHeight() / 2f - height,
				getWidth() / 2f + width, getHeight() / 2f + height), mPaint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		mScale.onTouchEvent(event);
		mTap.onTouchEvent(event);
		return true;
	}

	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel) {
			mFrame = bmp;
			postInvalidate();
		}
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
