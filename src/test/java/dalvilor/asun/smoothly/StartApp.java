/*
 * Runs the app without a device. main starts the backend, sets the system properties, then runs
 * the nested Run test through JUnitCore, so RobolectricTestRunner sets up the app. Run starts at
 * WelcomeActivity and follows each started intent to the next screen, tapping start_btn when
 * nothing was started, until it reaches MenuActivity. It then lets pending work settle, prints the
 * title and saves the window's drawing as a PNG. The process exit code is 0 only when the run
 * succeeded.
 */
package dalvilor.asun.smoothly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

/**
 * Starts the app here: the backend stand-in on 127.0.0.1, then the manifest's launcher activity
 * under Robolectric (the app's host), run through to the main screen. Prints the screen that shows
 * and writes a picture of it to target/screen.png.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		BackendServer server = BackendServer.start(0);
		System.setProperty("smoothly.server", server.url());
		// Both properties must be set before runClasses, because the runner and the app read them
		// while the test starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Failures are collected instead of thrown, so each trace is printed and the server still
		// gets stopped.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		// Exit code 1 on any failure lets a calling script see the result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {

		@Test
		public void start() throws Exception {
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			// Each round moves the looper 4 s forward for timed screen changes; with no pending
			// intent the screen is taken to be the guide page and start_btn is tapped, after which
			// the loop checks again.
			while (!(screen instanceof MenuActivity)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null) {
					screen.findViewById(R.id.start_btn).performClick();
					continue;
				}
				// The started class is loaded by name and built with its intent; asSubclass throws
				// ClassCastException if it is not an Activity.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("Screen: " + screen.getClass().getSimpleName());
			}
			// 20 rounds of idling with 100 ms real sleeps, about 2 s, let background loads post
			// their results before the title is read.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			TextView title = (TextView) screen.findViewById(R.id.bar_center_title);
			// Screens without bar_center_title print only their class name.
			System.out.println("Shows: " + screen.getClass().getSimpleName() + (title == null ? "" : " \"" + title.getText() + "\""));
			View root = screen.getWindow().getDecorView();
			// The decor view's size comes from the layout pass done in setup; createBitmap throws
			// IllegalArgumentException if either side is 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture: target/screen.png");
		}
	}
}
