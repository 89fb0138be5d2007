/*
 * Stand-in for uCrop's UCrop: the uCrop library is not served from Maven Central, so this small
 * replacement, written from PhotoCropActivity's calls, holds only the members it calls. It builds the
 * intent that starts the stand-in UCropActivity for a result, which does the crop.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
	public static final int REQUEST_CROP = 0x45;
	/**
	 * This stub sets the value to 2 (Activity.RESULT_FIRST_USER is 1), while uCrop's RESULT_ERROR
	 * is 96, so the two agree only by name, not by number.
	 */
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

	static final String EXTRA_SOURCE = "ucrop.Source";
	static final String EXTRA_DESTINATION = "ucrop.Destination";
	static final String EXTRA_ASPECT_X = "ucrop.AspectX";
	static final String EXTRA_ASPECT_Y = "ucrop.AspectY";
	static final String EXTRA_MAX_WIDTH = "ucrop.MaxWidth";
	static final String EXTRA_MAX_HEIGHT = "ucrop.MaxHeight";
	static final String EXTRA_ERROR = "ucrop.Error";

	private final Intent intent = new Intent();

	private UCrop(Uri source, Uri destination) {
		intent.putExtra(EXTRA_SOURCE, source);
		intent.putExtra(EXTRA_DESTINATION, destination);
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		intent.putExtra(EXTRA_ASPECT_X, x);
		intent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public UCrop withOptions(Options options) {
		intent.putExtras(options.bundle);
		return this;
	}

	public void start(Activity activity) {
		intent.setClass(activity, UCropActivity.class);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** The failure UCropActivity returned with RESULT_ERROR. */
	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/**
	 * Crop settings passed on in the intent. Only the maximum result size is used; the others style
	 * the crop screen, which this stand-in has not, and are only kept.
	 */
	public static class Options {
		final Bundle bundle = new Bundle();

		public void setAllowedGestures(int scale, int rotate, int aspectRatio) {
			bundle.putIntArray("ucrop.AllowedGestures", new int[] {scale, rotate, aspectRatio});
		}

		public void setToolbarTitle(String title) {
			bundle.putString("ucrop.ToolbarTitle", title);
		}

		public void setCropFrameStrokeWidth(int width) {
			bundle.putInt("ucrop.CropFrameStrokeWidth", width);
		}

		public void setMaxScaleMultiplier(float multiplier) {
			bundle.putFloat("ucrop.MaxScaleMultiplier", multiplier);
		}

		public void setHideBottomControls(boolean hide) {
			bundle.putBoolean("ucrop.HideBottomControls", hide);
		}

		public void setShowCropGrid(boolean show) {
			bundle.putBoolean("ucrop.ShowCropGrid", show);
		}

		public void setCircleDimmedLayer(boolean circle) {
			bundle.putBoolean("ucrop.CircleDimmedLayer", circle);
		}

		public void setShowCropFrame(boolean show) {
			bundle.putBoolean("ucrop.ShowCropFrame", show);
		}

		public void setToolbarWidgetColor(int color) {
			bundle.putInt("ucrop.ToolbarWidgetColor", color);
		}

		public void setDimmedLayerColor(int color) {
			bundle.putInt("ucrop.DimmedLayerColor", color);
		}

		public void setToolbarColor(int color) {
			bundle.putInt("ucrop.ToolbarColor", color);
		}

		public void setStatusBarColor(int color) {
			bundle.putInt("ucrop.StatusBarColor", color);
		}

		public void setCropFrameColor(int color) {
			bundle.putInt("ucrop.CropFrameColor", color);
		}

		/** The crop is scaled down to fit within width by height. */
		public void withMaxResultSize(int width, int height) {
			bundle.putInt(EXTRA_MAX_WIDTH, width);
			bundle.putInt(EXTRA_MAX_HEIGHT, height);
		}
	}
}
