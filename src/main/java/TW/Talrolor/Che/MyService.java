/*
 * Runs once per start request and tries to get the device online through the hotspot it is
 * connected to. A background task first probes a fixed URL to see whether the network already
 * reaches the internet. If it does not, the task loads the stored hotspot settings and credentials
 * and picks the first setting whose SSID matches. It then logs in with a WISPr form post, a helper
 * login thread, or a web view activity, and reports the result as a notification. Preferences live
 * in the "CheWiFiSetting" file; the task stops the service when it finishes.
 */
package TW.Talrolor.Che;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MyService extends Service {
    /**
     * Notification id that showNotify passes to startForeground.
     */
    private static final int NOTIFY_ID = 1;

    private WifiManager wiFiManager;
    private Context context;
    /**
     * Option flags start true and are switched off in onStartCommand only when the stored
     * preference is exactly "0"; a missing key reads as "" and leaves the flag on.
     */
    boolean checkBoxAppOpenNewWindow = true;

    /**
     * When true, results go to the status bar; when false, showNotifyMsg opens
     * TransparentNotifyActivity instead.
     */
    boolean notifyUseBar = true;
    private boolean viber = true;
    private boolean notifyHasSound = true;
    /**
     * Controls only the "already on internet" message; login success and failure messages are
     * shown whatever its value.
     */
    boolean other_notify = true;

    /**
     * Written by the helper login thread and read by the task after join(), which is what makes
     * the value visible to the task.
     */
    protected String tainan_sid_logout;

    /**
     * Shared result slot for the helper login threads: 0 means no failure seen, -1 means a helper
     * reported failure. It is reset only here at each start, and every helper checks it after
     * join().
     */
    protected int WISPr_ret_thread;

    /**
     * Reads the option flags, starts the background task, and returns at once; the service stops
     * itself from onPostExecute once the task ends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        WISPr_ret_thread = 0;

        wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Each flag is only ever cleared here, never set back to true, so the value depends on
        // what earlier starts left in this instance.
        if (getStringPref(context, "checkBoxAppOpenNewWindow").compareTo("0") == 0) {
            checkBoxAppOpenNewWindow = false;
        }

        if (getStringPref(context, "RadioNotifyByBar").compareTo("0") == 0) {
            notifyUseBar = false;
        }

        if (getStringPref(context, "checkBoxAppViberWhenOnInternet").compareTo("0") == 0) {
            viber = false;
        }

        if (getStringPref(context, "checkBoxAppSoundWhenOnInternet").compareTo("0") == 0) {
            notifyHasSound = false;
        }

        if (getStringPref(context, "checkBoxAppOtherNotifyWhenOnInternet").compareTo("0") == 0) {
            other_notify = false;
        }

        // All network work and every blocking join() run inside doInBackground; onPostExecute runs
        // on the main thread only to stop the service.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            // Current SSID with its quotes stripped; it may be rewritten to the stored name of a
            // hotspot family while the settings are matched.
            private String nowSSID;

            // Login outcome: 1 success, 0 nothing to report, -1 no reply or error, -2 no login URL
            // found, -3 wrong account or password, -4 login URL not https, -5 browser page opened,
            // 2 web view login started.
            private int WISPr_ret;

            // Data source for the stored hotspot settings; created only when the network is not
            // already online.
            private DataAccessService das;

            @Override
            protected Void doInBackground(Void... arg0) {
                // WifiManager reports the SSID wrapped in double quotes; the "0x" value is treated
                // like null, as having no usable network.
                nowSSID = wiFiManager.getConnectionInfo().getSSID();
                if (nowSSID != null && !nowSSID.equals("0x")) {
                    // Quotes are removed so the SSID can be compared directly with the stored
                    // setting names.
                    nowSSID = Tools.stripLeadingAndTrailingQuotes(nowSSID);

                    int check_internet = 0;
                    // Up to 50 probes with a 200 ms pause between them. Codes 4, 5 and 0 retry,
                    // while 1, 2 and 3 stop the loop. Because each probe may also spend up to 2 s
                    // connecting and 2 s reading, the worst case is about 50 × 4.2 s.
                    for (int i = 0; i < 50; i++) {
                        Log.d("che", i + ": try check internet");
                        check_internet = checkInternetConnection("http://www.microsoft.com/robots.txt");
                        if (check_internet == 1 || check_internet == 2 || check_internet == 3) {
                            break;
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Already online, so no login is attempted; old notifications are cleared and
                    // the SSID is recorded as the last connected one.
                    if (check_internet == 1) {
                        cleanNotifyMsg(context);
                        if (other_notify) {
                            if (notifyUseBar) {
                                showNotifyMsg(context, R.drawable.status_logo5, nowSSID + " " + context.getString(R.string.already_on_internet), viber, notifyHasSound, false);
                            } else {
                                showNotifyMsg(context, R.drawable.status_logo5, nowSSID + "\n " + context.getString(R.string.already_on_internet), viber, notifyHasSound, true);
                            }
                        }
                        putStringPref(context, "LastConnectedSSID", nowSSID);
                        return null;
                    }

                    // Only reached when the probe did not return 1, including the case where all
                    // 50 tries failed.
                    das = new DataAccessService(2);
                    Vector<WiFiSetting> rowData = das.getRowData();
                    // Credentials are read from a separate preferences file, not from
                    // "CheWiFiSetting", and are keyed by each setting's id plus a suffix.
                    SharedPreferences settings = context.getSharedPreferences("", Context.MODE_PRIVATE);
                    // load the stored credentials of every setting before matching
                    for (int x = 0; x < rowData.size(); x++) {
                        rowData.get(x).setItemUsername(settings.getString((rowData.get(x).getItemCheId()) + "_username_enc", ""));
                        rowData.get(x).setItemPassword(settings.getString((rowData.get(x).getItemCheId()) + "_password_enc", ""));
                        // Settings of login type 2 take their SSID from the preferences, with a
                        // placeholder as the default, so the user can choose which network they
                        // apply to.
                        if (rowData.get(x).getItemLoginType() == 2) {
                            rowData.get(x).setItemSsid(settings.getString((rowData.get(x).getItemCheId()) + "_ssid", "Enter SSID"));
                        }
                    }
                    for (int x = 0; x < rowData.size(); x++) {
                        // Hotspot families whose broadcast name varies are mapped onto the single
                        // stored name when a row with that name is reached. For example, an SSID
                        // made of the stored prefix, a space and a suffix becomes the bare prefix.
                        // The rewrite stays in effect for all later rows.
                        String tmp_ssid = rowData.get(x).getItemSsid();
                        if (tmp_ssid.compareTo("CHT Wi-Fi(HiNet)") == 0 && nowSSID.compareTo("hinet") == 0)
                            nowSSID = "CHT Wi-Fi(HiNet)";
                        if (tmp_ssid.compareTo("WIFLY") == 0 && nowSSID.startsWith("WIFLY"))
                            nowSSID = "WIFLY";
                        if (tmp_ssid.compareTo("TPE-Free") == 0 && nowSSID.startsWith("TPE-Free "))
                            nowSSID = "TPE-Free";

                        // A row matches on equal SSID plus one of these: a username of at least
                        // four characters, login type 2, or one of the two SSIDs that need no
                        // stored account. The first matching row always ends the task, because
                        // every outcome below returns.
                        if (tmp_ssid.compareTo(nowSSID) == 0
                                && (rowData.get(x).getItemUsername().length() >= 4
                                || (rowData.get(x).getItemLoginType() == 2) ||
                                nowSSID.equals(Tools.decrypt("")) ||
                                nowSSID.equals("WIFLY"))) {
                            // The SSID is recorded before the login is tried, so it is stored even
                            // when the login fails.
                            putStringPref(context, "LastConnectedSSID", nowSSID);
                            Log.d("che", "decide to login " + nowSSID);
                            // The full account name joins the row's prefix, username and domain.
                            // The password is decrypted only here, and the row's auth URL may
                            // override the URL found in the portal reply.
                            WISPr_ret = WISPrLogin(rowData.get(x).getItemUsernamePrefix() + rowData.get(x).getItemUsername() + rowData.get(x).getItemDomain(), Tools.decrypt(rowData.get(x).getItemPassword()), rowData.get(x).getItemAuthURL());

                            // The WISPr attempt above always runs first. The SSID-specific
                            // branches below may then override its result or return before the
                            // common result handling.
                            if (nowSSID.equals(Tools.decrypt(""))) {
                                Thread ThsrcThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ThsrcHttpLogin mThsrcHttpLogin = new ThsrcHttpLogin();
                                        String login_retstr = mThsrcHttpLogin.login();
                                        if (login_retstr.equals("fail")) {
                                            WISPr_ret_thread = -1;
                                        }
                                    }
                                });
                                ThsrcThread.start();
                                try {
                                    // join() blocks the task until the helper finishes; a success
                                    // is assumed unless the helper set the shared slot to -1.
                                    ThsrcThread.join();
                                    if (WISPr_ret_thread != -1) {
                                        WISPr_ret = 1;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // For this SSID a web view login is started instead. The task returns
                            // before the result notifications, so no success or failure message is
                            // shown.
                            if (nowSSID.equals(Tools.decrypt(""))) {
                                Intent webLoginActivityIntent = new Intent(context, WebviewLoginActivity.class);
                                webLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                webLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                final String un = rowData.get(x).getItemUsername();
                                final String pw = Tools.decrypt(rowData.get(x).getItemPassword());
                                final String ssid = nowSSID;
                                webLoginActivityIntent.putExtra(Tools.decrypt(""), un);
                                webLoginActivityIntent.putExtra(Tools.decrypt(""), pw);
                                webLoginActivityIntent.putExtra(Tools.decrypt(""), ssid);
                                // Marks the login as handed to the web view; the value is not read
                                // again because the task returns.
                                WISPr_ret = 2;

                                // With the new-window option off, the intent is built but never
                                // started, and the task still returns.
                                if (checkBoxAppOpenNewWindow) {
                                    context.startActivity(webLoginActivityIntent);
                                }
                                return null;
                            }

                            // Only when the WISPr attempt failed, the operator page opens in a
                            // browser intent; the flags let a service context start it and reuse
                            // an existing task.
                            if (WISPr_ret != 1 && nowSSID.equals("WIFLY")) {
                                Uri uri = Uri.parse("https://www.wifly.com.tw/superwifi/4FreeMedia.aspx?RTYPE=2");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                WISPr_ret = -5;

                                if (checkBoxAppOpenNewWindow) {
                                    context.startActivity(intent);
                                }
                                return null;
                            }

                            // This branch and the next hand login to GeneralWebviewLoginActivity.
                            // The extras pass the form URL and the names of the form's username
                            // and password fields, which the activity fills in.
                            if (WISPr_ret != 1 && nowSSID.equals("ibon WiFi")) {
                                Intent generalWebviewLoginActivityIntent = new Intent(context, GeneralWebviewLoginActivity.class);
                                generalWebviewLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                generalWebviewLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                final String un = rowData.get(x).getItemUsername();
                                final String pw = Tools.decrypt(rowData.get(x).getItemPassword());
                                final String ssid = nowSSID;
                                generalWebviewLoginActivityIntent.putExtra("loginurl", "https://www.ibonwifi.com.tw/phone/index2.aspx");
                                generalWebviewLoginActivityIntent.putExtra("username_var", "wiflyacct");
                                generalWebviewLoginActivityIntent.putExtra("password_var", "wiflypwd");
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), un);
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), pw);
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), ssid);
                                WISPr_ret = 2;

                                // Unlike the other web view branches, this start does not check
                                // checkBoxAppOpenNewWindow.
                                context.startActivity(generalWebviewLoginActivityIntent);
                                return null;
                            }

                            if (WISPr_ret != 1 && nowSSID.equals("FET Wi-Fi")) {
                                Intent generalWebviewLoginActivityIntent = new Intent(context, GeneralWebviewLoginActivity.class);
                                generalWebviewLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                generalWebviewLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                final String un = rowData.get(x).getItemUsername();
                                final String pw = Tools.decrypt(rowData.get(x).getItemPassword());
                                final String ssid = nowSSID;
                                generalWebviewLoginActivityIntent.putExtra("loginurl", "https://service.seed.net.tw/register-cgi/login");
                                generalWebviewLoginActivityIntent.putExtra("username_var", "textfield");
                                generalWebviewLoginActivityIntent.putExtra("password_var", "textfield2");
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), un);
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), pw);
                                generalWebviewLoginActivityIntent.putExtra(Tools.decrypt(""), ssid);
                                WISPr_ret = 2;

                                context.startActivity(generalWebviewLoginActivityIntent);
                                return null;
                            }

                            // Same helper-thread pattern: the login runs on its own thread, and a
                            // result of 0 from login() is stored as -1 in the shared slot.
                            if (nowSSID.equals(Tools.decrypt(""))) {
                                final String dante_un = rowData.get(x).getItemUsername();
                                Thread DanteThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DanteLogin mDanteLogin = new DanteLogin();
                                        mDanteLogin.init(dante_un);
                                        int login_retstr = mDanteLogin.login();
                                        if (login_retstr == 0) {
                                            WISPr_ret_thread = -1;
                                        }
                                    }
                                });
                                DanteThread.start();
                                try {
                                    DanteThread.join();
                                    if (WISPr_ret_thread != -1) {
                                        WISPr_ret = 1;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // A helper result of 0 counts as failure. Any other value, after
                            // join(), overrides WISPr_ret with success.
                            if (nowSSID.equals("TT-Free")) {
                                final String ttfree_un = rowData.get(x).getItemUsername();
                                Thread ttFreeThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TTFree_HttpLogin mTTFreeLogin = new TTFree_HttpLogin();
                                        int login_retstr = mTTFreeLogin.login(ttfree_un);
                                        if (login_retstr == 0) {
                                            WISPr_ret_thread = -1;
                                        }
                                    }
                                });
                                ttFreeThread.start();
                                try {
                                    ttFreeThread.join();
                                    if (WISPr_ret_thread != -1) {
                                        WISPr_ret = 1;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Uses the same shared failure slot as the other helpers, so an
                            // earlier -1 in this start would also read as failure here.
                            if (nowSSID.equals(Tools.decrypt(""))) {
                                final String ikari_un = rowData.get(x).getItemUsername();
                                Thread ikariThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Ikari_Coffee_HttpLogin mIkariLogin = new Ikari_Coffee_HttpLogin();
                                        int login_retstr = mIkariLogin.login(ikari_un);
                                        if (login_retstr == 0) {
                                            WISPr_ret_thread = -1;
                                        }
                                    }
                                });
                                ikariThread.start();
                                try {
                                    ikariThread.join();
                                    if (WISPr_ret_thread != -1) {
                                        WISPr_ret = 1;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // This helper returns a session string, or "fail". On success the
                            // string is kept as the row's log-off value and saved to preferences
                            // so it can be used later.
                            if (nowSSID.equals(Tools.decrypt(""))) {
                                final String tainan_un = rowData.get(x).getItemUsername();
                                final String tainan_pw = Tools.decrypt(rowData.get(x).getItemPassword());
                                Thread tainanThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tainanHttpLogin mtainanHttpLogin = new tainanHttpLogin();
                                        mtainanHttpLogin.init(tainan_un, tainan_pw);
                                        String login_retstr = mtainanHttpLogin.login();
                                        if (login_retstr.equals("fail")) {
                                            WISPr_ret_thread = -1;
                                        }
                                        tainan_sid_logout = login_retstr;
                                    }
                                });
                                tainanThread.start();
                                try {
                                    tainanThread.join();
                                    if (WISPr_ret_thread != -1) {
                                        WISPr_ret = 1;
                                        // The empty-string concatenation turns a null session
                                        // value into the text "null" rather than passing null.
                                        rowData.get(x).setItemLogOffURL("" + tainan_sid_logout);
                                        putStringPref(context, "tainan_sid_logout", tainan_sid_logout);
                                    }
                                    else if (WISPr_ret_thread == -1) {
                                        WISPr_ret = -3;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Maps the final code to a message: success clears old notifications,
                            // and each failure code shows the failure icon with no vibration or
                            // sound.
                            if (WISPr_ret == 1) { // login success
                                cleanNotifyMsg(context);
                                // The bar-or-popup option is read again here so the latest stored
                                // value is used for the success message.
                                if (getStringPref(context, "RadioNotifyByBar").compareTo("0") == 0) {
                                    notifyUseBar = false;
                                }

                                if (notifyUseBar) {
                                    showNotifyMsg(context, R.drawable.status_logo5, context.getString(R.string.login_successfully) + nowSSID + " " + context.getString(R.string.ready_on_internet), viber, notifyHasSound, false);
                                } else {
                                    showNotifyMsg(context, R.drawable.status_logo5, nowSSID + "\n " + context.getString(R.string.successLogin), viber, notifyHasSound, true);
                                }
                                return null;
                            } else if (WISPr_ret == 0) {
                                return null;
                            } else if (WISPr_ret == -1) {
                                showNotifyMsg(context, R.drawable.status_logo5fail, context.getString(R.string.fail_login) + nowSSID + " " + context.getString(R.string.fail_login_content_error), false, false, false);
                                return null;
                            } else if (WISPr_ret == -2) {
                                showNotifyMsg(context, R.drawable.status_logo5fail, context.getString(R.string.fail_login) + nowSSID + " " + context.getString(R.string.fail_login_no_auth_error), false, false, false);
                                return null;
                            } else if (WISPr_ret == -3) {
                                showNotifyMsg(context, R.drawable.status_logo5fail, context.getString(R.string.fail_login) + nowSSID + " " + context.getString(R.string.fail_login_wrong_account_pw_error), false, false, false);
                                return null;
                            } else if (WISPr_ret == -4) {
                                showNotifyMsg(context, R.drawable.status_logo5fail, context.getString(R.string.fail_login) + nowSSID + " " + context.getString(R.string.fail_unsafe_hotspot), false, false, false);
                                return null;
                            }
                        }
                    }
                    //no ssid need to login
                    putStringPref(context, "LastConnectedSSID", "");
                }
                // Also reached when no SSID was available; the last connected SSID is then left as
                // it was.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Stops the service once the background work is done, so each start request does a
                // single check.
                stopSelf();
            }
        };
        asyncTask.execute();
        // Asks the system to recreate the service if it is killed, which runs a new check on
        // restart.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Builds an ongoing notification with the failure icon and makes the service a foreground
     * service under NOTIFY_ID.
     */
    private void showNotify() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setContentTitle("")
                .setContentText("檢查網路連線")
                .setSmallIcon(R.drawable.status_logo5fail)
                .setOngoing(true);
        Notification notification = builder.build();

        startForeground(NOTIFY_ID, notification);
    }

    // 1: online check ok
    // 2: page does not contain the word microsoft
    // 3: redirected (302)
    // 4: unknown host
    // 5: other I/O error
    // 0: anything else
    private int checkInternetConnection(String reqUrl) {
        // Kept outside the try so the finally block can disconnect on every path.
        HttpURLConnection urlc = null;
        try {
            URL url = new URL(reqUrl);
            urlc = (HttpURLConnection) url
                    .openConnection();
            // A 2 s connect timeout and a 2 s read timeout keep each probe short, so the retry
            // loop in the task keeps making progress.
            urlc.setConnectTimeout(2000);
            urlc.setReadTimeout(2000);
            urlc.connect();
            int httpResponseCode = urlc.getResponseCode();
            Log.d("che", "check Internet httpResponseCode = " + httpResponseCode);
            if (httpResponseCode == 200) {
                InputStream in = urlc.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                Log.d("che", "threadTestConnection line = " + line);
                in.close();

                // Only the first line of the body is checked. An HTTP 200 without the expected
                // word usually means a captive portal served its own page, which is reported as 2.
                if (line != null && line.contains("microsoft")) {
                    Log.d("che", "200:online check ok");
                    return 1;
                } else {
                    Log.d("che", "200:online check is wrong html");
                    return 2;
                }

            } else if (httpResponseCode == 302) {
                // A redirect is reported separately; other status codes fall through to 0.
                return 3;
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            return 4;
        } catch (MalformedURLException e) {
            // A bad URL falls through to the final return of 0, which the caller treats as
            // retryable.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return 5;
        } finally {
            // Runs on every path, including the early returns above.
            if (urlc != null) urlc.disconnect();
        }
        return 0;
    }

    /**
     * Cancels every notification this app has posted, so an older failure message does not remain
     * next to a new result.
     */
    private void cleanNotifyMsg(Context context) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }

    /**
     * When newNotifyActivity is true the message goes to TransparentNotifyActivity as extras;
     * otherwise it is shown as a status bar notification that opens MainActivity when tapped.
     */
    private void showNotifyMsg(Context context, int IconId, String msgStr, boolean vibrate, boolean notifyHasSound, boolean newNotifyActivity) {
        Log.d("che", "real show:" + msgStr);
        if (newNotifyActivity) {
            Intent notifyActivityIntent = new Intent(context, TransparentNotifyActivity.class);
            notifyActivityIntent.putExtra("msg", msgStr);
            notifyActivityIntent.putExtra("vibrate", vibrate);
            notifyActivityIntent.putExtra("sound", notifyHasSound);
            notifyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(notifyActivityIntent);
        } else {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the old Notification constructor: the icon, the ticker text and the post time.
            Notification msg = new Notification(IconId, msgStr, System.currentTimeMillis());// 更新狀態欄通知
            if (vibrate) {
                msg.defaults = Notification.DEFAULT_VIBRATE;
            }

            // Vibration is assigned and sound is OR-ed in, so both can be active. With vibrate
            // false, defaults is still 0 before the OR.
            if (notifyHasSound) {
                msg.defaults |= Notification.DEFAULT_SOUND;
            }

            Intent in = new Intent(context, MainActivity.class);
            PendingIntent intent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            // If a full-width comma occurs after the first character, only the text after it goes
            // in the expanded view. For example, "A，B" shows "B", while the ticker keeps the whole
            // string.
            if (msgStr.indexOf("，") > 0) {
                msg.setLatestEventInfo(context, context.getString(R.string.app_name_brief), msgStr.substring(msgStr.indexOf("，") + 1), intent);// 更新展開通知欄的訊息
            } else {
                msg.setLatestEventInfo(context, context.getString(R.string.app_name_brief), msgStr, intent);// 更新展開通知欄的訊息
            }
            // A fixed id of 0 means each new status bar message replaces the previous one.
            nManager.notify(0, msg);
        }
    }

    /**
     * Returns "" when the key is missing, which is why the option checks compare against "0".
     */
    public String getStringPref(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * commit() writes synchronously, so a following getStringPref in the same process sees the
     * value.
     */
    public void putStringPref(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }

    /**
     * Runs the WISPr exchange on a new thread and joins it, so the caller blocks until the result
     * is known. The codes it returns are 1, 0, -1, -2, -3 and -4, as handled in the task.
     */
    private int WISPrLogin(final String Username, final String Password, final String AuthUrl) {
        // A one-element array lets the anonymous thread hand back its result, since captured
        // locals must be effectively final.
        final int[] retvalue = new int[1];

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A plain GET of a public site; on a captive portal, the reply body is
                    // expected to carry the WISPr XML with the LoginURL element.
                    String ret = executeHttpGet("http://www.microsoft.com");
                    if (ret.compareTo("") == 0) {
                        retvalue[0] = -1;
                    } else {
                        String LoginURL = parseXmlName(ret, "LoginURL");
                        // A stored auth URL replaces the parsed one unless it is the literal
                        // "empty"; this also happens after "StringNotFound", so an override still
                        // allows login.
                        if (AuthUrl.compareTo("empty") != 0)
                            LoginURL = AuthUrl;
                        Log.d("che", "L:" + LoginURL);

                        // A login URL shorter than five characters makes substring throw; the
                        // catch below turns that into -1.
                        if (LoginURL.compareTo("StringNotFound") == 0) {
                            retvalue[0] = -2;
                        } else if (LoginURL.substring(0, 5).compareToIgnoreCase("https") != 0) {
                            retvalue[0] = -4;
                        } else {
                            // Only https login URLs reach the POST. The last three arguments are
                            // passed to the post helper, which sends only the user name and
                            // password fields.
                            String ret1 = executeHttpPostLoginRequest(LoginURL, Username, Password, "Login", "0", LoginURL);

                            // Parsing an empty reply gives "StringNotFound", so parsing before the
                            // empty check is harmless. The WISPr codes come first, and the text
                            // matches are only a fallback for portals without XML.
                            String WISPrResponseCode = parseXmlName(ret1, "ResponseCode");
                            if (ret1.compareTo("") == 0) {
                                retvalue[0] = -1; // the login post got no reply
                            } else if (WISPrResponseCode.compareTo("50") == 0) {
                                retvalue[0] = 1; // successful login
                            } else if (WISPrResponseCode.compareTo("100") == 0) {
                                // log in failed: incorrect id & password
                                retvalue[0] = -3;
                            } else if (ret1.contains("You are logged")) {
                                retvalue[0] = 1; // successful login
                            } else if (ret1.contains("invalid username or password")) {
                                retvalue[0] = -3;
                            } else {
                                // A reply that matches none of the known patterns yields 0, which
                                // the task treats as nothing to report.
                                retvalue[0] = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retvalue[0] = -1;
                }
            }
        };
        thread.start();
        try {
            // An interrupt ends the wait early; the method then returns the value the thread has
            // written so far, which starts at 0.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return retvalue[0];
    }

    /**
     * Returns the text between the first opening tag and the last closing tag of the given name,
     * or "StringNotFound" when either tag is absent.
     */
    private String parseXmlName(String inputStr, String pattern) {
        int pattern_pos_start = inputStr.indexOf("<"+pattern+">");
        int pattern_pos_end = inputStr.lastIndexOf("</"+pattern+">");
        if (pattern_pos_start != -1 && pattern_pos_end != -1) {
            // The +2 skips the angle brackets around the name. For
            // "<ResponseCode>50</ResponseCode>", the start is 0 + 12 + 2 = 14 and the end is 16,
            // so the result is "50". If the closing tag comes before the opening tag, substring
            // throws.
            return inputStr.substring(pattern_pos_start + pattern.length() + 2, pattern_pos_end);
        }
        else {
            return "StringNotFound";
        }
    }

    /**
     * Returns the response body as text, or "" on any protocol or I/O failure, so callers only
     * need to test for an empty string.
     */
    public String executeHttpGet(String InputUrl) {

        // Relaxes StrictMode for the calling thread, so a network call there is not rejected; here
        // it runs on the login thread anyway.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(InputUrl);
        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays "" when execute failed and response is null, or when reading the entity throws.
        String retSrc = "";
        if (response != null) {
            try {
                retSrc = EntityUtils.toString(response.getEntity());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retSrc;
    }

    /**
     * Posts the user name and password as a URL-encoded form and returns the reply body. Any
     * exception is swallowed, so the result may be "" or a partial reply.
     */
    public String executeHttpPostLoginRequest(String InputUrl, String UserName, String Password, String Button, String FNAME, String OriginatingServer) {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(InputUrl);
        String serverReplyMessage = "";
        try {
            // Each credential is sent under both a capitalised and a lower-case field name, so
            // portals expecting either form receive it.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
            nameValuePairs.add(new BasicNameValuePair("UserName", UserName));
            nameValuePairs.add(new BasicNameValuePair("Password", Password));
            nameValuePairs.add(new BasicNameValuePair("username", UserName));
            nameValuePairs.add(new BasicNameValuePair("password", Password));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Lines are joined without separators, so the contains() and tag checks in WISPrLogin
            // match on one continuous string.
            for (String tmp = rd.readLine(); tmp != null; tmp = rd.readLine()) {
                serverReplyMessage += tmp;
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return serverReplyMessage;
    }

    /**
     * A thread-based connectivity probe whose result is read through getRetThread after the thread
     * ends: 1 when the first line has the expected word, otherwise 0.
     */
    class threadTestConnection extends Thread {
        String reqUrl;
        int retThread;

        /**
         * Counts unknown-host failures for the retry limit; it is never reset, so it counts across
         * all runs of this object.
         */
        int th = 0;

        public threadTestConnection(String url) {
            reqUrl = url;
        }

        public int getRetThread() {
            return retThread;
        }

        public void setRetThread(int retThread) {
            this.retThread = retThread;
        }

        public String getReqUrl() {
            return reqUrl;
        }

        public void setReqUrl(String reqUrl) {
            this.reqUrl = reqUrl;
        }

        @Override
        public void run() {
            try {
                // Reset at the start of each run, so a retry that fails leaves 0 unless a later
                // attempt succeeds.
                retThread = 0;
                URL url = new URL(reqUrl);
                HttpURLConnection urlc = (HttpURLConnection) url
                        .openConnection();
                urlc.setConnectTimeout(2000);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    InputStream in = urlc.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = reader.readLine();

                    in.close();

                    // A null first line throws here; the general catch leaves retThread at 0.
                    if (line.contains("microsoft")) {
                        Log.d("che", "online check ok");
                        retThread = 1;
                    } else {
                        Log.d("che", "online check is wrong data");
                    }
                } else {
                    Log.d("che", "online check fail response value = " + urlc.getResponseCode());
                }
            } catch (UnknownHostException e1) {
                // The counter is increased before the limit check, so the probe makes up to 11
                // attempts, the first plus 10 retries, with a 500 ms pause after each failure.
                Log.d("che", "UnknownHostException " + (++th));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Retries by calling run() again on this same thread rather than starting a new
                // one, so each retry adds a stack frame.
                if (th <= 10) {
                    run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
