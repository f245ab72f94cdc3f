// Stand-in for the camera SDK's request callback: a request's result, 0 = success.
package com.zentalix.yuanjian.family.Utils;

public class RequestCallback {

	/** Called on the main thread. */
	public void onPostExecute(int result) {
	}
}
