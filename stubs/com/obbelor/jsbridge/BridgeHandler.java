// Stand-in for the JS bridge library the app was built with, which no registry serves:
// native code run when the page calls a registered handler.
package com.obbelor.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
