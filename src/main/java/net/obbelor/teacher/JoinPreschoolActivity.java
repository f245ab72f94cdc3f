/*
 * Joins a kindergarten in stages. A region picked in ChooseAddressActivity loads that region's
 * schools, tapping a school loads its classes into the same list, and tapping a class submits the
 * application. Each request runs under a progress dialog and reports a code to handler.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.Join_ClassEntity;
import net.obbelor.teacher.entities.Join_PreSchoolEntity;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 加入幼儿园：选择地区（ChooseAddressActivity）→ 该地区的幼儿园 → 班级 → 提交入园申请
 */
public class JoinPreschoolActivity extends PortraitBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvRegion;
	private ListView lvJoin;
	private ArrayList<Join_PreSchoolEntity> mSchools;
	private ArrayList<Join_ClassEntity> mClasses;
	/**
	 * Null while the list shows schools; it is set once a school is tapped, after which taps
	 * select classes.
	 */
	private Join_PreSchoolEntity mSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_preschool);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.join_preschool);
		tvRegion = (TextView) findViewById(R.id.tv_region);
		lvJoin = (ListView) findViewById(R.id.lv_join);
		findViewById(R.id.ivBack).setOnClickListener(this);
		tvRegion.setOnClickListener(this);
		lvJoin.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack)
			finish();
		else
			startActivityForResult(new Intent(this, ChooseAddressActivity.class), Properties.JOIN_ADDRESS_CHOOSE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser's result code, not the request code, is matched against JOIN_ADDRESS_CHOOSE;
		// any other result, or missing data, changes nothing.
		if (resultCode != Properties.JOIN_ADDRESS_CHOOSE || data == null)
			return;
		// 省、市、区各一项 {cid, name}；只选到第一级时只有一项
		ArrayList<String[]> address = (ArrayList<String[]>) data.getSerializableExtra("checkaddress");
		StringBuilder region = new StringBuilder();
		final List<BasicNameValuePair> params = getInstanceParamsByToken();
		String[] keys = { "pid", "cid", "aid" };
		for (int i = 0; i < keys.length; i++) {
			// Missing levels are padded: with only a province chosen, cid and aid are sent empty
			// and the region text is just the province's name.
			String[] level = i < address.size() ? address.get(i) : new String[] { "", "" };
			region.append(level[1]);
			params.add(new BasicNameValuePair(keys[i], level[0]));
		}
		tvRegion.setText(region);
		// A new region drops the chosen school and empties the list until the schools arrive.
		mSchool = null;
		lvJoin.setAdapter(null);
		request(new Runnable() {
			public void run() {
				mSchools = obbelor.getPreSchoolList(params, true);
				// Code 1 shows the schools; -1 shows the error.
				handler.sendEmptyMessage(mSchools == null ? -1 : 1);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final List<BasicNameValuePair> params = getInstanceParamsByToken();
		if (mSchool == null) {
			// mSchools matches the rows shown, since the school list is only displayed from it.
			mSchool = mSchools.get(position);
			params.add(new BasicNameValuePair("sid", mSchool.getPreSchoolId()));
			request(new Runnable() {
				public void run() {
					mClasses = obbelor.getClassList(params);
					handler.sendEmptyMessage(mClasses == null ? -1 : 2);
				}
			});
		} else {
			params.add(new BasicNameValuePair("sid", mSchool.getPreSchoolId()));
			// In the class stage the tapped row indexes mClasses, and the application carries both
			// the school id and the class id.
			params.add(new BasicNameValuePair("cid", mClasses.get(position).getClassid()));
			request(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(obbelor.AppliedPreschool(params) == null ? -1 : 4);
				}
			});
		}
	}

	private void request(Runnable work) {
		showProgressDialog(this, "", getString(R.string.loaddingdata), new Thread(work));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result closes the progress dialog first.
			if (topProgressDialog != null)
				topProgressDialog.dismiss();
			List<String> names = new ArrayList<String>();
			// Codes 1 and 2 fill the list with school or class names, 4 confirms and closes the
			// screen, and -1 reports the error.
			switch (msg.what) {
			case 1:
				for (Join_PreSchoolEntity school : mSchools)
					names.add(school.getPreSchoolName());
				break;
			case 2:
				for (Join_ClassEntity c : mClasses)
					names.add(c.getClsssname());
				break;
			case 4:
				Toast.makeText(JoinPreschoolActivity.this, R.string.apply_sent, Toast.LENGTH_SHORT).show();
				finish();
				return;
			default:
				String error = obbelor.getErrorMessage();
				Toast.makeText(JoinPreschoolActivity.this,
						Utils.isEmptyString(error) ? getString(R.string.common_connect_fail) : error, Toast.LENGTH_SHORT)
						.show();
				// A failed class load leaves mClasses null, so mSchool is cleared and the schools
				// can be tapped again; a failed application keeps the class stage for a retry.
				if (mClasses == null)
					mSchool = null;
				return;
			}
			lvJoin.setAdapter(new ArrayAdapter<String>(JoinPreschoolActivity.this,
					android.R.layout.simple_list_item_1, names));
		}
	};
}
