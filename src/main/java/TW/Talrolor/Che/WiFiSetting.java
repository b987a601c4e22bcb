/*
 * Holds one configured hotspot: its numeric id, SSID, display name, credentials, domain, portal
 * URLs and login type, with plain getters and setters and no logic of its own. The receiver builds
 * a list of these from DataAccessService. It then overwrites each username and password from
 * preferences keyed by the numeric id before choosing which SSID to join.
 */
package TW.Talrolor.Che;

public class WiFiSetting {
	public static String sec_str1="==d9ff0ddsd+uhuh2uf+jsvdogd7a8tsdapjjj3pfcjp3vhpohpwe+txvxlcb;msmd+gvlpsjfgojs+f-02-krp2jjr;lsjdf;sjfd;ljsf2n+k3knknfls20244359376372erfudjhqvbdauysfdudiafv7dhgvsu8xoabrHdt5AF+zcH25HnAd6afrty0ohgity2s3s5f7ruufhcdjgc7ffelegygkwv268dsdoflyguf3lqgwhg82yt2983gfufyu1f2rtjpf9jm398rfol3jf9i3orymxyr+982yr89nvr8ykk,als8skhf27hywgeyig";	
    /**
     * Numeric id that the receiver turns into preference keys, for example id 3 gives
     * 3_username_enc and 3_password_enc.
     */
    private int itemCheId;
    /**
     * Compared as plain text with scan results; the receiver also maps some lowercase and prefixed
     * scan names onto particular stored values.
     */
    private String itemSsid; // SSID
    private String itemName; // 網路名字
    private String itemIntroduceUrl;
	/**
	 * A value shorter than four characters keeps this row out of most of the receiver's
	 * auto-connect matching cases.
	 */
	private String itemUsername;
	private String itemUsernamePrefix;
    private String itemPassword;
    private String itemDomain;
    private String itemAuthURL; // 認證網址
    private String itemLogOffURL; // Log Off 網址
    private int itemLoginType;
      
    // Constructor    
    public WiFiSetting(int itemCheId, String itemSsid, String itemName, String itemIntroduceUrl, String itemUsernamePrefix,String itemUsername, String itemPassword, 
    		String itemDomain, String itemAuthURL, String itemLogOffURL, int itemLoginType) {    
        // The constructor takes the username prefix before the username, the reverse of the field
        // order, so positional callers must pass them in that order.
        this.itemCheId = itemCheId;
    	this.itemSsid = itemSsid;
        this.itemName = itemName;       
        this.itemIntroduceUrl = itemIntroduceUrl;      
        this.itemUsername = itemUsername;
        this.itemUsernamePrefix = itemUsernamePrefix;
        this.itemPassword = itemPassword;
        this.itemDomain = itemDomain;
        this.itemAuthURL = itemAuthURL;
        this.itemLogOffURL = itemLogOffURL; 
        this.itemLoginType = itemLoginType;
    }   
  
    // Getters and Setters
    public int getItemCheId() {
        return itemCheId;
    }
 
    public void setItemCheId(int itemCheId) {
        this.itemCheId = itemCheId;
    }
    
    public String getItemSsid() {
        return itemSsid;
    } 

    public void setItemSsid(String itemSsid) {
        this.itemSsid = itemSsid;
    }
 
    public String getItemName() {
        return itemName;
    }
    
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    
    public String getItemUsername() {
        return itemUsername;
    }

    /**
     * The receiver calls this on every broadcast, replacing the loaded value with the stored
     * preference, which reads as empty when it is missing.
     */
    public void setItemUsername(String itemUsername) {
        this.itemUsername = itemUsername;
    }
    
    public String getItemUsernamePrefix() {
        return itemUsernamePrefix;
    }

    public void setItemUsernamePrefix(String itemUsernamePrefix) {
        this.itemUsernamePrefix = itemUsernamePrefix;
    }
    
    public String getItemPassword() {
        return itemPassword;
    }

    /**
     * Filled the same way as the username, from the id_password_enc preference.
     */
    public void setItemPassword(String itemPassword) {
        this.itemPassword = itemPassword;
    }
    
    public String getItemDomain() {
        return itemDomain;
    }

    public void setItemDomain(String itemDomain) {
        this.itemDomain = itemDomain;
    }

    public String getItemAuthURL() {
        return itemAuthURL;
    }

    public void setItemAuthURL(String itemAuthURL) {
        this.itemAuthURL = itemAuthURL;
    }
    
    public String getItemLogOffURL() {
        return itemLogOffURL;
    }

    public void setItemLogOffURL(String itemLogOffURL) {
        this.itemLogOffURL = itemLogOffURL;
    }
    
    public int getItemLoginType() {
        return itemLoginType;
    }

    public void setItemLoginType(int itemLoginType) {
        this.itemLoginType = itemLoginType;
    }
	public String getItemIntroduceUrl() {
		return itemIntroduceUrl;
	}
	public void setItemIntroduceUrl(String itemIntroduceUrl) {
		this.itemIntroduceUrl = itemIntroduceUrl;
	}
    
}
