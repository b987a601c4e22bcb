/*
 * Base activity that looks up the WifiManager in onCreate and offers Wi-Fi checks plus string
 * preference helpers backed by the private file "CheWiFiSetting". Subclasses must call
 * super.onCreate before checkWiFiStatus or askWiFiOpenDialog, since both read that field.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class BaseWiFiActivity extends Activity {
	WifiManager wiFiManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 wiFiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	protected int checkWiFiStatus(){
		if (wiFiManager.isWifiEnabled()) return 1;
		else return 0;
	}
	
	protected void askWiFiOpenDialog(){
		// The dialog is built only when Wi-Fi is off. show does not block, so callers carry on
		// before the user answers.
		if (wiFiManager.isWifiEnabled()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ask_setting));
		builder.setMessage(getString(R.string.ask_wifi_is_open));
		builder.setPositiveButton(getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					wiFiManager.setWifiEnabled(true);
				}
			});
		builder.setNeutralButton(getString(R.string.no),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		builder.show();
    }
	
	public void putStringPref(String key,String value){
    	// commit() writes synchronously before returning.
    	SharedPreferences settings = getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
    	settings.edit().putString(key,value).commit();
    }
    public String getStringPref(Context context, String key){
    	SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
    	// A key never written reads as "1", so callers treat unset flags as on.
    	return settings.getString(key,"1");
    }
}
