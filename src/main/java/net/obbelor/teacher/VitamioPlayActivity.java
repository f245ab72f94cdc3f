/*
 * Shows a web page for the URL passed in the "url" extra under a title bar whose back icon closes
 * the screen. JavaScript, DOM storage and media autoplay without a user gesture are enabled, and
 * links clicked in the page load in the same WebView. Any download the page starts is handed to
 * another app through an ACTION_VIEW intent.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class VitamioPlayActivity extends PortraitBaseActivity implements
		View.OnClickListener {
	private VideoView mVideoView;
	private String videourl = "";
	private MediaController mediaController;
	private ImageView ivBack;
	private ImageView progressBar;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vitamio_view);
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(R.string.playVideo);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		WebView webView = (WebView) findViewById(R.id.vitamio_web_view);
		WebSettings settings = webView.getSettings();
		// 自适应屏幕
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// File URLs may not reach other origins or other files, while plain file access stays
		// allowed.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		// Lets page video start playing without a tap.
		settings.setMediaPlaybackRequiresUserGesture(false);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// The page address comes only from the launching intent's "url" extra.
		String videourl = getIntent().getStringExtra("url");
		webView.loadUrl(videourl);
		// Returning true after loadUrl keeps navigation inside this WebView rather than opening a
		// browser.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	 /**
     * 内部类，跟随网址的下载管理
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened by whatever app handles ACTION_VIEW for it; nothing is
            // saved here.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
