// Stand-in for the JS bridge library the app was built with, which no registry serves.
// A WebView that joins page scripts and native handlers:
//  - the page calls native code with  ObbelorBridge.callHandler(name, data, callbackName):
//    the handler registered under name gets data, and what it answers is passed to the page's
//    global function callbackName (if one is named);
//  - callHandler(name, data, callback) calls the page's global function name with data, and
//    its return value comes back to callback.
package com.obbelor.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

	public BridgeWebView(Context context) {
		this(context, null);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new PageSide(), "ObbelorBridge");
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public void callHandler(String name, String data, final CallBackFunction callback) {
		String script = "(function(){var f=window[" + JSONObject.quote(name) + "];"
				+ "return typeof f==='function'?f(" + JSONObject.quote(data) + "):null;})()";
		evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (callback != null) {
					callback.onCallBack(value);
				}
			}
		});
	}

	/** What the page sees as ObbelorBridge; its calls arrive off the main thread. */
	private class PageSide {

		@JavascriptInterface
		public void callHandler(final String name, final String data, final String callbackName) {
			post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlers.get(name);
					if (handler == null) {
						return;
					}
					handler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String answer) {
							if (callbackName != null && callbackName.length() > 0) {
								evaluateJavascript("window[" + JSONObject.quote(callbackName) + "]("
										+ JSONObject.quote(answer) + ")", null);
							}
						}
					});
				}
			});
		}
	}
}
