// Stand-in for the camera SDK's login listener of its older service variant.
package com.zentalix.yuanjian.family.service;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

public interface LoginListeners {
	void onLoginClick(LoginRequest request, PDialogListener dialogListener);
}
