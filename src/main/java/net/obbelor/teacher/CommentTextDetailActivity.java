package net.obbelor.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The whole text of a growth record (extra commentStr), opened from the detail's "full text".
 */
public class CommentTextDetailActivity extends PortraitBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_text_detail);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.detail);
		((TextView) findViewById(R.id.tv_info_content)).setText(getIntent().getStringExtra("commentStr"));
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
