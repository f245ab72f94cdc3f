/*
 * Lets the user invite parents by mobile number, showing one of the two children of the ll
 * container depending on the stored familyRole. onClick dispatches by the kind of view clicked.
 * The back icon closes the screen, and any Button sends the number typed in its sibling EditText
 * from a background task. Any other clicked group toggles its second child.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class InviteActivity extends PortraitBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_parent);

		ViewGroup v = (ViewGroup) findViewById(R.id.ll);
		SharedPreferences preferences = getSharedPreferences("obbelor_teacher",
				Context.MODE_PRIVATE);
		// familyRole 0 hides the first child; any other value, including -1 when nothing is
		// stored, hides the second.
		if (preferences.getInt("familyRole", -1) == 0) {
			v.getChildAt(0).setVisibility(View.GONE);
		} else {
			v.getChildAt(1).setVisibility(View.GONE);
		}
	}
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finish();
		} else if (v instanceof Button) {
			// Each Button's parent must have the EditText holding the number as its first child;
			// if the trimmed input is blank, nothing is sent.
			final String phone = ((EditText) ((ViewGroup) v.getParent())
					.getChildAt(0)).getEditableText().toString().trim();
			if (!TextUtils.isEmpty(phone)) {
				new AsyncTask<Void, Void, Boolean>() {
					// The invite call runs off the main thread; onPostExecute runs back on the
					// main thread and shows a success toast, or the error message when one is
					// present.
					@Override
					protected Boolean doInBackground(Void... params) {
						List<BasicNameValuePair> param = getInstanceParamsByToken();
						param.add(new BasicNameValuePair("mobile", phone));
						return obbelor.inviteParent(param);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							Toast.makeText(InviteActivity.this,
									R.string.errcode_success, Toast.LENGTH_SHORT)
									.show();
						} else if (!TextUtils.isEmpty(obbelor
								.getErrorMessage())) {
							Toast.makeText(InviteActivity.this,
									obbelor.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
						}
					};
				}.execute();
			}
		} else {
			// Any other clicked view must be a ViewGroup; its second child switches between gone
			// and visible.
			ViewGroup invite = (ViewGroup) ((ViewGroup) v).getChildAt(1);
			invite.setVisibility(invite.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
		}
	}
}
