/*
 * Builds a three-page swipe-through welcome screen from drawables named welcome_0 to welcome_2,
 * found by reflection on R.drawable. Tapping the last page closes the screen, first opening
 * LoginActivity unless the intent's is_from_about flag is set.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.MpageAdapter;
import net.obbelor.teacher.utils.Utils;

public class WelcomeActivity extends PortraitBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_viewpage);
		final boolean isFromAbout = getIntent().getBooleanExtra(
				"is_from_about", false);
		List<View> mViews = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			Field field;
			// Stays 0 when the field lookup or read fails; the exception is printed and the page
			// is still added with whatever readBitMap returns for 0.
			int drawableId = 0;
			try {
				// Field names are built as welcome_ plus the index, so the loop bound must match
				// the number of such drawables.
				field = R.drawable.class.getDeclaredField("welcome_" + i);
				try {
					drawableId = field.getInt(R.drawable.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageView iv = new ImageView(this);
			Bitmap bm = Utils.readBitMap(WelcomeActivity.this, drawableId);
			iv.setImageBitmap(bm);
			mViews.add(iv);
			// Only the last page gets a click handler that leaves the screen.
			if (i == 2) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isFromAbout) {
							WelcomeActivity.this.finish();
						} else {
							startActivity(new Intent(WelcomeActivity.this,
									LoginActivity.class));
							WelcomeActivity.this.finish();
						}
					}
				});
			}
		}
		MpageAdapter mViewPageAdapter = new MpageAdapter(this, mViews);
		ViewPager mViewPaper = (ViewPager) findViewById(R.id.welcome_viewpager);
		mViewPaper.setAdapter(mViewPageAdapter);
	}
}
