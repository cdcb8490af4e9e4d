/*
 * Boots the application under Robolectric, optionally seeds one saved camera first, then runs the
 * manifest's launcher activity through startup. It renders the activity's window into a PNG and
 * walks the view tree to print visible text. start does this in a fixed order (seed, launch, draw,
 * print), and printTexts recurses over the decor view at the end.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (README): the manifest's launcher activity, resumed, drawn to
 * target/start.png, its texts printed. -Dcamera=name,UID,password saves a camera before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		String camera = System.getProperty("camera");
		if (camera != null) {
			// The property needs three comma-separated fields: name, UID and password. split drops
			// trailing empty fields, so "Door,UID," yields only two and fields[2] throws.
			String[] fields = camera.split(",");
			new DatabaseManager(app).addDevice(fields[0], fields[1], "", "", "admin", fields[2], 3, 0);
			// Robolectric has already created the application before the test runs, so onCreate is
			// called again to pick up the saved device, after both lists are emptied.
			app.DeviceList.clear();
			app.CameraList.clear();
			app.onCreate();
		}
		// This is null when the manifest declares no launcher activity, and getComponent then
		// throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// has a size; createBitmap throws if width or height is still zero.
		View window = Robolectric.buildActivity(screen, launch).setup().get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + screen.getName() + ", drawn to target/start.png; its texts:");
		printTexts(window);
	}

	/**
	 * Visits views depth first, parent before children. An INVISIBLE or GONE view ends its whole
	 * subtree, and empty texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
