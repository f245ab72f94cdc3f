/*
 * One Robolectric test of the "me" tab. After logging in as a teacher, it compares the shown score
 * with the sum of that user's entries in the server's "points" section. It also checks the role
 * label, the placeholder head and the mall entry, and that tapping the score opens the points
 * history.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class MyTest extends AppTestBase {

	@Test
	public void meTabShowsTheTeacherHerPointsAndTheMall() throws Exception {
		LoginTest.logIn("13800000001", "123456");
		MyActivity me = (MyActivity) openTab(launch(MainActivity.class), "me");
		TextView score = (TextView) me.findViewById(R.id.my_score);
		waitFor(() -> score.getText().toString().startsWith("积分:"));
		// Adds up "score" over each points entry whose uid equals the logged-in
		// ObbelorApplication.uid; the label must read "积分:" followed by that total.
		long uid = ObbelorApplication.uid, total = 0;
		for (com.google.gson.JsonElement p : server.store.data.getAsJsonArray("points"))
			if (p.getAsJsonObject().get("uid").getAsLong() == uid)
				total += p.getAsJsonObject().get("score").getAsLong();
		assertEquals("积分:" + total, score.getText().toString());
		assertEquals(me.getString(R.string.teacher), ((TextView) me.findViewById(R.id.tvType)).getText().toString());
		ImageView head = me.findViewById(R.id.my_head);
		// The teacher has no head picture, so the image must be created from the portrait
		// drawable.
		assertEquals("no head picture: the placeholder", R.drawable.portrait, shadowOf(head.getDrawable()).getCreatedFromResId());
		waitFor(() -> me.findViewById(R.id.my_mall_activity).getVisibility() == View.VISIBLE);

		me.findViewById(R.id.my_score).performClick();
		assertEquals(IntegralListActivity.class.getName(), nextStarted(me).getComponent().getClassName());
	}
}
