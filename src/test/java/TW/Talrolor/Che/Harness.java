/*
 * Static helpers that feed the tests the system input a device would give. They fake the Wi-Fi
 * connection, scan results and network broadcasts, store accounts and settings in shared
 * preferences, and read back the posted notification. They also run a started service until it
 * stops itself.
 */
package TW.Talrolor.Che;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Drives the app's parts the way Android does, for the tests. */
final class Harness {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Stores an account as AccountSettingActivity's dialog does. */
	static void storeAccount(int cheId, String username, String password) {
		// The username is stored as given, and only the password goes through Tools.encrypt.
		app().getSharedPreferences("", 0).edit().putString(cheId + "_username_enc", username)
				.putString(cheId + "_password_enc", Tools.encrypt(password)).commit();
	}

	static String setting(String key) {
		return app().getSharedPreferences("CheWiFiSetting", 0).getString(key, null);
	}

	static void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** Scan results as "SSID:level" pairs, at 2437 MHz. */
	static void scan(String... ssidLevels) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String s : ssidLevels) {
			String[] p = s.split(":");
			// BSSIDs are made distinct from the list index: the first pair gets 00:11:22:33:44:10,
			// the second :11. For example, "hinet:-60" gives SSID hinet with level -60.
			results.add(ShadowScanResult.newInstance(p[0], "00:11:22:33:44:" + (10 + results.size()),
					"[ESS]", Integer.parseInt(p[1]), 2437));
		}
		shadowOf(wifi()).setScanResults(results);
	}

	static void broadcast(Intent intent) {
		// Idling before the send runs earlier posted work first, and idling after it delivers the
		// broadcast to the registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent connected() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
	}

	/** The message of the status-bar notification, or null when there is none. */
	static String notice() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 0 is read, so a notice posted under another id counts as none.
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : n.tickerText.toString();
	}

	/** Runs a started service's command until it stops itself. */
	static <T extends android.app.Service> T runService(Class<T> type, Intent started) throws InterruptedException {
		// Flags 0 and startId 1 are passed to onStartCommand.
		T service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
		long end = System.currentTimeMillis() + 60000;
		// Polls every 50 ms for up to 60 s, idling the main looper each time so the work the
		// service posts there can run.
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the service stops itself", shadowOf(service).isStoppedBySelf());
		return service;
	}
}
