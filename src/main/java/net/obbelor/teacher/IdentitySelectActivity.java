/*
 * Lets the user pick father or mother, stores the choice as familyRole in private preferences and
 * then replaces itself with MainActivity, while the back icon just closes the screen. One click
 * listener routes all three views by id into saveInformation or finish.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IdentitySelectActivity extends PortraitBaseActivity {
	private LinearLayout t_identity_father;
	private LinearLayout t_identity_mother;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_select);
		init();
	}

	private void init() {
		t_identity_father = (LinearLayout) findViewById(R.id.t_identity_father);
		t_identity_father.setOnClickListener(clickListener);
		t_identity_mother = (LinearLayout) findViewById(R.id.t_identity_mother);
		t_identity_mother.setOnClickListener(clickListener);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clickListener);
	}

	/**
	 * Initialised with the instance, before onCreate runs, so init can attach it to the views.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.t_identity_father:
				saveInformation(R.id.t_identity_father);
				break;
			case R.id.t_identity_mother:
				saveInformation(R.id.t_identity_mother);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position is a view id, not a list index; it picks which role value is written.
	 */
	private void saveInformation(int position) {
		SharedPreferences sharedPreferences = this.getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		switch (position) {

		case R.id.t_identity_father:
			// Stored in the "obbelor_teacher" preferences as familyRole: 0 for father, 1 for
			// mother. Any other id leaves the stored value unchanged.
			editor.putInt("familyRole", 0);
			break;
		case R.id.t_identity_mother:
			editor.putInt("familyRole", 1);
			break;
		default:
			break;
		}
		// commit writes synchronously, so the stored role is in place before MainActivity is
		// started.
		editor.commit();
		startOtherActivity(MainActivity.class);
	}

	/**
	 * Finishing right after starting means Back from the new screen does not return here.
	 */
	private void startOtherActivity(Class<?> cls) {
		Intent intent = new Intent(IdentitySelectActivity.this, cls);
		startActivity(intent);
		IdentitySelectActivity.this.finish();
	}
}
