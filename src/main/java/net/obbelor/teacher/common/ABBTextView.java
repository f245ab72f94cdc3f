package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The comment row's text view: the commenter's name is styled by the caller's spans. */
public class ABBTextView extends TextView {
	public ABBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
