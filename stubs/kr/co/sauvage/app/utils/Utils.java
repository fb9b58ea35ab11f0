// Replacement for the outside utilities (kr.co.sauvage.app.utils): the device id and the e-mail
// of the first Google account on the device.
package kr.co.sauvage.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

public class Utils
{
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getEmail(Context context)
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
