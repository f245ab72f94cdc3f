/*
 * Rejects any typed or pasted chunk containing a surrogate character, which covers emoji outside
 * the Basic Multilingual Plane.
 */
package net.obbelor.teacher.view.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号（辅助平面字符）的输入框。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++)
					if (Character.isSurrogate(source.charAt(i)))
						return "";
				return null;
			}
		} });
	}
}
