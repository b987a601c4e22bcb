// Stand-in for the ad SDK's controller callback, written from AbstractAdController's overrides.
package pelvarix;

import android.app.Activity;

public interface AdControllerCallback {
	Activity getActivity();

	Object handleResponse(String result, Object content);
}
