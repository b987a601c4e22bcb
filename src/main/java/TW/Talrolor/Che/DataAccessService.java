package TW.Talrolor.Che;

import java.util.Vector;

/**
 * The hotspot list. feeType 0 holds the free hotspots, 1 the paid ones and 2 both, as the
 * receiver and the service look them up. The id of each ById call is the row's position.
 */
public class DataAccessService {
	private static final String LOGOFF_URL = "http://ap.logout/";
	private Vector<WiFiSetting> rowData = new Vector<WiFiSetting>();

	public DataAccessService(int feeType) {
		if (feeType == 0 || feeType == 2) {
			// WIFLY is free with an ad: the list asks to press the ad and takes no account.
			add(14, "WIFLY", "WIFLY", "http://www.wifly.com.tw/", 1);
			add(1, "iTaiwan", "iTaiwan", "http://itaiwan.gov.tw/", 1);
			add(2, "TPE-Free", "TPE-Free 台北市無線網路", "http://wifi.taipei/", 1);
			add(3, "TT-Free", "TT-Free 台東縣無線網路", "http://www.taitung.gov.tw/", 1);
			add(4, "ibon WiFi", "ibon WiFi", "http://www.ibonwifi.com.tw/", 1);
			add(5, "Ikari Coffee", "伊是咖啡 Ikari Coffee", "http://www.ikari.com.tw/", 1);
		}
		if (feeType == 1 || feeType == 2) {
			add(10, "CHT Wi-Fi(HiNet)", "中華電信 CHT Wi-Fi(HiNet)", "http://wifi.hinet.net/", 1);
			add(11, "FET Wi-Fi", "遠傳 FET Wi-Fi", "http://www.fetnet.net/", 1);
			// The user enters this hotspot's SSID; MyService takes the same default.
			add(12, "Enter SSID", "自訂熱點", "http://www.wi-fi.org/", 2);
		}
	}

	private void add(int cheId, String ssid, String name, String introduceUrl, int loginType) {
		rowData.add(new WiFiSetting(cheId, ssid, name, introduceUrl, "", "", "", "", "empty",
				LOGOFF_URL, loginType));
	}

	public Vector<WiFiSetting> getRowData() {
		return rowData;
	}

	public String getUsernameById(int id) {
		return rowData.get(id).getItemUsername();
	}

	public String getPasswordById(int id) {
		return rowData.get(id).getItemPassword();
	}

	public String getSsidById(int id) {
		return rowData.get(id).getItemSsid();
	}

	public int getLoginTypeById(int id) {
		return rowData.get(id).getItemLoginType();
	}

	public int getItemCheIdById(int id) {
		return rowData.get(id).getItemCheId();
	}

	public void setUsernameById(int id, String username) {
		rowData.get(id).setItemUsername(username);
	}

	public void setPasswordById(int id, String password) {
		rowData.get(id).setItemPassword(password);
	}

	public void setSsidById(int id, String ssid) {
		rowData.get(id).setItemSsid(ssid);
	}
}
