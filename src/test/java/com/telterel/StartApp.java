/*
 * Launches the app for the platform given by the platform system property and lets it settle. It
 * then draws the decor view of the activity it lands on into an ARGB_8888 bitmap and writes it as
 * a PNG to the path in the screen property, which defaults to target/screen.png.
 */
package com.telterel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher intent against the local server and writes a PNG of
 * the screen it settles on (mvn test -Dtest=StartApp [-Dplatform=...] [-Dscreen=file.png]).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.reset(System.getProperty("platform", "wordpress"));
		Activity screen = Device.launch();
		for (int i = 0; i < 40; i++) { // lets the thumbnails arrive
			// Forty rounds of idling with 50 ms pauses give about two seconds of wall time.
			Device.idle();
			Thread.sleep(50);
		}
		View view = screen.getWindow().getDecorView();
		// The view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + screen.getClass().getSimpleName() + " written to " + System.getProperty("screen", "target/screen.png"));
	}
}
