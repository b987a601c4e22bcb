/*
 * Shows a settings screen whose six checkboxes and two radio buttons mirror string flags in the
 * shared preference file, plus buttons that open the system Wi-Fi settings and list nearby
 * networks. onCreate binds the views, attaches click listeners, then loads saved values. Each
 * listener writes "1" or "0" through the inherited putStringPref, and MyLoadValue reads the flags
 * back with getStringPref, whose default of "1" makes unset options appear on. The rescan path
 * disconnects, requests a scan, then shows the scan results the system currently holds in a toast.
 */
package TW.Talrolor.Che;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

/**
 * Relies on BaseWiFiActivity.onCreate for the WifiManager that checkWiFiStatus and
 * askWiFiOpenDialog read, and inherits the preference helpers from it.
 */
public class AppSettingActivity extends BaseWiFiActivity {
	private CheckBox checkBoxAppAutoConnectSSID;
	private CheckBox CheckBoxAutoLoginWhenConnected;
	private CheckBox checkBoxAppViberWhenOnInternet;
	private CheckBox checkBoxAppSoundWhenOnInternet;
	private CheckBox checkBoxAppOtherNotifyWhenOnInternet;
	private CheckBox checkBoxAppOpenNewWindow;
	private Button buttonOpenWiFiSetting;
	private Button buttonRescanWiFi;
	private RadioButton RadioNotifyByBar;
	private RadioButton RadioNotifyByNewActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_layout);
		// Views must be found before listeners are attached and values loaded, or both steps would
		// hit null fields. Loading last writes nothing back, because setChecked does not fire an
		// OnClickListener.
		MyfindView();
		MySetOnClick();
		MyLoadValue();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * A box is checked only when its stored string is exactly "1". A key never written reads as
	 * "1" through getStringPref's default, so a fresh install shows every box checked.
	 */
	private void MyLoadValue() {
		// checkBoxAppAutoConnectSSID
		if (getStringPref(getApplicationContext(),"checkBoxAppAutoConnectSSID").compareTo("1") == 0){
			checkBoxAppAutoConnectSSID.setChecked(true);
		} else {
			checkBoxAppAutoConnectSSID.setChecked(false);
		}

		// CheckBoxAutoLoginWhenConnected
		if (getStringPref(getApplicationContext(),"CheckBoxAutoLoginWhenConnected").compareTo("1") == 0){
			CheckBoxAutoLoginWhenConnected.setChecked(true);
		} else {
			CheckBoxAutoLoginWhenConnected.setChecked(false);
		}

		// checkBoxAppViberWhenOnInternet
		if (getStringPref(getApplicationContext(),"checkBoxAppViberWhenOnInternet").compareTo("1") == 0){
			checkBoxAppViberWhenOnInternet.setChecked(true);
		} else {
			checkBoxAppViberWhenOnInternet.setChecked(false);
		}

		// checkBoxAppSoundWhenOnInternet
		if (getStringPref(getApplicationContext(),"checkBoxAppSoundWhenOnInternet").compareTo("1") == 0){
			checkBoxAppSoundWhenOnInternet.setChecked(true);
		} else {
			checkBoxAppSoundWhenOnInternet.setChecked(false);
		}

		// checkBoxAppOtherNotifyWhenOnInternet
		if (getStringPref(getApplicationContext(),"checkBoxAppOtherNotifyWhenOnInternet").compareTo("1") == 0){
			checkBoxAppOtherNotifyWhenOnInternet.setChecked(true);
		} else {
			checkBoxAppOtherNotifyWhenOnInternet.setChecked(false);
		}
		// checkBoxAppOpenNewWindow
		if (getStringPref(getApplicationContext(),"checkBoxAppOpenNewWindow").compareTo("1") == 0){
			checkBoxAppOpenNewWindow.setChecked(true);
		} else {
			checkBoxAppOpenNewWindow.setChecked(false);
		}

		// RadioNotifyByBar
		if (getStringPref(getApplicationContext(),"RadioNotifyByBar").compareTo("1") == 0){
			RadioNotifyByBar.setChecked(true);
		}
		if (getStringPref(getApplicationContext(),"RadioNotifyByBar").compareTo("0") == 0){
			RadioNotifyByNewActivity.setChecked(true);
		}
	}

	private void MyfindView() {
		checkBoxAppAutoConnectSSID = (CheckBox) findViewById(R.id.checkBoxAppAutoConnectSSID);
		CheckBoxAutoLoginWhenConnected  = (CheckBox) findViewById(R.id.CheckBoxAutoLoginWhenConnected);
		checkBoxAppViberWhenOnInternet = (CheckBox) findViewById(R.id.checkBoxAppViberWhenOnInternet);
		checkBoxAppSoundWhenOnInternet  = (CheckBox) findViewById(R.id.checkBoxAppSoundWhenOnInternet);
		checkBoxAppOtherNotifyWhenOnInternet = (CheckBox) findViewById(R.id.checkBoxAppOtherNotifyWhenOnInternet);
		checkBoxAppOpenNewWindow = (CheckBox) findViewById(R.id.checkBoxAppOpenNewWindow);
		buttonOpenWiFiSetting = (Button) findViewById(R.id.buttonOpenWiFiSetting);
		buttonRescanWiFi = (Button) findViewById(R.id.buttonRescanWiFi);
		RadioNotifyByBar = (RadioButton) findViewById(R.id.RadioNotifyByBar);
		RadioNotifyByNewActivity = (RadioButton) findViewById(R.id.RadioNotifyByNewActivity);
	}

	private void MySetOnClick() {
		checkBoxAppAutoConnectSSID.setOnClickListener(checkBoxAppAutoConnectSSIDFunc);
		CheckBoxAutoLoginWhenConnected.setOnClickListener(CheckBoxAutoLoginWhenConnectedFunc);
		checkBoxAppViberWhenOnInternet.setOnClickListener(checkBoxAppViberWhenOnInternetFunc);
		checkBoxAppSoundWhenOnInternet.setOnClickListener(checkBoxAppSoundWhenOnInternetFunc);
		checkBoxAppOtherNotifyWhenOnInternet.setOnClickListener(checkBoxAppOtherNotifyWhenOnInternetFunc);
		checkBoxAppOpenNewWindow.setOnClickListener(checkBoxAppOpenNewWindowFunc);
		buttonOpenWiFiSetting.setOnClickListener(buttonOpenWiFiSettingFunc);
		buttonRescanWiFi.setOnClickListener(buttonRescanWiFiFunc);
		RadioNotifyByBar.setOnClickListener(RadioNotifyByBarFunc);
		RadioNotifyByNewActivity.setOnClickListener(RadioNotifyByNewActivityFunc);
	}

	/*
	 * 自動連線到設定SSID
	 */
	private View.OnClickListener checkBoxAppAutoConnectSSIDFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkBoxAppAutoConnectSSID.isChecked()) {
				putStringPref("checkBoxAppAutoConnectSSID", "1");
			} else {
				putStringPref("checkBoxAppAutoConnectSSID", "0");
			}
		}
	};

	/*
	 * 連線後自動登入
	 */
	private View.OnClickListener CheckBoxAutoLoginWhenConnectedFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (CheckBoxAutoLoginWhenConnected.isChecked()) {
				putStringPref("CheckBoxAutoLoginWhenConnected", "1");
			} else {
				putStringPref("CheckBoxAutoLoginWhenConnected", "0");
			}
		}
	};

	/*
	 * 連上網路時桌面通知
	 */
	private View.OnClickListener checkBoxAppViberWhenOnInternetFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkBoxAppViberWhenOnInternet.isChecked()) {
				putStringPref("checkBoxAppViberWhenOnInternet", "1");
			} else {
				putStringPref("checkBoxAppViberWhenOnInternet", "0");
			}
		}
	};
	
	/*
	 * 連上網路時桌面通知_sound
	 */
	private View.OnClickListener checkBoxAppSoundWhenOnInternetFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkBoxAppSoundWhenOnInternet.isChecked()) {
				putStringPref("checkBoxAppSoundWhenOnInternet", "1");
			} else {
				putStringPref("checkBoxAppSoundWhenOnInternet", "0");
			}
		}
	};

	/*
	 * 連上網路時桌面通知_notification
	 */
	private View.OnClickListener checkBoxAppOtherNotifyWhenOnInternetFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkBoxAppOtherNotifyWhenOnInternet.isChecked()) {
				putStringPref("checkBoxAppOtherNotifyWhenOnInternet", "1");
			} else {
				putStringPref("checkBoxAppOtherNotifyWhenOnInternet", "0");
			}
		}
	};

	/*
	 * 開啟新視窗
	 */
	private View.OnClickListener checkBoxAppOpenNewWindowFunc = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkBoxAppOpenNewWindow.isChecked()) {
				putStringPref("checkBoxAppOpenNewWindow", "1");
			} else {
				putStringPref("checkBoxAppOpenNewWindow", "0");
			}
		}
	};

	/*
	 * 開啟系統Wi-Fi設定
	 */
	private View.OnClickListener buttonOpenWiFiSettingFunc = new View.OnClickListener() {
		public void onClick(View v) {
			// Hands off to the system Wi-Fi settings screen. Values are loaded only in onCreate,
			// so nothing here is reloaded on return.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	};

	/*
	 * ScanWiFi
	 */
	private View.OnClickListener buttonRescanWiFiFunc = new View.OnClickListener() {
		public void onClick(View v) {
			// startScan only requests a scan, so the toast shown right after lists the results the
			// system already holds, which may come from an earlier scan.
			disconnectAndScanWifi();
			showScanSSID(getApplicationContext());
		}
	};

	/*
	 * RadioNotifyByBar
	 */
	private View.OnClickListener RadioNotifyByBarFunc = new View.OnClickListener() {
		// Writes "1" to the shared key. The RadioNotifyByNewActivity listener writes "0" to the
		// same key, so the option clicked last wins.
		public void onClick(View v) {
			putStringPref("RadioNotifyByBar", "1");
		}
	};
	
	/*
	 * RadioNotifyByNewActivity
	 */
	private View.OnClickListener RadioNotifyByNewActivityFunc = new View.OnClickListener() {
		public void onClick(View v) {
			putStringPref("RadioNotifyByBar", "0");
		}
	};

	protected void disconnectAndScanWifi() {
		// Looks up its own WifiManager rather than using the inherited field. Disconnecting before
		// startScan drops the current network connection.
		WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wiFiManager.disconnect();
		wiFiManager.startScan();
	}

	/**
	 * Lists networks only when Wi-Fi is already on. If Wi-Fi is off, askWiFiOpenDialog shows a
	 * dialog that does not block, and checkWiFiStatus still returns 0, so nothing is listed until
	 * the user taps rescan again after enabling Wi-Fi. The context argument is used only for the
	 * toasts.
	 */
	public void showScanSSID(Context context) {
		askWiFiOpenDialog();
		if (checkWiFiStatus() == 1) {
			WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String StrSSIDList = "";
			List<ScanResult> ssidList = wiFiManager.getScanResults();
			if (ssidList != null && !ssidList.isEmpty()) {
				for (ScanResult s : ssidList) {
					// Skips entries with an empty SSID. A network named MyNet at -60 dBm on 2437
					// MHz adds the line "MyNet [-60 dBm, 2437 MHz]".
					if (s.SSID.compareTo("") != 0) {
						StrSSIDList = StrSSIDList + s.SSID + " [" + s.level + " dBm, " + s.frequency + " MHz]\n";
					}
				}
				// If every result had an empty SSID, this still shows the detected-hotspot
				// message, followed by an empty list.
				Toast.makeText(context, getString(R.string.detect_hotspot) + StrSSIDList, Toast.LENGTH_LONG).show();
			} else {
				// StrSSIDList is always empty on this branch, so only the not-found message
				// appears.
				Toast.makeText(context, getString(R.string.hotspot_is_not_existed) + StrSSIDList, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
