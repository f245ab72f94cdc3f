// Stand-in for the JS bridge library the app was built with, which no registry serves:
// receives the answer of the other side.
package com.obbelor.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);
}
