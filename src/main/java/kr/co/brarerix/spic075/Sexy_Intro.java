/*
 * Shows a splash screen for two seconds, then opens Sexy_View. When EarlyUtils reports isAdView
 * false, it first passes the first three channel values to goURL. It then finishes with the intro
 * transition. The task runs from iHandler's queue, which onDestroy empties.
 */
package kr.co.brarerix.spic075;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import kr.co.earlysoft.lib.EarlyUtils;

public class Sexy_Intro extends Activity
{
	private Handler iHandler;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		iHandler=new Handler();
		Runnable r=new Runnable(){
			public void run()
			{
				Intent i=new Intent(Sexy_Intro.this,Sexy_View.class);
				startActivity(i);

				//광고
				EarlyUtils eutils = new EarlyUtils(Sexy_Intro.this, getPackageName() + "_DP");
				if (!eutils.isAdView()) {
					// R.array.channel needs at least three entries, or reading ch[2] throws.
					int[] ch = getResources().getIntArray(R.array.channel);
					eutils.goURL(ch[0], ch[1], ch[2]);
				}
				
				Sexy_Intro.this.finish();
				overridePendingTransition(R.anim.intro_in, R.anim.intro_out);
	
			}
		};
		iHandler.postDelayed(r, 2000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Back within the delay ends the splash without opening the viewer.
		iHandler.removeCallbacksAndMessages(null);
	}
}
