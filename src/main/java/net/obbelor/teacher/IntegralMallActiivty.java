/*
 * Hosts the points mall as a web page inside a WebView, loading the /mobile path of either the
 * obbelor.mall system property or the API base, with the session token as a query parameter. The
 * WebViewClient keeps link navigation inside the view and shows a loading tip whenever a page
 * starts. When the page finishes, it closes that tip through mHandler, and when loading fails it
 * puts an inflated error view in front of the page. The back label and the hardware back key both
 * walk the web history, and tNum and isExit change what the label says and when the screen closes.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.http.HttpConstants;

/**
 * 积分商城
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntegralMallActiivty extends PortraitBaseActivity {
	@ViewInject(id = R.id.integral_mall_webview)
	WebView mWeb;
	@ViewInject(click = "onClick", id = R.id.intergal_mall_back)
	TextView mBackText;

	private String h5Url = "";
	private View mErrorView;
	boolean isExit = false;
	private int tNum = 0;

	/**
	 * Message 1 is the page-finished signal; onDestroy removes any still-pending copy so it is not
	 * handled after the screen is gone.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 加载页面进度条关闭处理
				LoadingTipView.dismiss(IntegralMallActiivty.this);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mall);

		FinalActivity.initInjectedView(this);
		preferences = getSharedPreferences("obbelor_teacher", MODE_PRIVATE);
		h5Url = preferences.getString("h5url", "-1");
		initData();
	}

	private void initData() {
		mWeb.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWeb.getSettings().setSupportZoom(true);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setAppCacheEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		// System.getProperty returns HttpConstants.GET_API unless the obbelor.mall property is
		// set, so the mall base address can differ from the API base.
		mWeb.loadUrl(System.getProperty("obbelor.mall", HttpConstants.GET_API) + "/mobile?Token=" + token);

		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears an error view left by an earlier failed load before the new page starts.
				if (mErrorView != null && mErrorView.getParent() != null) {
					hideErrorPage();
				}
				LoadingTipView.showProgressDialog(IntegralMallActiivty.this,
						getString(R.string.tips_data_loading));
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tNum counts in-page navigations: the first sets the label to the exit text, the
				// second to the return text, and later ones leave it unchanged. Loading the URL
				// here and returning true keeps every link inside this WebView.
				if (tNum == 0) {
					mBackText.setText(getString(R.string.exit_integral));
				} else if (tNum == 1) {
					mBackText.setText(getString(R.string.return_integral));
				}
				tNum++;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showErrorPage();
			}
		});
	}

	protected void showErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWeb.getParent();
		initErrorPage();
		// The loop keeps only the parent's last child, so the WebView must be the last child of a
		// LinearLayout; the error view is then inserted before it at full size.
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);

	}

	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWeb.getParent();
		// Removing every child but the last drops the error view and leaves the WebView in place.
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	protected void initErrorPage() {
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.empty_view, null);
			TextView mErrorPageTextView = (TextView) mErrorView
					.findViewById(R.id.empty_text);
			mErrorPageTextView.setText(R.string.data_loading_fail);
			// Setting a null listener still marks the view clickable, so taps on the error page
			// are consumed with no action.
			mErrorView.setOnClickListener(null);
		}
	}

	public void onClick(View v) {
		if (v == mBackText) {
			// With no history the screen closes. With history, the first tap goes back one page
			// and switches the label to the exit text, and any later tap closes the screen even if
			// more history remains.
			if (!mWeb.canGoBack()) {
				this.finish();
			} else if (mWeb.canGoBack() && !isExit) {
				mBackText.setText(getString(R.string.exit_integral));
				isExit = true;
				mWeb.goBack();
			} else if (mWeb.canGoBack() && isExit) {
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingTipView.dismiss(IntegralMallActiivty.this);
		mHandler.removeMessages(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // Webview
															// 点击返回事件
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Unlike the label, the back key only walks back through history and finishes once
			// none is left; returning true marks the key as handled, while other keys return
			// false.
			if (mWeb.canGoBack()) {
				mWeb.goBack();
			} else {
				this.finish();
			}
			return true;

		default:
			break;
		}

		return false;
	}
}
