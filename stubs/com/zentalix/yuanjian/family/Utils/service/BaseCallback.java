// Stand-in for the camera SDK's base callback: platform errors.
package com.zentalix.yuanjian.family.Utils.service;

public interface BaseCallback {
	void onError(int errCode);
}
