/*
 * Robolectric tests that drive LightActivity through its three buttons, battery broadcasts, the
 * no-torch dialog and its lifecycle, and check the flash mode, button labels and backgrounds, the
 * camera's release and the click players through Phone. Each test calls start first, which builds
 * Phone before the activity so the flash modes and the media player listener are in place when
 * setup runs. Main-looper time moves only when press, pass or sendBattery idle it. The SOS thread
 * runs in real time and is polled with flashBecomes and within. exit tears down whatever a test
 * leaves alive.
 */
package com.garridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

	/**
	 * Set by start; every test must call start first, because exit reads activity even when the
	 * test fails.
	 */
	private Phone phone;
	private ActivityController<LightActivity> controller;
	private LightActivity activity;

	/**
	 * Phone is built before setup because the activity opens the camera during setup and must find
	 * the flash modes this test asks for.
	 */
	private void start(boolean torch) {
		phone = new Phone(torch);
		controller = Robolectric.buildActivity(LightActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void exit() {
		// Tests that end with pause().stop().destroy() have already destroyed the activity, so
		// destroy is called only for the rest.
		if (!activity.isDestroyed()) {
			controller.destroy();
		}
	}

	private Button button(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Idling after the click runs anything the click posted to the main looper before the test
	 * asserts on it.
	 */
	private void press(int id) {
		button(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only the looper's clock moves, so countdown ticks run at once while the real-time SOS thread
	 * gets no extra time.
	 */
	private void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private void assertButton(int id, String text, String background) {
		assertEquals(text, button(id).getText().toString());
		assertEquals(background, Phone.background(button(id)));
	}

	/**
	 * Idling lets the registered receiver handle the broadcast before the label is read.
	 */
	private void sendBattery(Integer level) {
		Phone.sendBattery(activity, level);
		ShadowLooper.idleMainLooper();
	}

	// The SOS thread sleeps in real time, so its flashes are polled for: a flash that must come is
	// given 10 s, and one that must not come 2 s, longer than any gap in the SOS pattern (1.62 s).
	private boolean flashBecomes(String mode, long millis) throws InterruptedException {
		return within(millis, () -> mode.equals(phone.flashMode()));
	}

	/**
	 * Checks the condition every 5 ms of real time and returns true at the first success, or false
	 * once millis have passed; with millis of 0 or less it returns false without checking.
	 */
	private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The SOS thread is recognised by any live stack frame from a nested or anonymous class of
	 * LightActivity, whose names start with "LightActivity$".
	 */
	private static boolean sosThreadAlive() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(LightActivity.class.getName() + "$"));
	}

	@Test
	public void launchPutsBannerInAdmAndImpactFontOnBatteryAnd60s() {
		start(true);
		assertTrue(((LinearLayout) activity.findViewById(R.id.adm)).getChildAt(0) instanceof AdView);
		Typeface impact = Typeface.createFromAsset(activity.getAssets(), "fonts/impact.ttf");
		assertEquals(impact, button(R.id.battery).getTypeface());
		assertEquals(impact, button(R.id.btn60s).getTypeface());
	}

	@Test
	public void batteryShowsLevelAndIcon() {
		start(true);
		sendBattery(35);
		assertButton(R.id.battery, "35%", "medbattery");
		controller.pause().stop().destroy();
		sendBattery(50); // a closed app no longer hears the battery
		assertButton(R.id.battery, "35%", "medbattery");
	}

	@Test
	public void onOffSwitchesTorchOnAndOff() {
		start(true);
		press(R.id.btnonoff);
		assertEquals("torch", phone.flashMode());
		assertButton(R.id.btnonoff, "ON/OFF", "onoffon");
		press(R.id.btnonoff);
		assertEquals("off", phone.flashMode());
		assertButton(R.id.btnonoff, "ON/OFF", "onoff");
	}

	@Test
	public void sixtySecondTorchCountsDownAndSwitchesOff() {
		start(true);
		press(R.id.btn60s);
		assertEquals("torch", phone.flashMode());
		assertEquals("saumuoion", Phone.background(button(R.id.btn60s)));
		// The extra 100 ms lets the tick at the 60 s mark run, since 60,000 alone may leave it
		// just unreached.
		pass(60_100);
		assertEquals("off", phone.flashMode());
		assertButton(R.id.btn60s, "60s", "saumuoi");
	}

	@Test
	public void sosBlinksUntilPressedAgain() throws InterruptedException {
		start(true);
		press(R.id.btnsos);
		assertEquals("soson", Phone.background(button(R.id.btnsos)));
		// Torch, then off, then torch again proves at least one full blink, not just a single
		// switch-on.
		assertTrue(flashBecomes("torch", 10_000));
		assertTrue(flashBecomes("off", 10_000));
		assertTrue(flashBecomes("torch", 10_000));
		press(R.id.btnsos);
		assertEquals("off", phone.flashMode());
		assertEquals("sos", Phone.background(button(R.id.btnsos)));
		assertFalse(flashBecomes("torch", 2000));
	}

	@Test
	public void noTorchShowsDialogWhoseOkClosesAndExitStillReleases() {
		start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without torch mode the dialog is already showing once setup returns, before any button
		// is pressed.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("does not support Flashlight"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		Camera camera = Phone.camera(activity);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void resumeWhileLitAppliesTorchAgain() {
		start(true);
		for (int button : new int[] { R.id.btnonoff, R.id.btn60s }) { // steady, then the countdown
			press(button);
			controller.pause();
			// The flash is switched off while the app is paused, so only the resume itself can put
			// torch back.
			phone.flash.setFlashMode("off");
			controller.resume();
			assertEquals("torch", phone.flashMode());
		}
	}

	@Test
	public void exitSwitchesOffReleasesCameraAndEndsSosThread() throws InterruptedException {
		start(true);
		press(R.id.btnsos);
		assertTrue(flashBecomes("torch", 10_000));
		Camera camera = Phone.camera(activity);
		controller.pause().stop().destroy();
		assertEquals("off", phone.flashMode());
		assertTrue(shadowOf(camera).isReleased());
		// After destroy the SOS thread has to end by itself, so the test waits up to 10 s for it.
		assertTrue(within(10_000, () -> !sosThreadAlive()));
	}

	@Test
	public void everyPressPlaysAClick() {
		start(true);
		press(R.id.btnonoff);
		press(R.id.btn60s);
		press(R.id.btnsos);
		assertEquals(3, phone.clicks());
		// Three presses give three started players, whatever their later state.
		pass(100); // each click sound is released once it has played
		assertEquals(3, phone.released());
	}

	@Test
	public void batteryIconThresholdsAndMissingLevel() {
		start(true);
		// Traced: 20 gives lowbattery, 21 and 40 give medbattery, and 41 gives battery, so the
		// bands are up to 20, 21 to 40, and 41 and up.
		sendBattery(20);
		assertButton(R.id.battery, "20%", "lowbattery");
		sendBattery(21);
		assertButton(R.id.battery, "21%", "medbattery");
		sendBattery(40);
		assertButton(R.id.battery, "40%", "medbattery");
		sendBattery(41);
		assertButton(R.id.battery, "41%", "battery");
		// With the level extra left out, the label reads 0% and the icon falls into the low band.
		sendBattery(null);
		assertButton(R.id.battery, "0%", "lowbattery");
	}

	@Test
	public void oneModeDrivesTheFlashAtATime() throws InterruptedException {
		start(true);
		press(R.id.btnonoff);
		press(R.id.btn60s); // the countdown switches steady torch off
		assertEquals("onoff", Phone.background(button(R.id.btnonoff)));
		press(R.id.btnsos); // SOS stops the countdown
		pass(1000);
		assertButton(R.id.btn60s, "60s", "saumuoi");
		press(R.id.btn60s); // the countdown stops SOS, which blinks no more
		assertEquals("sos", Phone.background(button(R.id.btnsos)));
		// The countdown now holds torch on, so a flash that turns off within 2 s would mean SOS
		// still blinks.
		assertFalse(flashBecomes("off", 2000));
		press(R.id.btnonoff); // on/off stops the countdown
		pass(1000);
		assertButton(R.id.btn60s, "60s", "saumuoi");
		press(R.id.btnsos); // SOS switches steady torch off
		assertEquals("onoff", Phone.background(button(R.id.btnonoff)));
		press(R.id.btnonoff); // on/off stops SOS
		assertEquals("sos", Phone.background(button(R.id.btnsos)));
	}

	@Test
	public void countdownLabelRoundsUpAndResetsWhenStoppedEarly() {
		start(true);
		press(R.id.btn60s);
		assertEquals("60s", button(R.id.btn60s).getText().toString());
		pass(1000);
		assertEquals("59s", button(R.id.btn60s).getText().toString());
		// At 59.5 s after the press, 0.5 s is left and the label shows 1s, so the remaining time
		// is rounded up, not down.
		pass(58_500);
		assertEquals("1s", button(R.id.btn60s).getText().toString());
		press(R.id.btn60s);
		assertEquals("off", phone.flashMode());
		assertButton(R.id.btn60s, "60s", "saumuoi");
	}
}
