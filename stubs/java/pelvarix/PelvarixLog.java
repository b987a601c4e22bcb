// Stand-in for the ad SDK's logger: writes to Android's log.
package pelvarix;

import android.util.Log;

public class PelvarixLog {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
