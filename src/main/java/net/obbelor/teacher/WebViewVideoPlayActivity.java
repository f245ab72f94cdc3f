package net.obbelor.teacher;

/** Plays the live page given as "url" in a WebView, as VitamioPlayActivity does. */
public class WebViewVideoPlayActivity extends VitamioPlayActivity {
}
