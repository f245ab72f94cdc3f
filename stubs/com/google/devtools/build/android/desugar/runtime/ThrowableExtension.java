// Stand-in for the desugar tool's runtime helper, which the tool injects into builds and no
// registry serves: prints a throwable's stack trace the way Throwable itself does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
