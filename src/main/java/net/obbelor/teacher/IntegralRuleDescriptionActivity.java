/*
 * Shows the points-rule description layout, with nothing loaded or computed; the back button only
 * finishes the screen.
 */
package net.obbelor.teacher;

import android.os.Bundle;
import android.view.View;

/**
 * 积分规则说明
 */
public class IntegralRuleDescriptionActivity extends PortraitBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule_description);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
