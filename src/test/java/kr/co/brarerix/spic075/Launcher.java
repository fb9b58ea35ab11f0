// The start, not a test: does a phone's part in Robolectric, the app's host here, and holds none of
// the app's logic. The README's start command runs it; the normal test run leaves it out.
package kr.co.brarerix.spic075;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode lets drawing the decor view into a bitmap give real pixels rather than a
 * blank image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(launch);
		// Advancing the main looper two seconds lets the first activity's delayed work run; that
		// work should start the next activity, whose intent getNextStartedActivity then returns.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity viewer = open(shadowOf(splash).getNextStartedActivity());

		System.out.println("counter: " + ((TextView) viewer.findViewById(R.id.nowcount)).getText());
		// getLatestDialog is null when no dialog was ever shown, hence the null check before
		// isShowing.
		Dialog prompt = ShadowDialog.getLatestDialog();
		System.out.println("consent prompt up: " + (prompt != null && prompt.isShowing()));

		View screen = viewer.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on setup having laid the
		// decor view out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream cannot open.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static Activity open(Intent intent) throws Exception
	{
		// The component's class is loaded by name; asSubclass throws if it is not an Activity, and
		// setup takes it through create, start and resume.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
