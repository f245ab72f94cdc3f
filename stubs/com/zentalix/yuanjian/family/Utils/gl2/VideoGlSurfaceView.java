// Stand-in for the camera SDK's video renderer: a GL surface that is never drawn into (no video).
package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoGlSurfaceView extends GLSurfaceView {

	public VideoGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
