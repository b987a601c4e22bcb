/*
 * Builds the launcher screen in code as one vertical column of four buttons, with no layout
 * resource. Each button starts an Intent made once in onCreate. The first two open the same
 * hotspot list screen, and the fee_type extra (0 or 1) picks the free or the paid rows.
 */
package TW.Talrolor.Che;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The launcher screen: the free and paid hotspot lists, the hotspot settings and the app settings.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The fee_type values are those DataAccessService reads; 2 (both lists) is not offered
		// from this screen.
		addButton(layout, R.string.free_hotspot_list,
				new Intent(this, AccountSettingActivity.class).putExtra("fee_type", 0));
		addButton(layout, R.string.paid_hotspot_list,
				new Intent(this, AccountSettingActivity.class).putExtra("fee_type", 1));
		addButton(layout, R.string.hotspot_setting, new Intent(this, HotspotActivity.class));
		addButton(layout, R.string.app_setting, new Intent(this, AppSettingActivity.class));
		setContentView(layout);
	}

	/**
	 * intent is final so the anonymous listener can capture it, and every tap starts that same
	 * Intent object.
	 */
	private void addButton(LinearLayout layout, int textId, final Intent intent) {
		Button button = new Button(this);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		layout.addView(button);
	}
}
