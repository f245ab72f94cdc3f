/*
 * Shows the help pages in a WebView with JavaScript on and link navigation kept inside the view,
 * and makes both the Back key and the header's back icon and title step back through page history
 * before closing the activity.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivity extends PortraitBaseActivity implements View.OnClickListener {
	private ImageView iv_node_back;
	private WebView wv;
	private String helpurl="http://helpdoc.example/";
	private TextView tv_node_title;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		initOnclick();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(helpurl);
		// Loading the URL in the same view and returning true keeps followed links inside this
		// WebView instead of handing them to another app.
		wv.setWebViewClient(new WebViewClient()
	       {
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url)
	           {
	               view.loadUrl(url);
	               return true;
	           }
	       });
	}


	private void initView() {
		wv = (WebView) findViewById(R.id.wv);
		iv_node_back = (ImageView) findViewById(R.id.iv_node_back);
		tv_node_title = (TextView) findViewById(R.id.tv_node_title);
	}
	private void initOnclick() {
		iv_node_back.setOnClickListener(this);
		tv_node_title.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key with history left is consumed here; otherwise the base class handles
		// it as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		// The back icon and the title share one path that mirrors the Back-key handling: go back a
		// page if possible, else close.
		if (v.equals(iv_node_back)||v.equals(tv_node_title)) {
			if(wv.canGoBack()){
				wv.goBack();
			}else{
				finish();
			}
		}
	}
}
