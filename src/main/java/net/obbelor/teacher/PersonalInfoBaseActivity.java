package net.obbelor.teacher;

import android.app.Dialog;

import java.util.List;
import java.util.Map;

import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.utils.Utils;

/**
 * Base for profile screens, with shared target fields and a phone-call confirmation dialog.
 */
public class PersonalInfoBaseActivity extends PortraitBaseActivity{

	protected boolean isTeacher = false;
	protected String mTargetUid;
	protected String mTargetSname;
	
	protected String mTargetGroupName;
	protected Map<String, List<StudentInfoEntity>> mFamilyInfoMap;
	
	protected Dialog mCallPhoneDialog;
	/**
	 * Does nothing here; subclasses override it to send a message.
	 */
	public void sendMessage() {};
	public void callTelephone(String mobileNum) {
		showCallPhoneDialog(mobileNum);
	}
	
	private void showCallPhoneDialog(String mobileNum) {
		final String msg = String.format(getString(R.string.confirm_call_phone), mobileNum);
		// The dialog is built on the first call and reused after that.
		if (mCallPhoneDialog == null) {
			mCallPhoneDialog = Utils.showCallDialog(this,
					msg, mobileNum);
		}
		// Showing it only when hidden avoids stacking a second show on an open dialog.
		if (!mCallPhoneDialog.isShowing()) {
			mCallPhoneDialog.show();
		}
	}
}
