// Stand-in for the Vitamio player, which no registry serves (it ships native libraries).
// Playback goes to the platform player here, so there are no libraries to check for.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
