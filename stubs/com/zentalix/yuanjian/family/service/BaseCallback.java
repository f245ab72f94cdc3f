// Stand-in for the camera SDK's base callback of its older service variant: platform errors.
package com.zentalix.yuanjian.family.service;

public interface BaseCallback {
	void onError(int errCode);
}
