/*
 * Opens a web page in a WebView and runs a script each time a page finishes loading. The script
 * fills the login fields named by the intent extras and clicks the known login and confirm
 * buttons. The intent supplies the page address, the field ids and the values to enter. The
 * activity finishes itself once it is no longer visible, and it offers a menu entry to quit.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class GeneralWebviewLoginActivity extends Activity {
	private Button btnHome;
	private TextView msgTextView;
	private WebView webview;
	private static final int MENU_QUIT = Menu.NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setTheme(R.style.Transparent);
		setContentView(R.layout.webview_login_layout);
		Intent myIntent = getIntent();
		// Get msg from intent.
		final String loginurl = myIntent.getStringExtra("loginurl");
		final String username = myIntent.getStringExtra("username");
		final String username_var = myIntent.getStringExtra("username_var");
		final String password = myIntent.getStringExtra("password");
		final String password_var = myIntent.getStringExtra("password_var");
		webview = (WebView) findViewById(R.id.login_webView);
		// JavaScript must be enabled for the javascript: URL loaded in onPageFinished to run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			// Runs after every page load, including pages reached through the clicks. Each
			// statement first checks that its element exists, so it does nothing on pages without
			// that element.
			public void onPageFinished(WebView view,String url)
			{
				super.onPageFinished(view, url); // 跑JavaScript得時候
				String js = "javascript:if(document.getElementById('"+ escapeJs(username_var) +"')) document.getElementById('"+ escapeJs(username_var) +"').value = '" + escapeJs(username) + "';" + 
                             "if(document.getElementById('"+ escapeJs(password_var) +"')) document.getElementById('"+ escapeJs(password_var) +"').value = '" + escapeJs(password) + "';" +
                             "if(document.getElementById('imgbtn_login')) document.getElementById('imgbtn_login').click();" +
                             "if(document.getElementById('imgbtn_ok')) document.getElementById('imgbtn_ok').click();";                          
				view.loadUrl(js);
			}
		});		
		String postData = "<title>Loading</title></head><body>"+
		                  "<form name=frm id=frm method=post action='"+loginurl+"'>"+
                          "<input type=\"hidden\" name=\""+username_var+"\" value=\""+username+"\" />"+
                          "<input type=\"hidden\" name=\""+password_var+"\" value=\""+password+"\" />"+
                          "<input type=\"hidden\" name=\"userrole\" value=\"02\" />"+
                          "<input type=\"hidden\" name=\"imgbtn_login.x\" value=\"49\" />"+
                          "<input type=\"hidden\" name=\"imgbtn_login.y\" value=\"25\" />"+
                          "</form><script language='Javascript'>try {document.frm.submit();} catch (err) {document.getElementById(\"frm\").submit();}</script></body></html>";
		webview.loadUrl(loginurl);
	}

	// Escapes a value for use inside a single-quoted JavaScript string; null stays null.
	private static String escapeJs(String value) {
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here ends the login screen as soon as it leaves view, so it is not kept on the
		// back stack.
		this.finish();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, getString(R.string.exit_app))
    		            .setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{

			// MENU_QUIT equals Menu.NONE, the id given to the exit item added in
			// onCreateOptionsMenu.
			case MENU_QUIT:
			finish();

			break;

		}

			return super.onOptionsItemSelected(item);
	}
}
