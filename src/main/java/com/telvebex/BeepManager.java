package com.telvebex;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Tells the user that a code was read: a short beep (R.raw.beep) and a vibration.
 */
public class BeepManager {

	private static final long VIBRATE_DURATION = 200L;

	private final Context context;

	public BeepManager(Context context) {
		this.context = context;
	}

	public void playBeepSoundAndVibrate() {
		// create() gives null when the sound can't be played; the vibration still tells the user.
		MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}

		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
}
