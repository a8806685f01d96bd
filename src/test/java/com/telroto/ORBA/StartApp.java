package com.telroto.ORBA;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** The start command (not a test; see README): runs the app from its launcher activity under Robolectric, its
 *  host, until the menu shows the Welcome screen, then saves a picture of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		MenuActivity menu = AppHost.startApp();
		View root = menu.getWindow().getDecorView();
		// Lays the window out at exactly 480 × 800, the bitmap's size, so every run saves a
		// picture of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if its target folder does not exist,
		// FileOutputStream throws FileNotFoundException.
		File png = new File(System.getProperty("user.dir"), "target/welcome.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Welcome screen saved to " + png.getAbsolutePath());
	}
}
