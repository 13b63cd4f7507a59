/*
 * Walks the first-run screens in order, starting each one from the Intent that next reads off the
 * screen before it, so every save must follow the start of its screen. save draws the window's
 * decor view into a bitmap and writes it out as a PNG.
 */
package com.rallara;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rallara.activity.Login;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app in its Robolectric host against the replacement server,
 * from the launcher through each screen it opens on a first run, and saves a screenshot of each
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerHost {

	@Test
	public void start() throws Exception {
		InitActivity splash = start(InitActivity.class, null);
		save(splash, "1-splash");
		InitFragment guide = start(InitFragment.class, next(splash));
		save(guide, "2-guide");
		// the user pages to the last guide page and taps it
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		until(() -> true);
		save(guide, "3-guide-last");
		// Clicks the image on every page the pager holds, not only the visible one, because a
		// ViewPager's child order does not follow page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			((ViewGroup) pager.getChildAt(i)).findViewById(R.id.cimageview).performClick();
		}
		// Login is started from the intent that the guide's click produced.
		save(start(Login.class, next(guide)), "4-login");
	}

	private static void save(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// The size comes from the decor view's laid-out width and height. createBitmap throws if
		// either is zero, so the activity must already be laid out.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// mkdirs returns false once the folder exists, and its result is ignored, so later runs
		// overwrite the same files.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + name + ".png (" + activity.getClass().getSimpleName() + ")");
	}
}
