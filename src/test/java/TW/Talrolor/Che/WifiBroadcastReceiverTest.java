/*
 * Sends Wi-Fi broadcasts through the Harness broadcast helper and checks what the app does with
 * each: on scan results it may pick a hotspot and add its network configuration, on connect it
 * starts MyService, on Wi-Fi turning off it clears the notice and the pending SSID, and on
 * disconnect it names the last SSID and stops the service. Outcomes are read from the configured
 * networks of the shadow WifiManager, the notice Harness reports, stored settings, and the
 * services the shadow application recorded. Accounts and scan lists are set up through Harness
 * before each broadcast.
 */
package TW.Talrolor.Che;

import static TW.Talrolor.Che.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 to 12: the broadcasts that the manifest registers the receiver for. */
@RunWith(RobolectricTestRunner.class)
public class WifiBroadcastReceiverTest {
	private static final Intent SCAN = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

	/**
	 * The receiver's choice is taken as the most recently added configured network, null meaning
	 * none was added; SSIDs come back wrapped in double quotes, as Android stores them.
	 */
	private String lastConfiguredSsid() {
		java.util.List<WifiConfiguration> list = wifi().getConfiguredNetworks();
		return list.isEmpty() ? null : list.get(list.size() - 1).SSID;
	}

	@Test
	public void scanConnectsToTheStrongestHotspotWithAnAccount() {
		storeAccount(1, "itaiwan1", "secret1");
		storeAccount(2, "tpefree1", "secret2");
		// No account for WIFLY, so its stronger signal is passed over.
		scan("WIFLY_STARBUCKS:-40", "TPE-Free 2.0:-50", "itaiwan:-60");
		// Of the two hotspots with accounts, -50 dBm beats -60 dBm, so TPE-Free 2.0 is added and
		// named in the notice.
		broadcast(SCAN);
		assertEquals("\"TPE-Free 2.0\"", lastConfiguredSsid());
		assertEquals("嘗試連線 TPE-Free 2.0 .. ", notice());
	}

	@Test
	public void scanNotesAWeakSignalAndSkipsAnUnusableOne() {
		storeAccount(10, "hinet001", "secret1");
		// At -80 dBm the network is still added but the notice adds a weak-signal remark; at -90
		// dBm nothing is added.
		scan("hinet:-80");
		broadcast(SCAN);
		assertEquals("\"hinet\"", lastConfiguredSsid());
		assertEquals("嘗試連線 hinet .. 此處訊號較弱", notice());

		// Removing the first network means a later null can only come from the -90 scan adding
		// none.
		wifi().removeNetwork(wifi().getConfiguredNetworks().get(0).networkId);
		scan("hinet:-90");
		broadcast(SCAN);
		assertNull(lastConfiguredSsid());
	}

	@Test
	public void scanGoesToThePendingSsidFirst() {
		storeAccount(1, "itaiwan1", "secret1");
		// A goSSID entry in the CheWiFiSetting preferences names a chosen hotspot; it is picked
		// over itaiwan at -40 dBm and the notice carries no weak-signal remark.
		Harness.app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("goSSID", "FET Wi-Fi").commit();
		scan("itaiwan:-40", "FET Wi-Fi:-70");
		broadcast(SCAN);
		assertEquals("\"FET Wi-Fi\"", lastConfiguredSsid());
		assertEquals("嘗試連線 FET Wi-Fi", notice());
		// The pending name is emptied once it has been used.
		assertEquals("", setting("goSSID"));

		// With the same scan, a pending SSID that the scan lacks gives a notice that it was not
		// seen, and nothing new is picked.
		Harness.app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("goSSID", "ibon WiFi").commit();
		broadcast(SCAN);
		assertEquals("沒有偵測到所選的 ibon WiFi 訊號。", notice());
	}

	@Test
	public void scanLeavesAConnectedNetworkAlone() {
		storeAccount(1, "itaiwan1", "secret1");
		// While connected to Home, a scan adds no network and posts no notice.
		connectTo("Home");
		scan("itaiwan:-40");
		broadcast(SCAN);
		assertNull(lastConfiguredSsid());
		assertNull(notice());
	}

	@Test
	public void optionsTurnedOffInTheAppSettingsStopTheReceiver() {
		// Turning off auto-connect and auto-login on the settings screen keeps the receiver from
		// adding a network on scan and from starting the service on connect.
		AppSettingActivity settings = Robolectric.setupActivity(AppSettingActivity.class);
		settings.findViewById(R.id.checkBoxAppAutoConnectSSID).performClick();
		settings.findViewById(R.id.CheckBoxAutoLoginWhenConnected).performClick();
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxAppAutoConnectSSID)).isChecked());
		storeAccount(1, "itaiwan1", "secret1");
		scan("itaiwan:-40");
		broadcast(SCAN);
		assertNull(lastConfiguredSsid());

		connectTo("iTaiwan");
		broadcast(connected());
		// getNextStartedService gives null when no service was started.
		assertNull(shadowOf(Harness.app()).getNextStartedService());
	}

	@Test
	public void connectStartsTheServiceOnlyWhenTheStateChanged() {
		connectTo("iTaiwan");
		broadcast(connected());
		assertEquals(MyService.class.getName(),
				shadowOf(Harness.app()).getNextStartedService().getComponent().getClassName());
		// An identical second broadcast starts nothing, since the connection state did not change.
		broadcast(connected());
		assertNull(shadowOf(Harness.app()).getNextStartedService());
	}

	@Test
	public void wifiTurningOffClearsNoticesAndThePendingSsid() {
		Harness.app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("goSSID", "hinet").commit();
		scan();
		// An empty scan with a pending SSID posts the not-seen notice, so there is a notice for
		// the off broadcast to clear.
		broadcast(SCAN);
		assertEquals("沒有偵測到所選的 hinet 訊號。", notice());
		// The pending SSID is set again so the later empty value shows that the off broadcast
		// itself cleared it.
		Harness.app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("goSSID", "hinet").commit();
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertNull(notice());
		assertEquals("", setting("goSSID"));
	}

	@Test
	public void disconnectNamesTheLastSsidAndStopsTheService() {
		Harness.app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("LastConnectedSSID", "iTaiwan").commit();
		// The cast picks the Parcelable overload of putExtra, which SupplicantState fits;
		// LastConnectedSSID supplies the name in the notice and is emptied afterwards.
		broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED));
		assertEquals("iTaiwan 已斷線", notice());
		assertEquals("", setting("LastConnectedSSID"));
		assertEquals(MyService.class.getName(),
				shadowOf(Harness.app()).getNextStoppedService().getComponent().getClassName());
	}
}
