package tw.com.talnomex.mlearn.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import tw.com.talnomex.mlearn.StandInTest;

/**
 * The start (not part of the test run): the stand-in server and one launcher activity under Robolectric.
 * mvn test -Dtest=StartScreen -Dlauncher=ICT_Login_Activity prints the screen's texts and writes
 * target/start-ICT_Login_Activity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends StandInTest {

	@Test
	public void start() throws Exception {
		String launcher = System.getProperty("launcher", "ICT_Login_Activity");
		// The name is resolved in the app package, and asSubclass throws ClassCastException for a
		// class that is not an Activity.
		Class<? extends Activity> type = Class.forName("tw.com.talnomex.mlearn." + launcher).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			// The always-true condition makes waitUntil idle the main looper once. The loop
			// repeats this with short sleeps for three seconds, so callbacks posted by background
			// work still get run.
			waitUntil("the screen", () -> true);
			Thread.sleep(100);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + launcher + " ==\n" + screen(activity));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-" + launcher + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
