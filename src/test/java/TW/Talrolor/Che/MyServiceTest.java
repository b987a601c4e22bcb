/*
 * Robolectric tests of automatic login. Each test fakes a Wi-Fi connection to an SSID and sends
 * the CONNECTED broadcast. The receiver must start MyService, which is run until it stops itself.
 * The tests then check the gateway's login state, the status-bar notice, a started activity or the
 * stored settings. A gateway object with one valid account is started per test and stopped
 * afterwards.
 */
package TW.Talrolor.Che;

import static TW.Talrolor.Che.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the receiver's CONNECTED broadcast starts MyService, which logs in to the gateway. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private GatewayStandIn gateway;

	private void startGateway(boolean unsafe) throws Exception {
		// The gateway accepts only member01 with pass1234; with unsafe set, the service refuses it
		// as a login address that is not https.
		gateway = new GatewayStandIn("member01", "pass1234", unsafe);
		gateway.start();
	}

	@After
	public void stopGateway() {
		// Some tests never start a gateway, so the field can still be null here.
		if (gateway != null) gateway.stop();
	}

	/** Connects to ssid and runs the service that the receiver starts. */
	private void autoLogin(String ssid) throws Exception {
		connectTo(ssid);
		broadcast(connected());
		// The receiver has to start MyService itself; this fails if it started anything else.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		runService(MyService.class, started);
	}

	@Test
	public void logsInWithTheStoredAccount() throws Exception {
		startGateway(false);
		// cheId 1 is the account the service picks for the SSID "iTaiwan".
		storeAccount(1, "member01", "pass1234");
		autoLogin("iTaiwan");
		assertTrue(gateway.isLoggedIn());
		assertEquals("登入成功，iTaiwan 已可上網", notice());
		assertEquals("iTaiwan", setting("LastConnectedSSID"));
	}

	@Test
	public void reportsEachFailedLogin() throws Exception {
		startGateway(false);
		// The username is right but the password is wrong, so the login fails and the gateway
		// stays logged out.
		storeAccount(10, "member01", "wrong999");
		autoLogin("hinet");
		assertFalse(gateway.isLoggedIn());
		assertEquals("登入失敗，CHT Wi-Fi(HiNet) 帳號或密碼錯誤", notice());
		gateway.stop();

		startGateway(true);
		storeAccount(10, "member01", "pass1234");
		// LastState is emptied so that the second run starts from the same stored state as the
		// first.
		app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("LastState", "").commit();
		autoLogin("hinet");
		assertFalse(gateway.isLoggedIn());
		assertEquals("登入失敗，CHT Wi-Fi(HiNet) 不安全的熱點（登入網址不是 https）", notice());
	}

	@Test
	public void saysSoWhenAlreadyOnline() throws Exception {
		startGateway(false);
		// The gateway reports the client as logged in already, so the notice tells the user the
		// hotspot is online.
		gateway.setLoggedIn(true);
		storeAccount(1, "member01", "pass1234");
		autoLogin("iTaiwan");
		assertEquals("iTaiwan 已連上網路", notice());
	}

	@Test
	public void withNoGatewayThereIsNoLoginData() throws Exception {
		// No gateway is started here, and the stored account alone gives the "no login data"
		// failure.
		storeAccount(1, "member01", "pass1234");
		autoLogin("iTaiwan");
		assertEquals("登入失敗，iTaiwan 沒有登入資料", notice());
	}

	@Test
	public void wiflyOpensItsAdPage() throws Exception {
		startGateway(false);
		// An SSID that only begins with WIFLY still leads to the ad page, with no account stored
		// and no notice.
		autoLogin("WIFLY_STARBUCKS");
		Intent ad = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("https://www.wifly.com.tw/superwifi/4FreeMedia.aspx?RTYPE=2", ad.getDataString());
		assertNull(notice());
	}

	@Test
	public void ibonOpensTheGeneralLoginPage() throws Exception {
		startGateway(false);
		// cheId 4 is handed to the general web login page together with that portal's field ids.
		storeAccount(4, "ibonuser", "ibonpass");
		autoLogin("ibon WiFi");
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(GeneralWebviewLoginActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://www.ibonwifi.com.tw/phone/index2.aspx", page.getStringExtra("loginurl"));
		assertEquals("wiflyacct", page.getStringExtra("username_var"));
		assertEquals("wiflypwd", page.getStringExtra("password_var"));
	}

	@Test
	public void ttFreeLogsInThroughItsPortal() throws Exception {
		startGateway(false);
		// An empty password still logs in here, since this portal's login posts only the account
		// name.
		storeAccount(3, "member01", "");
		autoLogin("TT-Free");
		assertTrue(gateway.isLoggedIn());
		assertEquals("登入成功，TT-Free 已可上網", notice());
	}

	@Test
	public void withNotifyByBarOffTheNoticeWindowOpens() throws Exception {
		startGateway(false);
		storeAccount(1, "member01", "pass1234");
		// The "0" values turn off the status-bar notice and the sound, so the window opens
		// instead, with vibrate on and sound off.
		app().getSharedPreferences("CheWiFiSetting", 0).edit().putString("RadioNotifyByBar", "0")
				.putString("checkBoxAppSoundWhenOnInternet", "0").commit();
		autoLogin("iTaiwan");
		Intent window = shadowOf(app()).getNextStartedActivity();
		assertEquals(TransparentNotifyActivity.class.getName(), window.getComponent().getClassName());
		assertEquals("iTaiwan\n 登入成功", window.getStringExtra("msg"));
		assertTrue(window.getBooleanExtra("vibrate", false));
		assertFalse(window.getBooleanExtra("sound", true));
		assertNull(notice());
	}
}
