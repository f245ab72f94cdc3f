/*
 * Lists who has and has not read an item, from a Receipt passed under "RECEIPT", with both name
 * lists scrollable inside their text views.
 */
package net.obbelor.teacher;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import net.obbelor.teacher.entities.Receipt;

public class ReceiptActivity extends PortraitBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		((TextView) findViewById(R.id.tv_read)).setMovementMethod(ScrollingMovementMethod.getInstance());
		((TextView) findViewById(R.id.tv_unread)).setMovementMethod(ScrollingMovementMethod.getInstance());
		// The title is receipt_title formatted with the read and unread array lengths, for example
		// 12 and 3.
		Receipt r =  (Receipt) getIntent().getSerializableExtra("RECEIPT");
		
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.receipt_title,r.getRead().length,r.getNoRead().length));
		((TextView) findViewById(R.id.tv_read)).setText(r.getReadString());
		((TextView) findViewById(R.id.tv_unread)).setText(r.getNoReadString());
	}

	/**
	 * Any click routed here closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}

}
