// Replacement for the outside HTTP helper (kr.co.sauvage.app.http): a real GET on a background
// thread that hands the handler the HTTP status code as msg.what, or -1 when the request fails.
package kr.co.sauvage.app.http;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection
{
	private final Handler handler;

	public HttpConnection(Handler handler)
	{
		this.handler = handler;
	}

	public void get(final String url)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				int code;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e)
				{
					code = -1;
				}
				handler.sendEmptyMessage(code);
			}
		}).start();
	}
}
