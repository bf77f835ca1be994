package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import tw.com.talnomex.mlearn.stub.MService;

/** Runs each test against a fresh stand-in server, reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected MService server;

	@Before
	public void startServer() {
		server = MService.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, as the screen would show it. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Builds the activity that the screen started last, as the user goes on. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Opens the screen once for each of its tabs, shows the tab and leaves the screen while the tabs' requests wait on
	 * a server that answers none; its connections then break, and the failures come back after the screen is gone.
	 */
	protected static void leaveEachTabBeforeItsAnswer(Class<? extends SherlockFragmentActivity> type) throws IOException {
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			for (int tab = 0, tabs = 1; tab < tabs; tab++) {
				ActivityController<? extends SherlockFragmentActivity> screen = Robolectric.buildActivity(type).setup();
				ActionBar bar = screen.get().getSupportActionBar();
				tabs = Math.max(1, bar.getTabCount());
				if (bar.getTabCount() > 0) {
					bar.selectTab(bar.getTabAt(tab));
				}
				shadowOf(Looper.getMainLooper()).idle();
				screen.pause().stop().destroy();
			}
		}
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Touches the window at (x, y): down, optional moves to each next point, and up where the last one is. */
	protected static void touch(View window, float... xy) {
		long down = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, action, xy[i], xy[i + 1], 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * last + 50, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
		frames(window, last > 0 ? 15 : 1);
	}

	/** Lets the screen run, a frame drawn each 200 ms, so that the scrolls set going (and the flings of a swipe) come to rest. */
	private static void frames(View window, int count) {
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			window.draw(frame);
		}
	}

	/** Taps a view as a finger does, once the screen has shown for a moment: down and up at its centre, through its window. */
	protected static void tap(View view) {
		frames(view.getRootView(), 5);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** All texts that a view tree shows, one string. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	protected static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
