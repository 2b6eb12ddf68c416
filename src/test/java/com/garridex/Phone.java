package com.garridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

// The host's part of the phone that LightActivity runs on under Robolectric: a back camera,
// with or without torch mode, and a media player that plays the click sound.
final class Phone {

	// Robolectric keeps one Parameters per camera id, shared by every open and kept from one
	// test to the next: this is the flash that the app drives, set up afresh each time.
	final Camera.Parameters flash;
	private final List<MediaPlayer> players = new ArrayList<>();

	Phone(boolean torch) {
		Camera camera = Camera.open(0);
		flash = camera.getParameters();
		shadowOf(flash).setSupportedFlashModes(torch ? new String[] { "off", "torch" } : new String[] { "off" });
		flash.setFlashMode("off");
		camera.release();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	String flashMode() {
		return flash.getFlashMode();
	}

	// Click sounds that were started, whether or not they have ended and been released.
	long clicks() {
		return players.stream().map(player -> shadowOf(player).getState())
				.filter(EnumSet.of(State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED, State.END)::contains).count();
	}

	long released() {
		return players.stream().filter(player -> shadowOf(player).getState() == State.END).count();
	}

	// The battery broadcast; a null level leaves the extra out.
	static void sendBattery(Activity activity, Integer level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		if (level != null) {
			intent.putExtra("level", level);
		}
		activity.sendBroadcast(intent);
	}

	static Camera camera(LightActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	static String background(View view) {
		return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}
}
