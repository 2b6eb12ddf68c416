/*
 * Runs a flashlight screen that drives the camera flash in three modes (a steady light, a
 * 60-second timed light and a repeating SOS blink) and shows the battery level on a button.
 * onCreate opens the camera and checks for torch support. If torch is supported it wires the three
 * buttons; otherwise it shows a dialog whose OK finishes the activity. The modes share the turnon,
 * countdown and SOS flags, and each button clears the other modes before starting its own. A
 * background thread started in onCreate blinks the flash while SOS is set, and onDestroy stops
 * that thread, cancels the timer, turns the flash off and releases the camera.
 */
package com.garridex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.List;

public class LightActivity extends Activity {

	private Camera camera;
	private Button btnturnonoff;
	private Button btn60s;
	private Button sos;
	private boolean supportTorch;
	Boolean turnon=false;
	Boolean countdown=false;
	/**
	 * Written by the click handlers on the UI thread and read by the SOS thread on each step;
	 * volatile makes a write visible to that thread's next check.
	 */
	volatile Boolean SOS=false;
	Boolean soson=false;
	volatile Boolean exit=false;
	Thread thr;
	/**
	 * Current step of the SOS cycle, advanced by the SOS thread modulo durationSOS so it stays in
	 * 0 to 29, and set again by the SOS button.
	 */
	int time;
	/**
	 * Steps per SOS cycle; at 180 ms a step, 30 steps make one cycle of 5.4 seconds.
	 */
	int durationSOS=30;
	CountDownTimer counter;
	CountDownTimer soscounter;
	/**
	 * Each battery-changed broadcast sets the text to the level and picks the background: index 1
	 * at 20 or below, index 2 from 21 to 40, index 0 above. A level of 35 shows medbattery, and a
	 * missing extra reads as 0.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			Button battery = (Button) findViewById(R.id.battery);
			battery.setText(""+level+"%");
			int[] backs = new int[] { R.drawable.battery,R.drawable.lowbattery,
					R.drawable.medbattery };
			int back = 0;
			if (level <= 20)
				back = 1;
			else if (level <= 40)
				back = 2;
			battery.setBackgroundResource(backs[back]);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// For the steady or timed light, the mode goes to off and back to torch so the torch
		// setting is sent to the camera again on resume; SOS is left to its thread.
		if (turnon)
		{
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
		}
		else if (countdown)
		{
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.main);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		LinearLayout layout = (LinearLayout) findViewById(R.id.adm);

		layout.addView(adView);

		adView.loadAd(new AdRequest());
		this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

			// Camera.open returns null when there is no back-facing camera, and then no mode
			// button is wired.
			camera = Camera.open();
			if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			List<String> supportedFlash = params.getSupportedFlashModes();
			// A null list of flash modes counts as no torch support.
			supportTorch = supportedFlash != null
					&& supportedFlash.contains(Parameters.FLASH_MODE_TORCH);
			if (supportTorch) {

				btnturnonoff = (Button) findViewById(R.id.btnonoff);
				btnturnonoff.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A failed click sound is only printed, so the light still toggles.
						try {
							playSound();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (turnon) {
							turnOff();
						} else {
							turnOn();
						}
					}
				});
				// Plays the SOS blink pattern, advancing one step every 180 ms
				thr=new Thread(new Runnable() {
					
					
					@Override
					public void run() {
						while(!exit)
						{
							try {
								Thread.sleep(180);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Checking exit again after the sleep keeps the thread from touching
							// the flash once onDestroy has asked it to stop.
							if (exit) break;
							time=(time+1)%durationSOS;
							// While SOS is off, time keeps counting but the flash is left alone.
							if (SOS)
							{
								// Each on step below is followed by an off step here: one step
								// later for 1-2, 3-4, 5-6, 18-19, 20-21 and 22-23, and two steps
								// later for 8-10, 11-13 and 14-16. That gives three short, three
								// long and three short flashes, then dark from 23 until step 1 of
								// the next cycle.
								if (time==2||time==4||time==6||time==10||time==13||time==16||time==19||time==21||time==23)
								{
									
									if (camera!=null)
									{
										Camera.Parameters p = camera.getParameters();
										p.setFlashMode(Parameters.FLASH_MODE_OFF);
										camera.setParameters(p);
									}
									soson=false;
								}
								if (time==1||time==3||time==5||time==8||time==11||time==14||time==18||time==20||time==22)
								{
									Camera.Parameters parameters = camera.getParameters();
									parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
									camera.setParameters(parameters);
									soson=true;
								}
								
								
							}
						}
					}
				});
				thr.start();
				
				btn60s = (Button) findViewById(R.id.btn60s);
				
				btn60s.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							playSound();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A non-null counter means a countdown is running, so this press stops it.
						if (counter!=null) {
							Camera.Parameters p = camera.getParameters();
							p.setFlashMode(Parameters.FLASH_MODE_OFF);
							camera.setParameters(p);
							btn60s.setBackgroundResource(R.drawable.saumuoi);
							btn60s.setText("60s");
							if (counter != null) {
								counter.cancel();
								counter=null;
							}
							countdown=false;
						} else {
							// Starting a countdown first ends the steady light and SOS so neither
							// changes the torch it sets.
							if (turnon) {
								turnOff();
							}
							if (SOS) {
								SOS = !SOS;
								sos.setBackgroundResource(R.drawable.sos);
								turnOff();
							}
							Camera.Parameters parameters = camera
									.getParameters();
							parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
							camera.setParameters(parameters);
							btn60s.setBackgroundResource(R.drawable.saumuoion);

							countdown = true;
							// Lasts 60 seconds and ticks every 100 ms; each tick shows the
							// remaining seconds rounded up, so 59,950 ms shows 60s and 900 ms
							// shows 1s.
							counter=new CountDownTimer(60000, 100) {
									@Override
									public void onTick(
											long millisUntilFinished) {
										// Other handlers clear countdown, so a tick that finds it
										// false cancels this timer instead of redrawing the
										// button.
										if (!countdown) {
											cancel();
											return;
										}
										btn60s.setBackgroundResource(R.drawable.saumuoion);
										btn60s.setText(""+((millisUntilFinished + 999) / 1000)
												+ "s");
									}

									@Override
									public void onFinish() {
										if (camera != null) {
											Camera.Parameters p = camera
													.getParameters();
											p.setFlashMode(Parameters.FLASH_MODE_OFF);
											camera.setParameters(p);
										}
										btn60s
												.setBackgroundResource(R.drawable.saumuoi);
										btn60s.setText("60s");
										// Clearing counter makes the next 60s press start a new
										// countdown rather than stop one.
										counter = null;
										countdown = false;
									}

								};
								counter.start();
						}
					}
				});
				sos = (Button) findViewById(R.id.btnsos);
				sos.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							playSound();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// An active countdown is stopped first so its timer does not redraw the
						// 60s button or hold the torch while SOS runs.
						if (countdown)
						{
							Camera.Parameters p = camera.getParameters();
							p.setFlashMode(Parameters.FLASH_MODE_OFF);
							camera.setParameters(p);
							btn60s
									.setBackgroundResource(R.drawable.saumuoi);
							btn60s.setText("60s");
							if (counter != null) {
								counter.cancel();
								counter=null;
							}
							countdown=false;
						}
						if (turnon) {
							turnOff();
						} 
						// With time at 28, the thread's next steps are 29 and 0, so the first
						// flash begins at step 1, about 540 ms after the press, at the start of
						// the sequence.
						time=durationSOS-2;
						SOS=!SOS;
						
						if (SOS) 
						{
							
							sos.setBackgroundResource(R.drawable.soson);
							
						} else if (!SOS) 
						{
							
							// Turning SOS off also turns the flash off, since the thread may have
							// left it on mid-flash.
							if (camera!=null)
							{
								Camera.Parameters p = camera.getParameters();
								p.setFlashMode(Parameters.FLASH_MODE_OFF);
								camera.setParameters(p);
							}
							btn60s
									.setBackgroundResource(R.drawable.saumuoi);
							btn60s.setText("60s");
							counter = null;
							countdown = false;
							sos.setBackgroundResource(R.drawable.sos);
							
						}

					}
				});
			} else {
				// The dialog cannot be cancelled, so OK, which finishes the activity, is the only
				// way out of it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setMessage(
								"Your device does not support Flashlight LED, click OK to exit the application")
						.setCancelable(false).setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		// btn60s is set only when the camera opened and supports torch.
		if (btn60s != null) {
			btn60s.setTypeface(tf);
		}
		Button battery = (Button) findViewById(R.id.battery);

		battery.setTypeface(tf);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mBatInfoReceiver);
			// Setting exit ends the SOS thread loop, and the join waits out a step in progress so
			// that the thread no longer uses the camera. The flash is turned off before the camera
			// is released.
			exit=true;
			if (thr != null) {
				thr.join();
			}
			if (countdown) {
				if (counter!=null)
				{
					counter.cancel();
				}
				counter=null;
				countdown = false;
			}
			if (SOS) {
				if (soscounter!=null)
				{
					soscounter.cancel();
				}
				soscounter=null;
				SOS=false;
			}
			turnOff();
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	private void playSound() throws IOException {
		MediaPlayer mp = new MediaPlayer();
		// A new player is created for every click and released once it has played. The
		// descriptor can be closed once the data source has been set.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd("click.mp3");
		mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
				assetFileDescriptor.getStartOffset(),
				assetFileDescriptor.getLength());
		assetFileDescriptor.close();
		// prepare loads the clip on the calling thread before start plays it.
		mp.prepare();
		mp.start();

	}

	

	/**
	 * Clearing SOS stops the thread from changing the flash on its next steps, so the torch set
	 * here stays on.
	 */
	private void turnOn() {
		if (countdown) {
			if (camera!=null)
			{
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			}
			btn60s.setBackgroundResource(R.drawable.saumuoi);
			btn60s.setText("60s");
			if (counter != null) {
				counter.cancel();
			}
			counter = null;
			countdown = false;
		}
		if (SOS) {
			SOS = false;
			sos.setBackgroundResource(R.drawable.sos);
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		btnturnonoff.setBackgroundResource(R.drawable.onoffon);
		turnon = true;
		countdown = false;
		SOS = false;
	}

	/**
	 * turnon is cleared only when a camera exists. The button update is wrapped because
	 * btnturnonoff is assigned only with torch support, and onDestroy calls this method as well.
	 */
	private void turnOff() {

		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			turnon = false;
		}
		{
			try {
				btnturnonoff.setBackgroundResource(R.drawable.onoff);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
