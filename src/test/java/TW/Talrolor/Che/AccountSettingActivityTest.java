/*
 * Robolectric tests of the hotspot list screen, opened with fee_type 0, 1 or 2. The helpers open
 * the list, tap a row and pick from its menu, then fill and submit the account dialog. Accounts
 * are checked in the shared preferences that the dialog writes. After every tap the tests idle the
 * main looper, so posted work has run before the asserts.
 */
package TW.Talrolor.Che;

import static TW.Talrolor.Che.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

/** Jobs 2 to 6: the hotspot lists and the menu of each row. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {
	private AccountSettingActivity list;

	/**
	 * setup() runs create, start and resume, so the list is filled and any toasts from opening
	 * have already been shown.
	 */
	private void open(int feeType) {
		list = Robolectric.buildActivity(AccountSettingActivity.class,
				new Intent(app(), AccountSettingActivity.class).putExtra("fee_type", feeType)).setup().get();
	}

	/**
	 * Each adapter item is a map keyed "itemSsid" and "itemUsername", which hold the texts the row
	 * displays.
	 */
	private Map<?, ?> row(int position) {
		return (Map<?, ?>) list.getListView().getItemAtPosition(position);
	}

	/** Taps a row, then an item of its menu. */
	private void menu(int position, int item) {
		ListView view = list.getListView();
		// A fresh row view is built for the click, and the id passed equals the position.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		// Menu item indices, as these tests use them: 0 connects, 1 logs out, 2 edits the account,
		// 3 opens the website.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the account dialog and presses one of its buttons. */
	private void account(String username, String password, String ssid, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.accountUsername)).setText(username);
		((EditText) dialog.findViewById(R.id.accountPassword)).setText(password);
		// A null ssid leaves the SSID field untouched, for rows whose dialog may have none; ""
		// sets it to empty on purpose.
		if (ssid != null) ((EditText) dialog.findViewById(R.id.accountSSID)).setText(ssid);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This is the same preferences file that Harness.storeAccount writes.
	 */
	private static SharedPreferences accounts() {
		return app().getSharedPreferences("", 0);
	}

	@Test
	public void freeListLabelsEachHotspot() {
		// The account is stored before the list opens, so row 1 (cheId 1) reads its username from
		// preferences.
		storeAccount(1, "itaiwan1", "secret1");
		open(0);
		assertEquals(6, list.getListView().getCount());
		assertEquals("WIFLY", row(0).get("itemSsid"));
		assertEquals("請按廣告上網", row(0).get("itemUsername"));
		assertEquals("itaiwan1", row(1).get("itemUsername"));
		assertEquals("TPE-Free", row(2).get("itemSsid"));
		assertEquals("尚未設定帳號", row(2).get("itemUsername"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void paidListWarnsWithTwoToasts() {
		open(1);
		// The paid list has the three rows with cheId 10, 11 and 12.
		assertEquals(3, list.getListView().getCount());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("付費熱點依各業者的費率計費"));
		assertTrue(ShadowToast.showedToast("使用後請記得登出或關閉 Wi-Fi"));
	}

	@Test
	public void connectAsksForWifiThenAddsTheHotspotSeen() {
		wifi().setWifiEnabled(false);
		open(1);
		menu(0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wi-Fi 尚未開啟，要開啟嗎？", shadowOf(ask).getMessage());
		// The scan results are set before the dialog's positive button, so the connect that
		// follows enabling Wi-Fi finds "hinet".
		scan("hinet:-60");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi().isWifiEnabled());
		// The configured network carries the SSID in quotes, as WifiConfiguration expects.
		assertEquals("\"hinet\"", wifi().getConfiguredNetworks().get(0).SSID);
		assertTrue(shadowOf(wifi()).isNetworkEnabled(wifi().getConfiguredNetworks().get(0).networkId));

		// Row 1 of the paid list is cheId 11, and the scan holds no matching signal, so no second
		// network is added.
		menu(1, 0);
		assertEquals("目前沒有偵測到 FET Wi-Fi 訊號。", ShadowToast.getTextOfLatestToast());
		// The scan that the connect starts hands the stored goSSID to the receiver.
		assertEquals("沒有偵測到所選的 FET Wi-Fi 訊號。", notice());
		assertEquals("", setting("goSSID"));
		assertEquals(1, wifi().getConfiguredNetworks().size());
	}

	/** As on a device: Wi-Fi takes a while to switch on, and lists no networks until then. */
	@Implements(WifiManager.class)
	public static class WifiSwitchingOn extends ShadowWifiManager {
		@Implementation
		protected boolean setWifiEnabled(boolean enabled) {
			// Passing true short-circuits the ||, so super is never called and Wi-Fi stays off
			// while true is still returned; false is passed through.
			return enabled || super.setWifiEnabled(false);
		}

		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			// Returns null while Wi-Fi is off, which the connect path has to tolerate.
			return isWifiEnabled() ? super.getConfiguredNetworks() : null;
		}
	}

	@Test
	@Config(shadows = WifiSwitchingOn.class)
	public void connectRightAfterTurningWifiOnDoesNotCrash() {
		wifi().setWifiEnabled(false);
		open(1);
		scan("hinet:-60");
		menu(0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("開始登入CHT Wi-Fi(HiNet)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutAndWebsiteOpenTheRowsPages() {
		open(0);
		menu(1, 1);
		Intent logout = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, logout.getAction());
		assertEquals("http://ap.logout/", logout.getDataString());
		menu(1, 3);
		assertEquals("http://itaiwan.gov.tw/", shadowOf(list).getNextStartedActivity().getDataString());

		// Row 7 logs out with the stored tainan_sid_logout; before one is stored it reads "1".
		open(2);
		// With this check on, startActivity throws when no activity resolves the intent, and the
		// screen reports it in a toast.
		shadowOf(app()).checkActivities(true);
		// With fee_type 2 the rows are the six free ones, then cheId 10, 11 and 12, so position 7
		// is cheId 11.
		menu(7, 1);
		assertEquals("沒有可開啟此網址的程式：1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodAccountIsStoredWithItsPasswordEncrypted() {
		open(0);
		menu(1, 2);
		account("itaiwan1", "pass1234", null, AlertDialog.BUTTON_POSITIVE);
		assertEquals("itaiwan1", accounts().getString("1_username_enc", null));
		String stored = accounts().getString("1_password_enc", null);
		// The password is kept only in encrypted form, yet it must decrypt back to the typed
		// value.
		assertFalse(stored.contains("pass1234"));
		assertEquals("pass1234", Tools.decrypt(stored));
		assertEquals("itaiwan1", row(1).get("itemUsername"));
	}

	@Test
	public void eachTooShortFieldHasItsOwnToast() {
		open(0);
		menu(2, 2);
		// Both fields are short here, so nothing is stored and the toast names both.
		account("ab", "cd", null, AlertDialog.BUTTON_POSITIVE);
		assertEquals("TPE-Free 帳號與密碼太短，至少 4 個字元", ShadowToast.getTextOfLatestToast());
		assertNull(accounts().getString("2_username_enc", null));
		// Only the username is short, so the password is saved and the username is not.
		account("ab", "pass1234", null, AlertDialog.BUTTON_POSITIVE);
		assertEquals("TPE-Free 帳號太短，至少 4 個字元", ShadowToast.getTextOfLatestToast());
		assertEquals("pass1234", Tools.decrypt(accounts().getString("2_password_enc", null)));
		// Only the password is short, so the username is saved, and the password stored by the
		// previous step is left as it was.
		account("tpe12345", "cd", null, AlertDialog.BUTTON_POSITIVE);
		assertEquals("TPE-Free 密碼太短，至少 4 個字元", ShadowToast.getTextOfLatestToast());
		assertEquals("tpe12345", accounts().getString("2_username_enc", null));
	}

	@Test
	public void ownSsidMustNotBeEmptyAndClearEmptiesTheAccount() {
		open(1);
		// On the paid list, position 2 is cheId 12, the row where the user types the SSID.
		menu(2, 2);
		account("user1234", "pass1234", "", AlertDialog.BUTTON_POSITIVE);
		// An empty SSID is rejected before anything is stored, so the username key stays unset.
		assertEquals("Enter SSID SSID 不可空白", ShadowToast.getTextOfLatestToast());
		assertNull(accounts().getString("12_username_enc", null));
		account("user1234", "pass1234", "MyCafe", AlertDialog.BUTTON_POSITIVE);
		assertEquals("MyCafe", accounts().getString("12_ssid", null));
		assertEquals("MyCafe", row(2).get("itemSsid"));

		menu(2, 2);
		// The negative button clears the username, password and SSID keys to "", and the row shows
		// the placeholder SSID text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", accounts().getString("12_username_enc", null));
		assertEquals("", accounts().getString("12_password_enc", null));
		assertEquals("", accounts().getString("12_ssid", null));
		assertEquals("請設定您的 SSID", row(2).get("itemSsid"));
	}

	@Test
	public void wiflyTakesNoAccount() {
		open(0);
		menu(0, 2);
		assertEquals("WIFLY 不需設定帳號", ShadowToast.getTextOfLatestToast());
		// No account dialog opens; the latest dialog is still the row menu, so the username field
		// is not found.
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accountUsername));
	}
}
