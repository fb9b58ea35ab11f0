/*
 * Drives the app's splash and viewer activities through Robolectric and checks paging, consent,
 * autoplay, shuffle and the intents or log lines that buttons produce. Every test starts from
 * launch, which builds the splash from the launcher intent, advances the main looper two seconds
 * so the splash starts the viewer, then builds that viewer. The helpers read what the viewer shows
 * through its resource ids and its shadowed drawables. Calls that only log are checked by
 * searching ShadowLog. The static ad-view answer is put back to false after each test.
 */
package kr.co.brarerix.spic075;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.earlysoft.lib.EarlyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What the app does, through its own classes, started as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class SexyAppTest
{
	private Sexy_Intro intro;
	private Intent started;
	/**
	 * The controller is kept so that a test can drive the viewer's lifecycle down to destroy.
	 */
	private ActivityController<Sexy_View> controller;
	private Sexy_View view;

	/**
	 * Tests also call this again to simulate a second start; it reassigns every field, so the
	 * helpers then act on the new viewer.
	 */
	@Before
	public void launch()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intro = Robolectric.buildActivity(Sexy_Intro.class, launcher).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		started = shadowOf(intro).getNextStartedActivity();
		controller = Robolectric.buildActivity(Sexy_View.class, started).setup();
		view = controller.get();
	}

	@After
	public void noAdView()
	{
		EarlyUtils.setAdView(false);
	}

	@Test
	public void splashStartsViewerHandsOnChannelAndFinishes()
	{
		assertEquals(Sexy_View.class.getName(), started.getComponent().getClassName());
		assertTrue(logged("_DP goURL " + channel()));
		assertTrue(intro.isFinishing());
		assertEquals(R.anim.intro_in, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.intro_out, shadowOf(intro).getPendingTransitionExitAnimationResourceId());

		// Clearing the log first makes sure the earlier goURL line cannot satisfy the check; with
		// the ad view on, no channel hand-off is expected.
		ShadowLog.clear();
		EarlyUtils.setAdView(true);
		launch();
		assertFalse(logged("goURL"));
	}

	@Test
	public void viewerOpensOnPictureOne()
	{
		assertShown(1);
		// A maximum of 9 fits ten pictures, because progress is always the picture number minus
		// one.
		assertEquals(9, ((SeekBar) view.findViewById(R.id.SeekBar01)).getMax());
	}

	@Test
	public void consentOkSendsAccessLogAndIsNotAskedAgain() throws Exception
	{
		// The device id and the first Google account become the device_id and email fields of the
		// expected query.
		Settings.Secure.putString(view.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		shadowOf(AccountManager.get(view)).addAccount(new Account("me@example.com", "com.google"));
		BlockingQueue<String> queries = new LinkedBlockingQueue<>();
		// The receiver listens on the port taken from the app's own log URL, so the app's request
		// reaches it.
		int port = Uri.parse(view.getString(R.string.url_store_acc_log)).getPort();
		HttpServer receiver = HttpServer.create(new InetSocketAddress(port), 0);
		receiver.createContext("/", exchange ->
		{
			queries.add(exchange.getRequestURI().getQuery());
			// A length of -1 sends no response body, only status 200.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		receiver.start();
		try
		{
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(view.getString(R.string.msg_agree), shadowOf(prompt).getMessage());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("device_id=dev1&email=me@example.com&package=kr.co.brarerix.spic075&country=US",
					queries.poll(10, TimeUnit.SECONDS));
			// The status comes back from a background thread through a handler, so this polls up
			// to 200 times 50 ms, about ten seconds, idling the main looper each time so the
			// handler can run and log.
			for (int i = 0; i < 200 && !logged("msg.what=200"); i++)
			{
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(logged("msg.what=200"));
		} finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			receiver.stop(0);
		}
		assertEquals("Y", agreed());
		int shown = ShadowDialog.getShownDialogs().size();
		// After an OK the preference reads Y, and a fresh start must show no further dialog, so
		// the count stays the same.
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void consentBackLeavesNAndAsksAgain()
	{
		ShadowDialog.getLatestDialog().onBackPressed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("N", agreed());
		int shown = ShadowDialog.getShownDialogs().size();
		// Back leaves N, so the next start shows exactly one more dialog.
		launch();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void arrowsStepAndOverlaysHideThreeSecondsLater()
	{
		tap(R.id.right_btn);
		assertShown(2);
		assertOverlays(View.VISIBLE);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertOverlays(View.INVISIBLE);
		tap(R.id.left_btn);
		assertShown(1);
	}

	@Test
	public void indexWrapsBothWaysByArrowAndSwipe()
	{
		// Left from picture 1 wraps to 10 and right from 10 wraps to 1; swipe(250, 300) moves the
		// finger right and steps back, while swipe(300, 250) steps forward.
		tap(R.id.left_btn);
		assertShown(10);
		tap(R.id.right_btn);
		assertShown(1);
		swipe(250, 300);
		assertShown(10);
		swipe(300, 250);
		assertShown(1);
	}

	@Test
	public void swipeStepsAndLightsItsArrowOnlyPastTwentyPixels()
	{
		swipe(300, 250);
		assertShown(2);
		assertEquals(R.layout.rightbtn_on, resource(view.Right_button.getBackground()));
		swipe(250, 300);
		assertShown(1);
		assertEquals(R.layout.leftbtn_on, resource(view.Left_button.getBackground()));
		// A 20-pixel move changes no picture, but the overlays still appear and hide after three
		// seconds.
		swipe(300, 280);
		swipe(280, 300);
		assertShown(1);
		assertOverlays(View.VISIBLE);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertOverlays(View.INVISIBLE);
	}

	@Test
	public void seekBarReleaseShowsItsPicture()
	{
		SeekBar bar = view.findViewById(R.id.SeekBar01);
		bar.setProgress(4);
		// The picture changes only on release, and progress 4 maps to picture 5.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertShown(5);
	}

	@Test
	public void autoplayTicksEveryThreeSecondsUntilPlayAgain()
	{
		// Play steps once at once (1 to 2) and then once every three seconds; after play is tapped
		// again the picture stays at 3.
		tap(R.id.play);
		assertShown(2);
		assertEquals(R.drawable.btn_stop, icon(R.id.play));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertShown(3);
		tap(R.id.play);
		assertEquals(R.drawable.btn_play, icon(R.id.play));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertShown(3);
		tap(R.id.play);
		// Play is started again before the lifecycle ends, to check that destroy leaves no pending
		// tick.
		controller.pause().stop().destroy();
		assertFalse(view.tHandler.hasMessages(0));
	}

	@Test
	public void oneTapRestartsAutoplayStoppedByAnotherControl()
	{
		for (int control : new int[] { R.id.right_btn, R.id.left_btn, R.id.list_btn, R.id.viewFlipper })
		{
			tap(R.id.play);
			if (control == R.id.viewFlipper)
			{
				// A touch that starts and ends at the same x is a tap on the flipper, not a swipe.
				swipe(100, 100);
			} else
			{
				tap(control);
			}
			assertEquals(R.drawable.btn_play, icon(R.id.play));
			int stopped = picture();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals(stopped, picture());
			tap(R.id.play);
			assertEquals(R.drawable.btn_stop, icon(R.id.play));
			// Restarting steps at once: if autoplay stopped on 3 it shows 4, and if it stopped on
			// 10 it wraps to 1.
			assertShown(stopped % 10 + 1);
			tap(R.id.play);
		}
	}

	@Test
	public void shuffleMakesAutoplayPickAtRandom()
	{
		tap(R.id.ran);
		assertEquals(R.drawable.btn_one, icon(R.id.ran));
		tap(R.id.play);
		boolean random = false;
		// The check passes once any of the 30 ticks lands somewhere other than the next picture in
		// order; every tick must still land on a known picture.
		for (int i = 0; i < 30; i++)
		{
			int before = picture();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertTrue(picture() > 0);
			assertShown(picture());
			random |= picture() != before % 10 + 1;
		}
		assertTrue(random);
		// A second tap on the shuffle button restores stepping in order.
		tap(R.id.ran);
		assertEquals(R.drawable.btn_ran, icon(R.id.ran));
		int before = picture();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertShown(before % 10 + 1);
	}

	@Test
	public void listWithoutAdViewHandsOnChannel()
	{
		tap(R.id.play);
		tap(R.id.list_btn);
		assertEquals(R.drawable.btn_play, icon(R.id.play));
		// With the ad view off, the list button stops autoplay and hands the channel on under a
		// different key than the splash.
		assertTrue(logged("_BB goURL " + channel()));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void listWithAdViewInKoreaOpensPartnerSite()
	{
		EarlyUtils.setAdView(true);
		assertEquals("http://www.partner-site.example/m/app/main.html?U_=APP", opened(R.id.list_btn));
	}

	@Test
	public void listWithAdViewElsewhereOpensMarketSearch()
	{
		EarlyUtils.setAdView(true);
		assertEquals("market://search?q=pub:sample_publisher", opened(R.id.list_btn));
	}

	@Test
	public void setOpensDeveloperSearch()
	{
		assertEquals("market://search?q=pub:sample_developer", opened(R.id.btn_set));
	}

	@Test
	public void resultShowsPictureByIndexOrFirstWithoutIt()
	{
		// An index extra of 4 shows picture 5 and hides the overlays; with no extra the viewer
		// falls back to picture 1.
		view.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", 4));
		assertShown(5);
		assertOverlays(View.INVISIBLE);
		view.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertShown(1);
	}

	private void tap(int id)
	{
		view.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the test checks the
		// result.
		ShadowLooper.idleMainLooper();
	}

	private void swipe(float from, float to)
	{
		// Only a down and an up are sent, both at y 100, so only the x distance decides the swipe.
		view.flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		view.flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
	}

	private String opened(int id)
	{
		tap(id);
		// This consumes the started intent, so each call sees only the newest one.
		Intent intent = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private int resource(Drawable drawable)
	{
		return shadowOf(drawable).getCreatedFromResId();
	}

	private int icon(int id)
	{
		return resource(((ImageView) view.findViewById(id)).getDrawable());
	}

	private int picture()
	{
		// indexOf gives -1 for an unknown drawable, so picture returns 0 in that case, which the
		// shuffle test rules out.
		return Arrays.asList(view.IMAGES1).indexOf(resource(((ImageView) view.flipper.getCurrentView()).getDrawable())) + 1;
	}

	private void assertShown(int number)
	{
		assertEquals(number, picture());
		assertEquals("" + number, ((TextView) view.findViewById(R.id.nowcount)).getText().toString());
		// The counter text and the seek bar must agree with the picture: picture 5 means text "5"
		// and progress 4.
		assertEquals(number - 1, ((SeekBar) view.findViewById(R.id.SeekBar01)).getProgress());
	}

	private void assertOverlays(int visibility)
	{
		assertEquals(visibility, view.Left_layout.getVisibility());
		assertEquals(visibility, view.Right_layout.getVisibility());
	}

	private String channel()
	{
		int[] ch = view.getResources().getIntArray(R.array.channel);
		// The first three channel values are joined as "a,b,c", the same format as the goURL log
		// line.
		return ch[0] + "," + ch[1] + "," + ch[2];
	}

	private String agreed()
	{
		// An absent key reads as N, so a fresh install counts as not agreed.
		return view.getSharedPreferences("setting_info", Context.MODE_PRIVATE).getString("isAgree", "N");
	}

	private static boolean logged(String text)
	{
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}
}
