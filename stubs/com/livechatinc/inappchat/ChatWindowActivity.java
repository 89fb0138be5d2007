/*
 * Stand-in for LiveChat's in-app chat (not served here, and the chat needs LiveChat's server): shows who the chat is for, from the extras ChatWindowConfiguration.asBundle() gave, and
 * returns to the caller when closed (the Close button or back).
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		StringBuilder who = new StringBuilder("Chat for ")
				.append(extras.getString(ChatWindowConfiguration.KEY_VISITOR_NAME, ""))
				.append(" <").append(extras.getString(ChatWindowConfiguration.KEY_VISITOR_EMAIL, "")).append(">")
				.append("\nlicence ").append(extras.getString(ChatWindowConfiguration.KEY_LICENCE_NUMBER, ""))
				.append(", group ").append(extras.getString(ChatWindowConfiguration.KEY_GROUP_ID, ""));
		Bundle fields = extras.getBundle(ChatWindowConfiguration.KEY_CUSTOM_FIELDS);
		if (fields != null) {
			for (String key : fields.keySet()) {
				who.append('\n').append(key).append(": ").append(fields.getString(key));
			}
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(who);
		layout.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(v -> finish());
		layout.addView(close);
		setContentView(layout);
	}
}
