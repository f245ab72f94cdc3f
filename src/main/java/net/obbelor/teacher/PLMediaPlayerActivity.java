package net.obbelor.teacher;

/** Plays the stream or file given as "url" ("islive" for a live stream), as YSVitamioPlayActivity does. */
public class PLMediaPlayerActivity extends YSVitamioPlayActivity {
}
