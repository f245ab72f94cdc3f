// Stand-in for the PhotoView library's attacher (the app's modified copy is not served):
// only the tap callback type that PhotoView hands out.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {

	private PhotoViewAttacher() {
	}

	public interface OnViewTapListener {

		void onViewTap(View view, float x, float y);
	}
}
