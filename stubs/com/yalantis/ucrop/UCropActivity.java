/*
 * Stand-in for uCrop's UCropActivity: the uCrop library is not served from Maven Central, so this
 * small replacement, written from PhotoCropActivity's calls, crops without a screen: it reads the
 * source picture, cuts the centred part of the asked aspect ratio, scales it down to fit the maximum
 * result size, writes it as JPEG to the destination and returns RESULT_OK, or UCrop.RESULT_ERROR with
 * the failure.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
	/** Gesture settings for UCrop.Options.setAllowedGestures. */
	public static final int NONE = 0;
	/**
	 * uCrop also defines SCALE (1) and ROTATE (2) between these; this stub has only NONE and ALL.
	 */
	public static final int ALL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri destination = intent.getParcelableExtra(UCrop.EXTRA_DESTINATION);
		try {
			Uri source = intent.getParcelableExtra(UCrop.EXTRA_SOURCE);
			Bitmap picture;
			InputStream in = getContentResolver().openInputStream(source);
			try {
				picture = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (picture == null) {
				throw new IOException("Not a picture: " + source);
			}
			int width = picture.getWidth();
			int height = picture.getHeight();
			float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0);
			float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
			if (x > 0 && y > 0) {
				if (width * y > height * x) {
					width = Math.max(1, Math.round(height * x / y));
				} else {
					height = Math.max(1, Math.round(width * y / x));
				}
			}
			Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
					(picture.getHeight() - height) / 2, width, height);
			int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
			int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
			if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
				float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
				crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(width * scale)),
						Math.max(1, Math.round(height * scale)), true);
			}
			OutputStream out = getContentResolver().openOutputStream(destination);
			try {
				crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// uCrop returns the output Uri in an extra, with the crop's size, and UCrop.getOutput
			// reads it; this stub has no getOutput and sets the Uri only as the intent's data.
			setResult(RESULT_OK, new Intent().setData(destination));
		} catch (Exception e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}
}
