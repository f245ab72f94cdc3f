/*
 * Passing the width spec as the height spec measures the frame and its children as a square, with
 * height equal to width.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形容器：高度等于宽度，子视图叠放。
 */
public class SquareLayout extends FrameLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
