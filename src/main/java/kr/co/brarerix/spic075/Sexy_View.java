/*
 * Shows a ten-image gallery in a ViewFlipper that the user moves through with left/right buttons,
 * horizontal swipes, a seek bar, an autoplay timer with optional random order, or an activity
 * result. All of these share index, the current position in IMAGES1, and copy it into the seek
 * bar. Each move adds a fresh ImageView, shows it, then removes the child before it so the flipper
 * does not keep growing. Buttons and touches reveal arrow overlays that a delayed task on mHandler
 * hides after three seconds. On first run an agreement dialog is shown; accepting it stores a flag
 * and sends an access-log request.
 */
package kr.co.brarerix.spic075;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Random;

import kr.co.earlysoft.lib.EarlyActivity;
import kr.co.earlysoft.lib.EarlyUtils;
import kr.co.earlysoft.lib.MarketType;
import kr.co.sauvage.app.http.HttpConnection;
import kr.co.sauvage.app.utils.Utils;

public class Sexy_View extends EarlyActivity implements View.OnTouchListener
{

	/**
	 * Arrow overlays made visible on any navigation and hidden again by the task in r.
	 */
	View Right_layout, Left_layout;
	View Right_button, Left_button;
	ViewFlipper flipper;
	/**
	 * Touch x positions from ACTION_DOWN and ACTION_UP, compared in onTouch to detect a swipe.
	 */
	float xAtDown;
	float xAtUp;
	/**
	 * Drives autoplay by re-sending message 0 to itself; autoplay is 1 while that loop runs and 0
	 * otherwise.
	 */
	Handler tHandler;
	int autoplay;
	Handler aHandler;
	/**
	 * 1 picks the next autoplay image at random, 0 steps in order.
	 */
	int shuffle;
	/**
	 * Current position, kept within 0..9 by wraps that hard-code 9 as the last index.
	 */
	int index;
	int v;
	private SeekBar m_sb;
	private TextView nowProgress;
	/**
	 * The pending hide-overlays task and the handler it was posted on, kept so the next
	 * interaction can cancel it and restart the countdown.
	 */
	private Runnable r;
	private Handler mHandler;
	CheckBox checkBox;

	/**
	 * Ten entries; the wrap bounds 0 and 9 used throughout depend on this length.
	 */
	Integer[] IMAGES1 = new Integer[] { R.drawable.view_01, R.drawable.view_02,
			R.drawable.view_03, R.drawable.view_04, R.drawable.view_05,
			R.drawable.view_06, R.drawable.view_07, R.drawable.view_08,
			R.drawable.view_09, R.drawable.view_10 };
	
	private static final String TAG = "EARLY_DEBUG";
	private static final int DIALOG_RECEIVE_EMAIL_AGREE_ID = 3;
	private SharedPreferences setting_info;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		// Holds the "isAgree" flag that decides whether the agreement dialog appears.
		setting_info = getSharedPreferences("setting_info", MODE_PRIVATE);
		set_mk_pid(getPackageName());
		set_mk_type(MarketType.GOOGLE_MARKET);
		
		// A missing flag reads as "N", so the dialog shows on every launch until OK is pressed.
		if(setting_info.getString("isAgree", "N").equals("N")) {
			showDialog(DIALOG_RECEIVE_EMAIL_AGREE_ID); 
		}
		
		Left_layout= findViewById(R.id.left_lay);
		Right_layout = findViewById(R.id.right_lay);
		Left_button = findViewById(R.id.left_btn);
		Right_button = findViewById(R.id.right_btn);

		//첫사진
		m_sb = (SeekBar) findViewById(R.id.SeekBar01);
		nowProgress = (TextView) findViewById(R.id.nowcount);
		m_sb.setOnSeekBarChangeListener(seekBarListener);
		flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		flipper.setOnTouchListener(this);
		index = 0;
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
	
		// Seeds the flipper with one child so later navigation always has a previous child to
		// remove.
		flipper.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		img.setImageResource(IMAGES1[index]);
		
		final ImageView ranbtn = (ImageView) findViewById(R.id.ran);

		// 셔플 재생
		ranbtn.setOnClickListener(new View.OnClickListener()
		{
			// Odd j means shuffle is off: starting at 1, the first tap turns shuffle on and makes
			// j 2, and the next tap turns it off and returns j to 1.
			int j = 1;
			public void onClick(View v)
			{
				if (j % 2 == 1)
				{
					j++;
					shuffle=1;
					ranbtn.setImageResource(R.drawable.btn_one);
					
				} else
				{
					j--;
					shuffle=0;
					ranbtn.setImageResource(R.drawable.btn_ran);
				}
			}
		});

		final ImageView playbtn = (ImageView) findViewById(R.id.play);

		// 자동 재생 버튼
		playbtn.setOnClickListener(new View.OnClickListener()
		{
			// Decides by the autoplay flag, which every control that stops autoplay resets, so one tap
			// starts it again.
			public void onClick(View v)
			{
				if (autoplay == 0) {
					autoplay=1;
					playbtn.setImageResource(R.drawable.btn_stop);
					
					flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.intro_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.intro_out));
				
					// A new handler is made on each start. Its handleMessage advances one image
					// and schedules itself again, and the first message is sent at once, so the
					// first change happens immediately.
					tHandler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							ImageView img = new ImageView(Sexy_View.this);
													
							img.setScaleType(ImageView.ScaleType.FIT_XY);							
							//셔플
							if (shuffle== 1) {
								Random ran=new Random();
								// May draw the index already shown, in which case the same image
								// slides in again.
								int ranNum=ran.nextInt(IMAGES1.length);
								index=ranNum;
								flipper.addView(img);							
								
								img.setImageResource(IMAGES1[ranNum]);
								
								flipper.showNext();
								if (flipper.getDisplayedChild() > 0) {
									flipper.removeViewAt(flipper.getDisplayedChild() - 1);
								}
							}
							//일반재생
							else 							
							{
								
								index++;
								// Wraps forward, so from index 9 the next image is 0.
								if (index > 9) index = 0;

								flipper.addView(img);
								
								img.setImageResource(IMAGES1[index]);
								flipper.showNext();
								if (flipper.getDisplayedChild() > 0) {
									flipper.removeViewAt(flipper.getDisplayedChild() - 1);
								}
							}
							m_sb.setProgress(index);
							// Re-arms the loop every three seconds until removeMessages(0) cancels
							// it.
							tHandler.sendEmptyMessageDelayed(0, 3000);
						}
					};
					tHandler.sendEmptyMessage(0);
				} else {
					autoplay=0;
					playbtn.setImageResource(R.drawable.btn_play);
					// tHandler is set here because autoplay only becomes 1 in the branch that
					// creates it.
					tHandler.removeMessages(0);
				}
			}
		});

		// 왼쪽 버튼
		Button left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				playbtn.setImageResource(R.drawable.btn_play);
				// Checking autoplay first keeps removeMessages off a tHandler that was never
				// created.
				if (autoplay==1) {
					autoplay=0;
					tHandler.removeMessages(0);
				}
				
				Right_layout.setVisibility(View.VISIBLE);
				Left_button.setBackgroundResource(R.layout.leftbtn);

				// mHandler is null before the first interaction, and the catch absorbs that;
				// otherwise this cancels the pending hide so the three-second countdown restarts.
				try
				{
					mHandler.removeCallbacks(r);

				} catch (Exception npe)
				{

				}
				Left_layout.setVisibility(View.VISIBLE);

				mHandler = new Handler();
				r = new Runnable()
				{
					public void run()
					{
						Right_layout.setVisibility(View.INVISIBLE);
						Left_layout.setVisibility(View.INVISIBLE);
					}
				};
				mHandler.postDelayed(r, 3000);
				// Wraps backward, so from index 0 the previous image is 9.
				index--;
				if (index < 0) index = 9;
				m_sb.setProgress(index);
				
				ImageView img = new ImageView(Sexy_View.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				flipper.addView(img);
				img.setImageResource(IMAGES1[index]);
				flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_out));
				flipper.showNext();
				
				if (flipper.getDisplayedChild() > 0) 
				{
					flipper.removeViewAt(flipper.getDisplayedChild() - 1);
				}
			}
		});

		// 오른쪽 버튼
		Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				playbtn.setImageResource(R.drawable.btn_play);
				if (autoplay==1) {
					autoplay=0;
					tHandler.removeMessages(0);
				}
				
				
				// Same forward wrap as autoplay, but with push-left animations to match the
				// direction.
				index++;
				if (index > 9) index = 0;
				m_sb.setProgress(index);
				ImageView img = new ImageView(Sexy_View.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				flipper.addView(img);
				img.setImageResource(IMAGES1[index]);
				Left_layout.setVisibility(View.VISIBLE);
				Right_button.setBackgroundResource(R.layout.rightbtn);
			
				try
				{
					mHandler.removeCallbacks(r);

				} catch (Exception npe)
				{

				}
				Right_layout.setVisibility(View.VISIBLE);

				mHandler = new Handler();
				r = new Runnable()
				{
					public void run()
					{
						Right_layout.setVisibility(View.INVISIBLE);
						Left_layout.setVisibility(View.INVISIBLE);
					}
				};
				mHandler.postDelayed(r, 3000);
				flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_left_out));
				flipper.showNext();
				if (flipper.getDisplayedChild() > 0) 
				{				
					flipper.removeViewAt(flipper.getDisplayedChild() - 1);
				}	
	
			}
		});

		// 디렉토리 버튼
		Button list_btn = (Button) findViewById(R.id.list_btn);
		list_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
					playbtn.setImageResource(R.drawable.btn_play);
					if (autoplay==1) {
						autoplay=0;
						tHandler.removeMessages(0);
					}
				
					//광고
					EarlyUtils eutils = new EarlyUtils(v.getContext(), v.getContext().getPackageName() + "_BB");
					if (!eutils.isAdView()) {					 
						int[] ch = getResources().getIntArray(R.array.channel);
						eutils.goURL(ch[0], ch[1], ch[2]);
					}
					else {
						// The device locale's country picks which page the ACTION_VIEW intent
						// opens: the partner site for "KR", a store search otherwise.
						if (getResources().getConfiguration().locale.getCountry().equals("KR")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://www.partner-site.example/m/app/main.html?U_=APP"));
							startActivity(intent);
						}
						else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://search?q=pub:sample_publisher"));
							startActivity(intent);
						}
					}
					
					overridePendingTransition(R.anim.intro_in, R.anim.intro_out);
			}
		});

		// Opens a store search page and does not touch autoplay.
		Button btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//광고
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:sample_developer"));
				startActivity(intent);
				
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A running autoplay re-arms itself, so it is stopped here with the screen.
		if (autoplay==1) {
			tHandler.removeMessages(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The "data" extra is used directly as an IMAGES1 index (default 0), so the sender
			// must supply 0..9. The overlays are hidden at once instead of on a timer.
			case 1:
				Right_layout.setVisibility(View.INVISIBLE);
				Left_layout.setVisibility(View.INVISIBLE);
				index = data.getIntExtra("data", 0);
				m_sb.setProgress(index);
				
				ImageView img = new ImageView(Sexy_View.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				flipper.addView(img);
				img.setImageResource(IMAGES1[index]);
				flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.intro_in));
				flipper.showNext();

				if (flipper.getDisplayedChild() > 0) 
				{
					flipper.removeViewAt(flipper.getDisplayedChild() - 1);
				}
				
				break;
			}
		}
	}

	/**
	 * Jumps only when the thumb is released; onProgressChanged just updates the counter.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{

		public void onStopTrackingTouch(SeekBar seekBar)
		{
			ImageView img = new ImageView(Sexy_View.this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			

			flipper.addView(img);
			// The seek bar's progress becomes the index, so its maximum must not exceed 9.
			index=m_sb.getProgress();
			img.setImageResource(IMAGES1[index]);
			flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.intro_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.intro_out));
			flipper.showNext();
			if (flipper.getDisplayedChild() > 0) 
			{
				flipper.removeViewAt(flipper.getDisplayedChild() - 1);
			}
			
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
		{
			// Shows a one-based position: progress 0 displays "1" and progress 9 displays "10".
			nowProgress.setText("" + (progress+1));

		}
	};

	/**
	 * Every touch on the flipper stops autoplay and re-shows the overlays; returning true keeps
	 * ACTION_UP events coming so swipes can be measured.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v != flipper)
		{
			return false;
		}

		// Created on every event but added to the flipper only when a swipe is detected.
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);


		if (v == flipper) 
		{
			
					
			ImageView playbtn = (ImageView) findViewById(R.id.play);
			playbtn.setImageResource(R.drawable.btn_play);
			if(autoplay==1) {
				autoplay=0;
				tHandler.removeMessages(0);
			}
			Right_button.setBackgroundResource(R.layout.rightbtn);
			Left_button.setBackgroundResource(R.layout.leftbtn);

			try
			{
				mHandler.removeCallbacks(r);

			} catch (Exception npe)
			{

			}
			Right_layout.setVisibility(View.VISIBLE);
			Left_layout.setVisibility(View.VISIBLE);

			mHandler = new Handler();
			r = new Runnable()
			{
				public void run()
				{
					Right_layout.setVisibility(View.INVISIBLE);
					Left_layout.setVisibility(View.INVISIBLE);
				}
			};
			mHandler.postDelayed(r, 3000);

		}

		// 좌우 스와이프로 사진 넘기기
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			xAtDown = event.getX();
		}

		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			xAtUp = event.getX();

			// A left swipe of more than 20 px goes forward: down at 300 and up at 270 gives 290 <
			// 300, so the index advances; up at 285 gives 305, which is not less, so nothing
			// happens.
			if (xAtUp + 20 < xAtDown)
			{
				index++;
				if (index > 9) index = 0;
				m_sb.setProgress(index);
				
				flipper.addView(img);
				img.setImageResource(IMAGES1[index]);
				// Highlights the right arrow and hides the left overlay, which the earlier pending
				// hide task later clears.
				Right_button.setBackgroundResource(R.layout.rightbtn_on);
				Left_layout.setVisibility(View.INVISIBLE);
				
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				flipper.showNext();
				if (flipper.getDisplayedChild() > 0) 
				{
					flipper.removeViewAt(flipper.getDisplayedChild() - 1);
				}
	
			}
			
			else if (xAtUp > xAtDown + 20)
			{
				Left_button.setBackgroundResource(R.layout.leftbtn_on);
				Right_layout.setVisibility(View.INVISIBLE);
				index--;
				if (index < 0) index = 9;
				m_sb.setProgress(index);
				
				flipper.addView(img);
				img.setImageResource(IMAGES1[index]);
			
				flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
				flipper.showNext();
				if (flipper.getDisplayedChild() > 0) 
				{
					flipper.removeViewAt(flipper.getDisplayedChild() - 1);
				}
				
			}
		}
		return true;
	}

	/**
	 * Only DIALOG_RECEIVE_EMAIL_AGREE_ID builds a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_RECEIVE_EMAIL_AGREE_ID:
			dialog = createAgreeDialog(R.string.msg_title, R.string.msg_agree);
			break;			
		}		
			  
		return dialog; 
	}	
	
	/**
	 * The dialog is cancelable, so dismissing it without OK leaves "isAgree" at "N" and it appears
	 * again on the next onCreate.
	 */
	private Dialog createAgreeDialog(int title_res_id, int message_res_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title_res_id)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(message_res_id)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button sends the log and records consent;
									// commit writes the flag synchronously.
									storeAccessLog();
									
									SharedPreferences.Editor editor = setting_info.edit();                                
									editor.putString("isAgree", "Y");
									editor.commit();
								}
							});
		
		return builder.create();
	}	
	// Access Log 저장
	private void storeAccessLog() {
		// Builds a GET query from device id, URI-encoded email, package name and locale country.
		// Only the email is encoded; the other values are appended as they are. The reply is
		// delivered to accessLogHandler.
		HttpConnection conn = new HttpConnection(accessLogHandler);
		conn.get(getString(R.string.url_store_acc_log) +
					"?device_id=" + Utils.getDeviceId(this) +
					"&email=" + Uri.encode(Utils.getEmail(this)) +
					"&package=" + this.getPackageName() +
					"&country=" + getResources().getConfiguration().locale.getCountry());
	}
	
	/**
	 * Only logs msg.what under TAG; the outcome of the request changes nothing else.
	 */
	public Handler accessLogHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg)
	    {
			 Log.d(TAG, "msg.what=" + msg.what);
		}
	};	
			
}
