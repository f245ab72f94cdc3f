/*
 * Returns text unchanged; the constructor keeps nothing from its context.
 */
package net.obbelor.teacher.utils;

import android.content.Context;

/**
 * 表情文字解析。应用没有表情图片，文字原样显示。
 */
public class SmileyParser {

	public SmileyParser(Context context) {
	}

	public CharSequence replace(CharSequence text) {
		return text;
	}
}
