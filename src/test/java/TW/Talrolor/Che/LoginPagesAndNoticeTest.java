/*
 * Robolectric tests of the notice window and the two web login pages. Each activity is started
 * with only the extras it reads. The tests check the shown text and vibration, how user values are
 * escaped into HTML or JavaScript, the error toast, and that menu item 0 finishes the page.
 */
package TW.Talrolor.Che;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 14 to 16: the notice window and the two login pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesAndNoticeTest {

	private static <T extends Activity> T start(Class<T> type, Intent extras) {
		// setClass overwrites the intent's component, so callers pass just the extras.
		return Robolectric.buildActivity(type, extras.setClass(Harness.app(), type)).setup().get();
	}

	private static ShadowWebView webView(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.login_webView));
	}

	@Test
	public void noticeWindowShowsVibratesAndClosesOnATap() {
		Vibrator vibrator = (Vibrator) Harness.app().getSystemService(Context.VIBRATOR_SERVICE);
		start(TransparentNotifyActivity.class, new Intent().putExtra("msg", "quiet"));
		// Without a "vibrate" extra the first window must not start the vibrator.
		assertFalse(shadowOf(vibrator).isVibrating());

		TransparentNotifyActivity notice = start(TransparentNotifyActivity.class, new Intent()
				.putExtra("msg", "iTaiwan\n 登入成功").putExtra("vibrate", true).putExtra("sound", true));
		// The TextView was passed straight to setContentView, so it is the only child of the
		// content frame.
		TextView msg = (TextView) ((android.view.ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("iTaiwan\n 登入成功", msg.getText().toString());
		assertTrue(shadowOf(vibrator).isVibrating());
		msg.performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void memberLoginPagePostsEscapedValues() {
		WebviewLoginActivity page = start(WebviewLoginActivity.class, new Intent()
				.putExtra("username", "a\"b<c").putExtra("password", "p&q").putExtra("ssid", "WIFLY"));
		String html = webView(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("action='https://member.wifly.com.tw/"));
		// In HTML, " becomes &quot; and < becomes &lt;, so the value cannot close the attribute or
		// open a tag.
		assertTrue(html.contains("name=\"username\" value=\"a&quot;b&lt;c\""));
		assertTrue(html.contains("name=\"password\" value=\"p&amp;q\""));
		WebView view = (WebView) page.findViewById(R.id.login_webView);
		// Error code -2 is passed with its description, and the toast joins "Login", the ssid
		// extra and the description.
		webView(page).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://x/");
		assertEquals("Login WIFLY : host lookup", ShadowToast.getTextOfLatestToast());
		shadowOf(page).clickMenuItem(0);
		assertTrue(page.isFinishing());
	}

	@Test
	public void generalLoginPageFillsTheFieldsAfterEachPage() {
		GeneralWebviewLoginActivity page = start(GeneralWebviewLoginActivity.class, new Intent()
				.putExtra("loginurl", "https://portal.example/login").putExtra("username_var", "acct")
				.putExtra("password_var", "pwd").putExtra("username", "O'a\\b").putExtra("password", "p'w"));
		assertEquals("https://portal.example/login", webView(page).getLastLoadedUrl());
		WebView view = (WebView) page.findViewById(R.id.login_webView);
		// After each finished page, the activity loads a javascript: URL that fills the named
		// fields and clicks the login button.
		webView(page).getWebViewClient().onPageFinished(view, "https://portal.example/login");
		String js = webView(page).getLastLoadedUrl();
		assertTrue(js.startsWith("javascript:"));
		// In the JavaScript string ' becomes \' and \ becomes \\: the username O'a\b is written as
		// 'O\'a\\b'.
		assertTrue(js.contains("getElementById('acct').value = 'O\\'a\\\\b';"));
		assertTrue(js.contains("getElementById('pwd').value = 'p\\'w';"));
		assertTrue(js.contains("getElementById('imgbtn_login').click()"));
		shadowOf(page).clickMenuItem(0);
		assertTrue(page.isFinishing());
	}
}
