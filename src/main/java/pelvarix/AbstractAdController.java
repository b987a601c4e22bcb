package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractAdController implements AdControllerCallback, AdUrlReporter {
	
	private static long lastAccountSendTime = 0;
	
	protected Context context;
	protected long primaryInterval;
	protected long secondaryInterval;
	protected JSONObject extras = new JSONObject();
	protected boolean loaded = false;
	protected String adLocationUrl;
	protected String clickUrl;
	protected String userAgent;
	protected long lastLoadTime = -1;
	protected Map<String, String> urlParams = Collections.synchronizedMap(new HashMap<String, String>());
	
	public AbstractAdController(Context context) {
		this.context = context;
		
		this.initUserAgent();
		
		SdkInitializer.init(context);
		
	}
	
	/**
	 * API for AdControllerCallback interface
	 * @return Activity object
	 */
	@Override
	public Activity getActivity() {
		if(this.context instanceof Activity)
			return (Activity) context;
		else {
			PelvarixLog.info("AbstractPelvarixController", "Call getActivity() return null");
			return null;
		}
	} 
	
	/**
	 * API for AdControllerCallback interface
	 * @return response
	 */
	@Override
	public Object handleResponse(String result, Object content) {
		
		PelvarixLog.debug("AbstractPelvarixController", "vpon api server response, current timestamp: " + System.currentTimeMillis() + " milliseconds.");
		
		if(result.equals("Success")) {
			onSuccess(content);
		} else if(result.equals("Fail")) {
			onFail(content);
		}
		
		return null;
	}
	
	protected abstract void onSuccess(Object content);
	
	protected abstract void onFail(Object content);
	
	protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
	
	private void initUserAgent() {
		String defaultUserAgent = null;
		Object o = SettingsStore.getInstance().get("user-agent");
		if( o == null) {
			defaultUserAgent = new WebView(context).getSettings().getUserAgentString() + "(Mobile; pelvarix-sdk-a-v4.7.2)";
			SettingsStore.getInstance().put("user-agent", defaultUserAgent);
		} else {
			defaultUserAgent = (String) SettingsStore.getInstance().get("user-agent");
		}
		
		this.userAgent = defaultUserAgent;
	}
	
	protected void loadConfig() {
		TimingConfig config = TimingConfig.getInstance();
		this.primaryInterval = config.getPrimaryInterval();
		this.secondaryInterval = config.getSecondaryInterval();		
	}
	
	protected long getPrimaryInterval() {
		return this.primaryInterval;
	}
	
	protected long getSecondaryInterval() {
		return this.secondaryInterval;
	}
	
	protected static boolean shouldSendAccounts() {
		long currentTimestamp;
		if (lastAccountSendTime == 0) {
			lastAccountSendTime = System.currentTimeMillis();
			return true;
		} else {
			currentTimestamp = System.currentTimeMillis();
			PelvarixLog.info("AbstractPelvarixController", "accs info: sendAccountsToServerTimestamp:" + lastAccountSendTime +" current:" + currentTimestamp);
			if(currentTimestamp - lastAccountSendTime > 24 * 3600 * 1000) { // 24hr * 3600sec * 1000 milliseconds
				lastAccountSendTime = currentTimestamp;
				return true;
			}
		}
		return false;
	}

	public void setAdLocationUrl(String adLocationUrl) {
		this.adLocationUrl = adLocationUrl;
	}
	
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	@Override
	public void recordAdLocation(String content) {
		this.urlParams.put("url_type_adLocation", content);
	}
	
	@Override
	public void recordClick(String content) {
		this.urlParams.put("url_type_click", content);
	}
	
	@Override
	public void recordImpression(String content) {
		this.urlParams.put("url_type_impression", content);
	}
}
