/*
 * Starts the launcher activity from the package's launch intent and prints the label of each
 * button. Then it clicks each of the four buttons and checks which screen each one starts. It
 * checks the fee_type extra of the two list buttons and builds each started screen, so a crash on
 * opening fails the test.
 */
package TW.Talrolor.Che;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher opens the free and paid lists, the hotspot and the app settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensEachScreen() {
		// The package manager supplies the launch intent from the manifest's launcher entry, so
		// this also checks that MainActivity is that entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("TW.Talrolor.Che");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ViewGroup screen = (ViewGroup) main.findViewById(android.R.id.content);
		// The content frame's first child is the LinearLayout built in onCreate.
		ViewGroup buttons = (ViewGroup) screen.getChildAt(0);
		// The README's start command runs this test and shows what the screen prints here.
		System.out.println("Screen of " + launch.getComponent().getShortClassName() + ":");
		for (int i = 0; i < buttons.getChildCount(); i++) {
			System.out.println("  [" + ((TextView) buttons.getChildAt(i)).getText() + "]");
		}
		assertEquals(4, buttons.getChildCount());
		List<Class<? extends Activity>> screens = Arrays.asList( AccountSettingActivity.class, AccountSettingActivity.class,
				HotspotActivity.class, AppSettingActivity.class);
		for (int i = 0; i < screens.size(); i++) {
			buttons.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			// The default of -1 makes a missing extra fail; the first two buttons must carry 0 and
			// 1.
			if (i < 2) assertEquals(i, next.getIntExtra("fee_type", -1));
			// Running setup on the started intent checks that each screen opens with what the
			// launcher sends.
			Robolectric.buildActivity(screens.get(i), next).setup();
		}
	}
}
