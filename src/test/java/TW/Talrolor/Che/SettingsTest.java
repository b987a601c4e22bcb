/*
 * Drives AppSettingActivity and HotspotActivity under Robolectric and checks that clicking the six
 * shared check boxes and the notify radio buttons stores values that a freshly set-up activity
 * reads back. Each test sets up new activities with setupActivity, so a second activity in the
 * same test sees what the first stored. Stored values are read through the Harness helper setting
 * as the strings "0" and "1". The rescan test feeds scan results through Harness and reads back
 * the toasts and alert dialogs it causes.
 */
package TW.Talrolor.Che;

import static TW.Talrolor.Che.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: the app settings and the hotspot settings share their options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each of these options starts checked in a new test, as the first test asserts, and one click
	 * turns it off.
	 */
	private static final int[] OPTIONS = { R.id.checkBoxAppAutoConnectSSID, R.id.CheckBoxAutoLoginWhenConnected,
			R.id.checkBoxAppViberWhenOnInternet, R.id.checkBoxAppSoundWhenOnInternet,
			R.id.checkBoxAppOtherNotifyWhenOnInternet, R.id.checkBoxAppOpenNewWindow };

	/**
	 * The cast to CompoundButton lets one helper read both the check boxes and the radio buttons
	 * the tests pass.
	 */
	private static boolean checked(Activity screen, int id) {
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	@Test
	public void appSettingsAreStoredAndLoadedBack() {
		// The loop asserts that every option starts checked and then clicks it, so after the loop
		// all six are off.
		AppSettingActivity first = Robolectric.setupActivity(AppSettingActivity.class);
		for (int id : OPTIONS) {
			assertTrue(checked(first, id));
			first.findViewById(id).performClick();
		}
		assertTrue(checked(first, R.id.RadioNotifyByBar));
		first.findViewById(R.id.RadioNotifyByNewActivity).performClick();
		// "0" is the stored form of an unchecked option; checkBoxAppOpenNewWindow was the last one
		// clicked in the loop.
		assertEquals("0", setting("checkBoxAppOpenNewWindow"));
		assertEquals("0", setting("RadioNotifyByBar"));

		// The first activity is never paused or destroyed, so these values must already be stored
		// when each click happens.
		AppSettingActivity again = Robolectric.setupActivity(AppSettingActivity.class);
		for (int id : OPTIONS) assertFalse(checked(again, id));
		assertTrue(checked(again, R.id.RadioNotifyByNewActivity));
		assertFalse(checked(again, R.id.RadioNotifyByBar));
		// A click on an option that loaded unchecked turns it on and stores "1".
		again.findViewById(R.id.checkBoxAppSoundWhenOnInternet).performClick();
		assertEquals("1", setting("checkBoxAppSoundWhenOnInternet"));
	}

	@Test
	public void wifiSettingsButtonOpensTheSystemScreen() {
		AppSettingActivity screen = Robolectric.setupActivity(AppSettingActivity.class);
		screen.findViewById(R.id.buttonOpenWiFiSetting).performClick();
		// The shadow records started intents instead of launching them, so the action can be read
		// back.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void rescanListsTheSsidsSeenOrSaysNone() {
		AppSettingActivity screen = Robolectric.setupActivity(AppSettingActivity.class);
		// Entries are written as "SSID:level"; the toast lists each named hotspot with its level
		// and a 2437 MHz frequency and leaves out the one with an empty SSID.
		scan("Home:-55", ":-60", "iTaiwan:-80");
		screen.findViewById(R.id.buttonRescanWiFi).performClick();
		assertEquals("偵測到的熱點：\nHome [-55 dBm, 2437 MHz]\niTaiwan [-80 dBm, 2437 MHz]\n",
				ShadowToast.getTextOfLatestToast());
		scan();
		screen.findViewById(R.id.buttonRescanWiFi).performClick();
		assertEquals("沒有偵測到任何熱點", ShadowToast.getTextOfLatestToast());

		// With Wi-Fi off, the click asks in a dialog whether to turn Wi-Fi on instead of showing a
		// toast.
		wifi().setWifiEnabled(false);
		// The count is taken before the click, so an equal count afterwards proves the click
		// showed no toast.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.buttonRescanWiFi).performClick();
		assertEquals("Wi-Fi 尚未開啟，要開啟嗎？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void hotspotSettingsShareTheAppSettingsValues() {
		AppSettingActivity app = Robolectric.setupActivity(AppSettingActivity.class);
		app.findViewById(R.id.checkBoxAppAutoConnectSSID).performClick();

		// The hotspot screen shows auto-connect off, as the app screen left it, and the other two
		// still at their default on.
		HotspotActivity hotspot = Robolectric.setupActivity(HotspotActivity.class);
		assertFalse(checked(hotspot, R.id.checkBoxAppAutoConnectSSID));
		assertTrue(checked(hotspot, R.id.CheckBoxAutoLoginWhenConnected));
		assertTrue(checked(hotspot, R.id.checkBoxAppViberWhenOnInternet));
		// Flips the three options from the hotspot screen: auto-connect back on, the other two
		// off.
		for (int id : new int[] { R.id.checkBoxAppAutoConnectSSID, R.id.CheckBoxAutoLoginWhenConnected,
				R.id.checkBoxAppViberWhenOnInternet }) {
			hotspot.findViewById(id).performClick();
		}

		// A reloaded app settings screen shows all three flips, so both screens read and write the
		// same stored values.
		AppSettingActivity reloaded = Robolectric.setupActivity(AppSettingActivity.class);
		assertTrue(checked(reloaded, R.id.checkBoxAppAutoConnectSSID));
		assertFalse(checked(reloaded, R.id.CheckBoxAutoLoginWhenConnected));
		assertFalse(checked(reloaded, R.id.checkBoxAppViberWhenOnInternet));
	}
}
