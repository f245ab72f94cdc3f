// Stand-in for the Hyphenate (easeui) one-to-one chat screen: the IM service is not rebuilt; this
// only shows whom the chat is with (extras NAME, userId).
package com.easemob.chatuidemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getIntent().getStringExtra("NAME"));
		setContentView(name);
	}
}
