/*
 * Static helpers for a one-button alert and for conversion between bitmaps and PNG bytes, as used
 * for the snapshot column. Both conversions return null for null, and since PNG is lossless, the
 * quality of 100 has no effect.
 */
package com.tutk.P2PMIRO;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Utils {
	/** An alert whose one button closes it. */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence button) {
		// A null listener on the button only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
