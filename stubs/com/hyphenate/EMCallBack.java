// Stand-in for the Hyphenate IM client SDK, which no registry serves: outcome of a call.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
