// Stand-in for the Vitamio player, which no registry serves: the platform playback controls.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
