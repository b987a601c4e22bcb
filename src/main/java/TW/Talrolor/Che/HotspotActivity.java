package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

/**
 * This class does not extend BaseWiFiActivity and keeps its own copies of the preference and scan
 * helpers.
 */
public class HotspotActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_layout);
		MyfindView();
		MySetOnClick();
		MyLoadValue();
	}

	private void MyLoadValue() {
	}

	private void MyfindView() {
	}

	private void MySetOnClick() {
	}

	/*
	 * 自動連線到設定SSID
	 */
	private View.OnClickListener checkBoxAppAutoConnectSSIDFunc = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/*
	 * 連線後自動登入
	 */
	private View.OnClickListener CheckBoxAutoLoginWhenConnectedFunc = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/*
	 * 連上網路時桌面通知
	 */
	private View.OnClickListener checkBoxAppViberWhenOnInternetFunc = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Uses the same "CheWiFiSetting" file and mode as BaseWiFiActivity, so both screens read and
	 * write the same values.
	 */
	public void putStringPref(String key, String value) {
		SharedPreferences settings = getSharedPreferences("CheWiFiSetting",
				0);
		settings.edit().putString(key, value).commit();
	}

	protected void disconnectAndScanWifi() {
		WifiManager wiFiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wiFiManager.disconnect();
		wiFiManager.startScan();
	}

	public String getStringPref(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"CheWiFiSetting", 0);
		// Keeps the same "1" default as BaseWiFiActivity. The two must stay in step.
		return settings.getString(key, "1");
	}
}
