package net.obbelor.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stub server, launches the launcher activity, follows the
 * screens it opens, prints the screen reached with its visible texts and writes target/screen.png.
 * -Dlaunch.login=PHONE:PASSWORD logs in first, so the launch finds a stored login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		String login = System.getProperty("launch.login", "");
		if (login.contains(":")) {
			String[] account = login.split(":", 2);
			LoginTest.logIn(account[0], account[1]);
		}
		Activity screen = launch(StartActivity.class);
		for (int i = 0; i < 10; i++) {
			idleFor(1500);
			Intent next = nextStarted(screen);
			if (next == null)
				break;
			screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		if (screen instanceof MainActivity) {
			String tag = ((MainActivity) screen).getTabHost().getCurrentTabTag();
			System.out.println("Screen: " + screen.getClass().getName() + ", tab " + tag);
			screen = openTab((MainActivity) screen, tag);
			ListView rows = screen.findViewById(R.id.list);
			waitFor(() -> rows.getCount() > 0); // the tab's rows come from the server on network threads
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println("  " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
