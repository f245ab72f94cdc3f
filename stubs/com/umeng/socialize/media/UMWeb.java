// Stand-in for the Umeng share SDK, which no registry serves: a web page to share.
// Nothing is ever sent, so what is set here is not kept.
package com.umeng.socialize.media;

public class UMWeb {

	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}

	public void setThumb(UMImage thumb) {
	}
}
