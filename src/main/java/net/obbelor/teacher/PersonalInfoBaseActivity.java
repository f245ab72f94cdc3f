package net.obbelor.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.chatuidemo.ChatActivity;
import com.hyphenate.chat.EMClient;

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
	private String mCallPhoneNum;
	/**
	 * Does nothing here; subclasses override it to send a message.
	 */
	public void sendMessage() {};

	/**
	 * Opens the chat with the IM user huser, handing it the peer's head and name. Chat needs both a
	 * connected EMClient and a non-empty huser id; otherwise a toast explains which one failed.
	 */
	protected void startChat(String huser, String headUrl, String name) {
		if (!EMClient.getInstance().isConnected()) {
			Toast.makeText(this, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(huser)) {
			Toast.makeText(this, R.string.message_chat_fail, Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", huser).putExtra("HEAD", headUrl).putExtra("NAME", name));
		}
	}
	public void callTelephone(String mobileNum) {
		showCallPhoneDialog(mobileNum);
	}
	
	private void showCallPhoneDialog(String mobileNum) {
		final String msg = String.format(getString(R.string.confirm_call_phone), mobileNum);
		// The dialog is built on the first call and reused while the number stays the same.
		if (mCallPhoneDialog == null || !TextUtils.equals(mobileNum, mCallPhoneNum)) {
			mCallPhoneDialog = Utils.showCallDialog(this,
					msg, mobileNum);
			mCallPhoneNum = mobileNum;
		}
		// Showing it only when hidden avoids stacking a second show on an open dialog.
		if (!mCallPhoneDialog.isShowing()) {
			mCallPhoneDialog.show();
		}
	}
}
