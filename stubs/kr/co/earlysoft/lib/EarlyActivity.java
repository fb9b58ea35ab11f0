// Stand-in for the ad library's base activity (kr.co.earlysoft.lib), which can't be had here:
// it only keeps the market settings it is given.
package kr.co.earlysoft.lib;

import android.app.Activity;

public class EarlyActivity extends Activity
{
	private String mk_pid;
	private MarketType mk_type;

	public void set_mk_pid(String pid)
	{
		mk_pid = pid;
	}

	public void set_mk_type(MarketType type)
	{
		mk_type = type;
	}
}
