// Stand-in for the ad library's utilities (kr.co.earlysoft.lib), an ad service that is not rebuilt:
// no ad view is ever shown unless a test sets that answer, and goURL opens no ad but logs the
// channel numbers it was handed.
package kr.co.earlysoft.lib;

import android.content.Context;
import android.util.Log;

public class EarlyUtils
{
	private static final String TAG = "EarlyUtils";
	private static boolean adView;
	private final String key;

	public EarlyUtils(Context context, String key)
	{
		this.key = key;
	}

	/** For tests only: sets the answer of isAdView. */
	public static void setAdView(boolean shown)
	{
		adView = shown;
	}

	public boolean isAdView()
	{
		return adView;
	}

	public void goURL(int ch1, int ch2, int ch3)
	{
		Log.i(TAG, key + " goURL " + ch1 + "," + ch2 + "," + ch3);
	}
}
