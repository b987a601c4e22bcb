/*
 * Logs a user into a hotspot portal by building a hidden HTML form from the username and password
 * intent extras, loading it into a WebView and letting an inline script submit it to a fixed login
 * URL. The WebChromeClient feeds page progress to the window progress bar, and the WebViewClient
 * reports load errors as a toast tagged with the ssid extra. The activity finishes itself in
 * onStop, so it lives only while visible, and it reports start and stop to EasyTracker.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class WebviewLoginActivity extends Activity {
	/**
	 * Item id of the single quit menu entry, matched again in onOptionsItemSelected.
	 */
	private static final int MENU_QUIT = 0;	
	private TextView msgTextView;
    private Button btnHome;
    private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, because requesting
		// one afterwards throws, so this call has to stay first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setTheme(R.style.Transparent);
		setContentView(R.layout.webview_login_layout);
        Intent myIntent = getIntent(); // gets the previously created intent
        
        final String loginURL="https://member.wifly.com.tw/MemberNew/LoginS1.aspx";
        // Each extra is null when the caller did not set it.
        final String username=myIntent.getStringExtra("username");
        final String password=myIntent.getStringExtra("password");
        final String ssid=myIntent.getStringExtra("ssid");
        final Activity activity = this;
        webview = (WebView) findViewById(R.id.login_webView);
        // JavaScript must be on because the page submits itself from its inline script; without it
        // the form would load but never post.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
               public void onProgressChanged(WebView view, int progress) {
                 // Activities and WebViews measure progress with different scales.
                 // The progress meter will automatically disappear when we reach 100%
                 activity.setProgress(progress * 1000);
             }
           });
        webview.setWebViewClient(new WebViewClient() {
                 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                	 // Fires for any load failure, including a failed post to the login URL, so
                	 // the user sees which ssid's login failed and the WebView's reason.
                	 Toast.makeText(activity, "Login "+ssid+" : "+description, Toast.LENGTH_LONG).show();
                 }
               });
        // escape the credentials so they cannot break out of the attribute values
        String safeUsername = username == null ? null : TextUtils.htmlEncode(username);
        String safePassword = password == null ? null : TextUtils.htmlEncode(password);
        // Hidden fields carry the escaped credentials plus fixed portal parameters. The script
        // submits the form by name and falls back to a lookup by id if that throws. A null extra
        // appears in the markup as the text null, since string concatenation writes null that way.
        String html_data=
        		"<title>Loading</title></head><body>"+
				"<form name=frm id=frm method=post action='"+loginURL+"'>"+
				"<input type=\"hidden\" name=\"username\" value=\""+safeUsername+"\" />"+
				"<input type=\"hidden\" name=\"password\" value=\""+safePassword+"\" />"+
				"<input type=\"hidden\" name=\"keepUser\" value=\"checked\">"+
				"<input type=\"hidden\" name=\"deviceType\" value='1'>"+
				"<input type=\"hidden\" name=\"UserRole\" value=\"76\" />"+
				"<input type=\"hidden\" name=\"CookieUse\" value=\"F\"/>"+
				"<input type=\"hidden\" name=\"ScreenResolution\" />"+
				"<input type=\"hidden\" name=\"ua\"/>"+
				"<input type=\"hidden\" name=\"DevicePortal\" value=\"StarbuckYa\" />"+
				"<input type=\"hidden\" name=\"key\"  value=\"\"  />"+
				"<input type=\"hidden\" name=\"sUrl\" value=\"http://www.starbucks.com.tw/home/index.jspx\" />"+
				"<input type=\"hidden\" name=\"lang\" value=\"tw\"  id=\"lang\"/>"+
				"<input type=\"hidden\" name=\"Proj\" value=\"StarbuckYa\" />"+
				"<input type=\"hidden\" name=\"RTYPE\" value=\"\" />"+
				"</form><script language='Javascript'>"+
				"try {document.frm.submit();} catch (err) {document.getElementById(\"frm\").submit();}</script></body></html>";
        // The form's action is an absolute URL, so the null base URL does not change where the
        // post goes.
        webview.loadDataWithBaseURL(null, html_data, "text/html", "UTF-8",null);
	}
	@Override
	protected void onStart() {
		super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means that leaving the screen, even briefly, ends the login page
		// instead of keeping it on the back stack.
		finish();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, getString(R.string.exit_app)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_QUIT:
				// Quit closes only this activity; any other item id falls through to the default
				// handling below.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}	
}
