/*
 * Post-registration screen whose rows open the follow-up steps. The profile row builds a
 * FamilyMemberEntity for the registered account and hands it to CompleteOwnDetailActivity. The
 * next button moves on to identity selection and closes this screen.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.utils.Properties;

/**
 * 注册完成页：完善宝宝资料、完善家长资料、加入幼儿园，下一步选择身份后进入首页
 */
public class RegisterCompleteActivity extends PortraitBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_complete);
		findViewById(R.id.ivBack).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.registration_success);
		// 标题随身份偏好（1 爸爸，2 妈妈），与 CompleteOwnDetailActivity 一致
		if (preferences.getInt(Properties.PREFERENCE_IS_SELECT, 1) == 2)
			((TextView) findViewById(R.id.complete_own_detail)).setText(R.string.complete_mother_info);
		for (int id : new int[] { R.id.complete_baby_data, R.id.complete_own_detail, R.id.join_preschool, R.id.btn_next })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_baby_data:
			setIntentFormTo(this, CompleteDataActivity.class);
			break;
		case R.id.complete_own_detail:
			// 注册账号本人作为家庭成员，类型即所选身份
			FamilyMemberEntity member = new FamilyMemberEntity();
			// Both ids are the uid string that PortraitBaseActivity read from preferences, so the
			// member is the account itself.
			member.setId(uid);
			member.setUid(uid);
			// The identity preference, 1 or 2, is stored as text and is "1" when none was chosen.
			member.setType("" + preferences.getInt(Properties.PREFERENCE_IS_SELECT, 1));
			member.setName(preferences.getString("Nname", ""));
			Intent intent = new Intent(this, CompleteOwnDetailActivity.class);
			intent.putExtra("familyMember", member);
			setIntentFormTo(intent);
			break;
		case R.id.join_preschool:
			setIntentFormTo(this, JoinPreschoolActivity.class);
			break;
		case R.id.btn_next:
			setIntentFormTo(this, IdentitySelectActivity.class);
			// Finished so that leaving the identity screen does not come back here.
			finish();
			break;
		default:
			break;
		}
	}
}
