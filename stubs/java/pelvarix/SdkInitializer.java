// Stand-in for the ad SDK's start-up: ads are not rebuilt here. It keeps the application
// context once and contacts nothing.
package pelvarix;

import android.content.Context;

public class SdkInitializer {
	private static Context appContext;

	public static synchronized void init(Context context) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
	}
}
