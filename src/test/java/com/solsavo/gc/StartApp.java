package com.solsavo.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solsavo.gc.ui.activities.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does (README: mvn test -Dtest=StartApp): the launcher activity,
 * with the stand-in servers running; the splash time passes, then the screen reached is saved as
 * target/screenshot.png and its activity printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the looper's clock past the splash wait before looking for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		Activity reached = next(splash);
		settle();
		View screen = reached.getWindow().getDecorView();
		// The decor view has its size only because setup laid it out; the native graphics mode
		// makes draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + reached.getClass().getName() + "; screenshot in target/screenshot.png");
	}
}
