/*
 * Reacts to Wi-Fi broadcasts to join and log into known hotspots. Each call reloads the hotspot
 * list from DataAccessService and fills in credentials from preferences, then branches on the
 * action. After a scan it may connect to a user-chosen SSID or the strongest eligible one. Wi-Fi
 * state changes clear notifications and the pending choice, a supplicant disconnect reports the
 * lost network and stops MyService, and a change to connected starts MyService. The pending SSID,
 * last state and last notification text outlive one broadcast in the CheWiFiSetting preferences.
 */
package TW.Talrolor.Che;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

public class WifiBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Compared with intent.getAction() in onReceive; the actions differ, so a broadcast enters
	 * only the branch for its own action.
	 */
	static final String NETWORK_STATE_CHANGED_ACTION ="android.net.wifi.STATE_CHANGE";
	static final String SUPPLICANT_STATE_CHANGED_ACTION ="android.net.wifi.supplicant.STATE_CHANGE";
	static final String SUPPLICANT_CONNECTION_CHANGE_ACTION ="android.net.wifi.supplicant.CONNECTION_CHANGE";
	static final String SCAN_RESULTS_AVAILABLE_ACTION ="android.net.wifi.SCAN_RESULTS";
	static final String WIFI_STATE_CHANGED ="android.net.wifi.WIFI_STATE_CHANGED";
	
	private DataAccessService das;
    /**
     * Assigned at the start of every onReceive; cheConnectSSID reads it, so it works only after
     * that assignment.
     */
    private WifiManager wiFiManager;
    private String nowSSID;

    @Override
    public void onReceive(Context context, Intent intent) {

    	String intentAction = intent.getAction();
    	if(intentAction!=null){
			Log.d("che","Receive="+intentAction);
    	}
    	wiFiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        das = new DataAccessService(2);
        //讀入相關設定
		SharedPreferences settings = context.getSharedPreferences("", Context.MODE_PRIVATE);
      	//取得wifi的username,password值
		Vector<WiFiSetting> rowData = das.getRowData();
		// Credentials come from a preferences file other than CheWiFiSetting, under keys built
		// from each row's id. A missing key becomes an empty string, which later fails the
		// four-character username check.
		for (int x=0;x<rowData.size();x++){
			rowData.get(x).setItemUsername(settings.getString(rowData.get(x).getItemCheId()+"_username_enc",""));
			rowData.get(x).setItemPassword(settings.getString(rowData.get(x).getItemCheId()+"_password_enc",""));
		}
		Log.d("che","initial data");
    	
		if (intentAction.equals(SUPPLICANT_CONNECTION_CHANGE_ACTION)){
		}
		//-------------------------
		//處理搜尋完 ap 事件 
		//-------------------------   	
		if (intentAction.equals(SCAN_RESULTS_AVAILABLE_ACTION)){
			// getScanResults can return null; the scan branch then stops before any auto-connect
			// logic runs.
			List<ScanResult> ssidList =wiFiManager.getScanResults();
			if (ssidList==null) {
				Log.d("che","沒有ScanResults");
				return;
			}
			Log.d("che","Has ScanResults");
			for (ScanResult ssiditem:ssidList){
				if (!ssiditem.SSID.equals("")){
					Log.d("che","scan get result wi-fi ssid="+ssiditem.SSID);	
				}
			}
			//=========================================
			//模式一:如果沒有開啟程式自動連線
			//=========================================
			if ( getStringPref(context,"checkBoxAppAutoConnectSSID").
				compareTo("0")==0) {
				// Auto-connect is off only when the preference is exactly 0; a preference never
				// set reads as empty and leaves auto-connect on.
				return;
			}
			Log.d("che","auto connect is on");

			//=================================================================
			//模式二: 如果有開啟程式自動連線,且現在正手動去連AP
			//=========================================
			nowSSID = wiFiManager.getConnectionInfo().getSSID(); 
			if (nowSSID==null)
			{Log.d("che","scan result1:nowSSID=null");return;} //stop
			Log.d("che","scan result1:nowSSID="+nowSSID);
			
			// Goes on only while no network is associated, when the connection info reports one of
			// these placeholder values; any real SSID means a network is in use, so the scan is
			// ignored.
			if (!(nowSSID.equals("0x") || nowSSID.equals("") || nowSSID.equals("<unknown ssid>") )) {
				Log.d("che","exit scan result because nowSSID="+nowSSID);
				return;
			}
			
			Log.d("che","scan result2:nowSSID="+nowSSID);
			
			// goSSID is a one-shot manual choice. It is cleared before trying, so only this scan
			// uses it, and the branch returns whether or not the SSID was seen, skipping the
			// automatic choice.
			String goSSID=getStringPref(context,"goSSID");
			if (goSSID.compareTo("")!=0) {
				putStringPref(context,"goSSID","");
				showNotifyMsg(context,R.drawable.status_logo5fail,context.getString(R.string.choice_connect)+" "+goSSID+" ..", 
						false,false,false);
				int goSSIDdetect=0;
				for (ScanResult ssiditem:ssidList){
					if (!ssiditem.SSID.equals("")){
						if (goSSID.compareTo(ssiditem.SSID)==0){
							goSSIDdetect=1;
							showNotifyMsg(context,R.drawable.status_logo5fail,context.getString(R.string.try_connect)+" "+ssiditem.SSID, 
									false,false,false); 
							cheConnectSSID(ssiditem.SSID);
							break;
						}
					}
				}
				
				if (goSSIDdetect==0)
					showNotifyMsg(context,R.drawable.status_logo5fail,context.getString(R.string.no_detect_choice_signal)+" "+goSSID+context.getString(R.string.signal)+"。",
							false,false,false);
				return;
			}else{
				Log.d("che","skip manaual go ssid");	
			}			
			
			// Checks every scan result against every stored row. The starting level of -99999 is
			// below any real reading, so the first eligible match always wins and later ones win
			// only with a higher level. With no match the name stays null.
			String SignalFirstSsidName=null;
			int SignalFirstSsidLevel=-99999;
			for (ScanResult ssiditem:ssidList){
				if (!ssiditem.SSID.equals("")){
					for (int x=0;x<rowData.size();x++){
						String tmp_ssid=rowData.get(x).getItemSsid();
						Log.d("che","tmp_ssid"+tmp_ssid);
						// 一般處理: 僅取訊號較強的SSID
						if (ssiditem.SSID.compareTo(tmp_ssid)==0
							&& (rowData.get(x).getItemUsername().length()>=4 || ssiditem.SSID.equals(
									Tools.decrypt("")))
						    && ssiditem.level > SignalFirstSsidLevel
							){
							// An exact match needs a username of at least four characters, unless
							// the Tools.decrypt comparison holds.
							SignalFirstSsidName=tmp_ssid;
							SignalFirstSsidLevel=ssiditem.level;
						}
						// 特殊處理iTaiwan , ssiditem.SSID 會出現 itaiwan 小寫, 而 tmp_ssid 只會出現 iTaiwan 大寫
						// 則 ssiditem.level 記錄 iTaiwan 的訊號
						else if (ssiditem.SSID.compareTo("itaiwan")==0	&& tmp_ssid.compareTo("iTaiwan")==0
								 && rowData.get(x).getItemUsername().length()>=4 && ssiditem.level > SignalFirstSsidLevel){
							// Keeps the scanned lowercase name rather than the row's SSID, so
							// cheConnectSSID joins the network actually being broadcast.
							SignalFirstSsidName="itaiwan";
							SignalFirstSsidLevel=ssiditem.level;
						}
						// 特殊處理hinet , ssiditem.SSID 會出現 hinet 小寫, 而 tmp_ssid 只會出現 CHT Wi-Fi(HiNet) 
						// 則 ssiditem.level 記錄 CHT Wi-Fi(HiNet) 的訊號
						else if (ssiditem.SSID.compareTo("hinet")==0
							&& tmp_ssid.compareTo("CHT Wi-Fi(HiNet)")==0
							&& rowData.get(x).getItemUsername().length()>=4 && ssiditem.level > SignalFirstSsidLevel){       
								SignalFirstSsidName="hinet";
								SignalFirstSsidLevel=ssiditem.level;
						}
						// when ssiditem.SSID compare with tmp_ssid, ssiditem.SSID can be WIFLY, WIFLY_STARBUCKS...
						// But only tmp_ssid = WIFLY, it can be call true
						else if (ssiditem.SSID.startsWith("WIFLY")
								&& tmp_ssid.compareTo("WIFLY")==0 
								&& rowData.get(x).getItemUsername().length()>=4 && ssiditem.level > SignalFirstSsidLevel) 
						{
							// Any scanned SSID starting with the fixed prefix matches the row
							// whose SSID is that prefix, and the full scanned name is kept for
							// joining.
							SignalFirstSsidName=ssiditem.SSID;
							SignalFirstSsidLevel=ssiditem.level;
						}
						// when ssiditem.SSID compare with tmp_ssid, ssiditem.SSID can be TPE-Free x.x, TPE-Free x.x
						// But only tmp_ssid = TPE-Free, it can be call true
						else if (ssiditem.SSID.startsWith("TPE-Free") 
								&& tmp_ssid.compareTo("TPE-Free")==0
								&& rowData.get(x).getItemUsername().length()>=4 && ssiditem.level > SignalFirstSsidLevel)
						{
							SignalFirstSsidName=ssiditem.SSID;
							SignalFirstSsidLevel=ssiditem.level;
						}
						
					}
				}
			}
			
			Log.d("che","決定連接"+SignalFirstSsidName+"訊號="+SignalFirstSsidLevel);
			// The level picks the outcome: -85 to -75 inclusive connects with a weak-signal note,
			// above -75 connects plainly, and below -85 does nothing. At -80 the first test calls
			// cheConnectSSID. At -60 the first test fails before the call and the second branch
			// makes it. At -90, or with no match at -99999, neither calls it, so it runs at most
			// once, and only a return of 1 shows a message.
			if (SignalFirstSsidLevel<=-75 	&& SignalFirstSsidLevel>=-85 
					&& SignalFirstSsidName !=null //存在
					&& cheConnectSSID(SignalFirstSsidName)==1){
					showNotifyMsg(context,R.drawable.status_logo5fail,context.getString(R.string.try_connect)+" "+SignalFirstSsidName+" .. "+context.getString(R.string.strPlaceSingalisWeak),
					 	false,false,false);
			}
			else if (SignalFirstSsidLevel >-75
					 && SignalFirstSsidName !=null	
					 && cheConnectSSID(SignalFirstSsidName)==1){
						showNotifyMsg(context,R.drawable.status_logo5fail,context.getString(R.string.try_connect)+" "+SignalFirstSsidName+" .. ",
							 	false,false,false);
			}
		}
		//------------------------------------------------------------------------------------------------------------
		//檢查 WIFI 開啟狀態
		//WIFI_STATE_DISABLING ;WIFI_STATE_DISABLED ;WIFI_STATE_ENABLING ;WIFI_STATE_ENABLED ;WIFI_STATE_UNKNOWN
		if (intentAction.equals(WIFI_STATE_CHANGED)){
			// A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it is handled
			// like disabling.
			int ret=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			if (ret==WifiManager.WIFI_STATE_DISABLING) {
				String str=context.getString(R.string.WIFI_STATE_DISABLING);
			}else if (ret==WifiManager.WIFI_STATE_DISABLED) {
				String str=context.getString(R.string.WIFI_STATE_DISABLED);
			}else if (ret==WifiManager.WIFI_STATE_ENABLING) {
				String str=context.getString(R.string.WIFI_STATE_ENABLING);
			}else if (ret==WifiManager.WIFI_STATE_ENABLED) {
				String str=context.getString(R.string.WIFI_STATE_ENABLED);
			}else if (ret==WifiManager.WIFI_STATE_UNKNOWN) {
				String str=context.getString(R.string.WIFI_STATE_UNKNOWN);
			}
			// While Wi-Fi is going down or coming up, stale notifications and any pending goSSID
			// are dropped so a later scan does not act on them.
			if (ret==WifiManager.WIFI_STATE_DISABLING || ret==WifiManager.WIFI_STATE_DISABLED || ret==WifiManager.WIFI_STATE_ENABLING){
				cleanNotifyMsg(context);
				putStringPref(context,"goSSID","");
			}
			if (ret==WifiManager.WIFI_STATE_DISABLED) {
			    return;
			}
		}
		
		if (intentAction.equals(SUPPLICANT_STATE_CHANGED_ACTION)){
			SupplicantState aSupplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (aSupplicantState==null) return;
        		
            if (aSupplicantState==SupplicantState.DISCONNECTED) {
            	// 透過變數來判斷上一次連線的ssid
            	String LastSSID=getStringPref(context,"LastConnectedSSID");
            	// Cleared right after reading, so a repeated DISCONNECTED event does not show the
            	// message again; nothing is shown when no SSID was stored.
            	putStringPref(context,"LastConnectedSSID","");
            	if (!LastSSID.equals("")){
	            	showNotifyMsg(context,R.drawable.status_logo5fail,LastSSID+" "+context.getString(R.string.signal_is_disconnect), 
            		false,false,false);
            	}
            	
			    // Every disconnect stops MyService, the counterpart of the start done when the
			    // network reaches CONNECTED.
			    Intent serviceIntent = new Intent(context,MyService.class);
			    context.stopService(serviceIntent);
            }
            
		}    
	
		if (intentAction.equals(NETWORK_STATE_CHANGED_ACTION)){
	
			final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info!=null) {
	            final String state = info.getDetailedState().toString();
	            //取得前一次狀態，若是和現在狀態相同，則返回
	            if(getStringPref(context,"LastState").equals(state)) {
	            	// The last detailed state is stored and an identical one ends handling early.
	            	// It is saved before the auto-login check, so repeats are skipped even when
	            	// auto-login is off.
	            	return;
	            }
	            putStringPref(context,"LastState",info.getDetailedState().toString());
	           
	            Log.d("che",state);     
	            if (getStringPref(context,"CheckBoxAutoLoginWhenConnected").compareTo("0")==0){
	            	return;
	            }
	               
	        	//取得wifi SSID	
	        	nowSSID = wiFiManager.getConnectionInfo().getSSID();
				
	        	if (nowSSID!=null) {
	            	//處理將ssid的值(\"iTaiwan\")==>(iTaiwan)
	            	nowSSID=Tools.stripLeadingAndTrailingQuotes(nowSSID);
	            	// Only the CONNECTED state clears notifications and starts MyService; other
	            	// states only update LastState.
	            	if (info.getState() == NetworkInfo.State.CONNECTED){   
	            		cleanNotifyMsg(context);
	            		Log.d("che","Start Service");
	            		Intent serviceIntent = new Intent(context,MyService.class);
	            		context.startService(serviceIntent);	                
	            	}
	        	}
			}

	    }
    }
    
     	/**
     	 * Joins an SSID as an open network. It returns 1 when a saved configuration or a newly
     	 * added one was enabled, and 0 when adding or enabling the new one fails or throws. It
     	 * returns 2 when the saved list exists and the device already reports this SSID. Saved
     	 * entries are matched with surrounding double quotes because configured SSIDs are stored
     	 * that way. A saved entry is enabled with disableOthers true, a new one with false.
     	 * Callers count only 1 as success.
     	 */
     	private int cheConnectSSID(String ssid){
    		
    		List<WifiConfiguration> mWifiConfiguration = wiFiManager.getConfiguredNetworks();
    		int connecteStatus=2;//第一個if區段,不做事,直接回傳
    		// if target ssid is still connected we do not need to do anything
    		if (mWifiConfiguration==null ||
    			wiFiManager.getConnectionInfo().getSSID()==null 
    			|| wiFiManager.getConnectionInfo().getSSID().compareTo(ssid)!=0)
    		{
    			// loop each mWifiConfiguration, if find the same ssid in mWifiConfiguration, enable it
    			if (mWifiConfiguration!=null){
    				for (WifiConfiguration WifiConfiguration_item : mWifiConfiguration){
    					if (WifiConfiguration_item.SSID.compareTo("\""+ssid+"\"")==0){
    						boolean b = wiFiManager.enableNetwork(
    								WifiConfiguration_item.networkId, true);
    						if (b){
    							return 1;
    						}
    					}
    				} 
    				}
    			// 找不到可啟用的設定,新增一個network item
    			WifiConfiguration wc = new WifiConfiguration();
    			wc.SSID = "\""+ssid+"\"";
    			// KeyMgmt.NONE makes the added entry an open network with no key.
    			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    			wc.status = WifiConfiguration.Status.ENABLED;
    			try {
    			   int res = wiFiManager.addNetwork(wc);
    			   boolean b = wiFiManager.enableNetwork(res, false); 
    			   if (b){connecteStatus=1;}
    			   if (!b){connecteStatus=0;}
    			}
    			catch (Exception e){connecteStatus=0;}
    		}
    		return connecteStatus;
     }	
    	
	
	/**
	 * Reads from the CheWiFiSetting file; a missing key returns an empty string, which callers
	 * compare with 0 or empty to decide flags.
	 */
	public String getStringPref(Context context,String key){
		  SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
	   	  return settings.getString(key,"");
    }
	public void putStringPref(Context context,String key,String value){
		  SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
		  // commit writes synchronously, so a later getStringPref in the same broadcast sees the
		  // new value.
		  settings.edit().putString(key,value).commit();
    }
    /**
     * Drops a message identical to the last requested text, which is kept in preferences and
     * replaced on every call. Status bar notifications all use id 0, so each one replaces the
     * last.
     */
    private void showNotifyMsg(Context context,int IconId,String msgStr,boolean vibrate,boolean notifyHasSound,boolean newNotifyActivity){
    	Log.d("che","intent to show:"+msgStr);
        
    	String lastShowNotifyMsgStr=getStringPref(context,"lastShowNotifyMsgStr");
	    putStringPref(context,"lastShowNotifyMsgStr",msgStr);
	    
    	if (!lastShowNotifyMsgStr.equals(msgStr)) {
    	Log.d("che","real show:"+msgStr);
    		
    	if (newNotifyActivity){
	    	
            Intent notifyActivityIntent=new Intent(context,TransparentNotifyActivity.class);
            notifyActivityIntent.putExtra("msg", msgStr);
            notifyActivityIntent.putExtra("vibrate", vibrate);
            notifyActivityIntent.putExtra("sound", notifyHasSound);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            notifyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(notifyActivityIntent);
            
    	}
    	else{
            //使用android內建的狀態列
            NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //建立一個notification
            Notification msg= new  Notification(IconId,msgStr,System.currentTimeMillis());
            // Vibration assigns defaults and sound ORs into them, so both combine when both are
            // requested.
            if (vibrate) msg.defaults= Notification.DEFAULT_VIBRATE;
            if (notifyHasSound) msg.defaults|=Notification.DEFAULT_SOUND;
            //綁定activity
            PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, new Intent(context,MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // When a full-width comma appears after the first character, only the text after the
            // first comma becomes the content; for example X，Y shows Y.
            if (msgStr.indexOf("，")>0) {
        	  msg.setLatestEventInfo(context, context.getString(R.string.app_name_brief) , msgStr.substring(msgStr.indexOf("，")+1), pendingIntent);
            }else{
        	  msg.setLatestEventInfo(context, context.getString(R.string.app_name_brief), msgStr, pendingIntent);
            }    
            //送出訊息
            nManager.notify(0, msg);
    	}
        }
    }
    /**
     * Cancels every notification this app posted, not only the id 0 one used by showNotifyMsg.
     */
    private void cleanNotifyMsg(Context context){
        NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }
    
    /**
     * Checks online access on its own thread. retThread is 1 when the URL returns status 200 and
     * its first line contains a fixed marker word, and 0 otherwise. It is written in run, so read
     * it only after the thread ends, for example after join.
     */
    class threadTestConnection  extends Thread 
    { 
        int retThread;
        String reqUrl;
        /**
         * Count of unknown-host failures; as a field it keeps growing across the retries that run
         * makes by calling itself.
         */
        int th=0;
        
        public threadTestConnection(String url){
        	this.reqUrl=url;
        }
        
        public int getRetThread() {
			return this.retThread;
		}

		public void setRetThread(int retThread) {
			this.retThread = retThread;
		}

		public String getReqUrl() {
			return this.reqUrl;
		}

		public void setReqUrl(String reqUrl) {
			this.reqUrl = reqUrl;
		}

    	public void run()
    	{
    		try { 
				retThread=0;
				URL url = new URL(this.reqUrl); 
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			    // Limits only the connect phase to 3000 ms.
			    urlc.setConnectTimeout(3000); 
			    urlc.connect();
			    if (urlc.getResponseCode() == 200) { 
			    	InputStream in = urlc.getInputStream(); 
			    	BufferedReader reader = new BufferedReader(new InputStreamReader(in)); 
			    	String line = reader.readLine(); 
			    	Log.d("che","threadTestConnection line = "+line);
			    	in.close(); 
			    	if (line.contains("microsoft")) { 
			    		Log.d("che","online check ok");
			    		retThread=1; 
			    		} 
			    	else {
			    		Log.d("che","online check is wrong data"); 
			    		} 
			    	} else {
			    	  Log.d("che","online check fail response value = "+urlc.getResponseCode());
                   }
			    } catch (UnknownHostException uhe) { 
					th=th+1; 
					Log.d("che","UnknownHostException "+th);
					try { 
						Thread.sleep(600);
					} catch (InterruptedException e) { 
						e.printStackTrace(); 
					}
					// retry a limited number of times
					if (th<=10) {
						// Each unknown-host failure sleeps 600 ms first. Failure one sets th to 1
						// and retries, failure ten sets 10 and retries, and failure eleven sets 11
						// and stops, so there are at most eleven attempts.
						this.run(); 
					}
			    } catch (Exception e) { 
			    	e.printStackTrace(); 
			    } 
		}
    }
}
