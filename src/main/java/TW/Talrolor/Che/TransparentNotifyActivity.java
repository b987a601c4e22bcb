/*
 * Opens a full-screen text view that shows the "msg" extra. It can also vibrate for 500 ms and
 * play the default notification sound. A tap on the text finishes the activity.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the extra "msg" over the screen; vibrates when "vibrate" is set and plays the default
 * notification sound when "sound" is set. A tap closes it.
 */
public class TransparentNotifyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView msgTextView = new TextView(this);
		msgTextView.setText(intent.getStringExtra("msg"));
		msgTextView.setTextSize(20);
		msgTextView.setTextColor(Color.WHITE);
		// Alpha 220 of 255 gives a nearly opaque black backdrop behind the white text.
		msgTextView.setBackgroundColor(Color.argb(220, 0, 0, 0));
		msgTextView.setPadding(32, 32, 32, 32);
		msgTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(msgTextView);
		// The boolean extras default to false, so an intent that carries only "msg" neither
		// vibrates nor plays a sound.
		if (intent.getBooleanExtra("vibrate", false)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
		if (intent.getBooleanExtra("sound", false)) {
			Ringtone ringtone = RingtoneManager.getRingtone(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// The null check skips playback when no ringtone is returned for the default
			// notification URI.
			if (ringtone != null) ringtone.play();
		}
	}
}
