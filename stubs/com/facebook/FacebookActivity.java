/*
 * Stand-in for the Facebook SDK's share screen (not served here; sharing needs the maker's registered
 * Facebook app and Facebook sign-in). Shows what is shared, as the dialog put it in the extras, and
 * returns RESULT_OK on "Share", RESULT_CANCELED on "Cancel" or back, and an "error" extra when the
 * intent holds nothing to share.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
	public static final String EXTRA_ERROR = "error";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Empty extras finish at once with an error result; the real FacebookActivity hosts the
		// SDK's own screens rather than listing extras.
		if (extras == null || extras.isEmpty()) {
			setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "nothing to share"));
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof Iterable) {
				for (Object photo : (Iterable<?>) value) {
					ImageView image = new ImageView(this);
					image.setImageBitmap((Bitmap) photo);
					layout.addView(image);
				}
			} else {
				TextView text = new TextView(this);
				text.setText(key + ": " + value);
				layout.addView(text);
			}
		}
		layout.addView(button("Share", RESULT_OK));
		layout.addView(button("Cancel", RESULT_CANCELED));
		setContentView(layout);
	}

	private Button button(String label, final int result) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(v -> {
			setResult(result);
			finish();
		});
		return button;
	}
}
