/*
 * Reports each screen's resume and pause to MobclickAgent, always after the framework's own
 * lifecycle call, for every activity that extends it.
 */
package com.easemob.chatuidemo;

import android.app.Activity;

import com.mobclick.android.MobclickAgent;

/**
 * 聊天界面的基类：页面统计。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
