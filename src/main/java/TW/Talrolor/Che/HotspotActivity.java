/*
 * Shows three checkboxes that mirror flags in the same "CheWiFiSetting" preference file, under the
 * same key names AppSettingActivity uses. A change made on either screen therefore appears on the
 * other the next time it is created. It extends Activity directly and keeps its own copies of the
 * preference and scan helpers. onCreate binds the views, attaches listeners, then loads values.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class HotspotActivity extends Activity {
	private CheckBox checkBoxAppAutoConnectSSID;
	private CheckBox CheckBoxAutoLoginWhenConnected;
	private CheckBox checkBoxAppViberWhenOnInternet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_layout);
		MyfindView();
		MySetOnClick();
		// Values are loaded after the listeners are attached, and this causes no writes, because
		// setChecked does not fire an OnClickListener.
		MyLoadValue();
	}

	private void MyLoadValue() {
		// Unset keys read as "1", so every box starts checked on first launch.
		checkBoxAppAutoConnectSSID.setChecked(getStringPref(getApplicationContext(), "checkBoxAppAutoConnectSSID").compareTo("1") == 0);
		CheckBoxAutoLoginWhenConnected.setChecked(getStringPref(getApplicationContext(), "CheckBoxAutoLoginWhenConnected").compareTo("1") == 0);
		checkBoxAppViberWhenOnInternet.setChecked(getStringPref(getApplicationContext(), "checkBoxAppViberWhenOnInternet").compareTo("1") == 0);
	}

	private void MyfindView() {
		checkBoxAppAutoConnectSSID = (CheckBox) findViewById(R.id.checkBoxAppAutoConnectSSID);
		CheckBoxAutoLoginWhenConnected = (CheckBox) findViewById(R.id.CheckBoxAutoLoginWhenConnected);
		checkBoxAppViberWhenOnInternet = (CheckBox) findViewById(R.id.checkBoxAppViberWhenOnInternet);
	}

	private void MySetOnClick() {
		checkBoxAppAutoConnectSSID.setOnClickListener(checkBoxAppAutoConnectSSIDFunc);
		CheckBoxAutoLoginWhenConnected.setOnClickListener(CheckBoxAutoLoginWhenConnectedFunc);
		checkBoxAppViberWhenOnInternet.setOnClickListener(checkBoxAppViberWhenOnInternetFunc);
	}

	/*
	 * 自動連線到設定SSID
	 */
	private View.OnClickListener checkBoxAppAutoConnectSSIDFunc = new View.OnClickListener() {
		public void onClick(View v) {
			// The box has already toggled when onClick runs, so the ternary stores its new state
			// as "1" or "0".
			putStringPref("checkBoxAppAutoConnectSSID", checkBoxAppAutoConnectSSID.isChecked() ? "1" : "0");
		}
	};

	/*
	 * 連線後自動登入
	 */
	private View.OnClickListener CheckBoxAutoLoginWhenConnectedFunc = new View.OnClickListener() {
		public void onClick(View v) {
			putStringPref("CheckBoxAutoLoginWhenConnected", CheckBoxAutoLoginWhenConnected.isChecked() ? "1" : "0");
		}
	};

	/*
	 * 連上網路時桌面通知
	 */
	private View.OnClickListener checkBoxAppViberWhenOnInternetFunc = new View.OnClickListener() {
		public void onClick(View v) {
			putStringPref("checkBoxAppViberWhenOnInternet", checkBoxAppViberWhenOnInternet.isChecked() ? "1" : "0");
		}
	};

	public void putStringPref(String key, String value) {
		SharedPreferences settings = getSharedPreferences("CheWiFiSetting",
				Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * Disconnects from the current network and then only requests a scan. The results become
	 * available from the system later.
	 */
	protected void disconnectAndScanWifi() {
		WifiManager wiFiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wiFiManager.disconnect();
		wiFiManager.startScan();
	}

	public String getStringPref(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"CheWiFiSetting", Context.MODE_PRIVATE);
		return settings.getString(key, "1");
	}
}
