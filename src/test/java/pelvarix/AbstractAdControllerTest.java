/*
 * Subclasses AbstractAdController with a BannerController that records what handleResponse
 * dispatches, then checks the base class's state: the user agent it builds or reuses from
 * SettingsStore, the URL parameters its record methods fill, the flag shouldSendAccounts gives,
 * and the intervals loadConfig takes from TimingConfig. SettingsStore and TimingConfig are
 * singletons, so a value one controller stores is seen by the next in the same test.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the base that an ad controller subclasses. */
@RunWith(RobolectricTestRunner.class)
public class AbstractAdControllerTest {

	/** An ad controller as the SDK's would be written on this base. */
	static class BannerController extends AbstractAdController {
		/**
		 * Outcomes in call order, each "success:" or "fail:" followed by the content.
		 */
		final List<String> outcomes = new ArrayList<String>();

		BannerController() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected void onSuccess(Object content) {
			outcomes.add("success:" + content);
		}

		@Override
		protected void onFail(Object content) {
			outcomes.add("fail:" + content);
		}
	}

	@Test
	public void controllerBaseKeepsItsStateAndDispatches() {
		BannerController first = new BannerController();
		// The first controller builds an agent ending in the SDK tag and stores it under
		// "user-agent"; a later controller takes the stored value instead, as "kept agent" shows.
		assertTrue(first.userAgent.endsWith("(Mobile; pelvarix-sdk-a-v4.7.2)"));
		assertEquals(first.userAgent, SettingsStore.getInstance().get("user-agent"));
		SettingsStore.getInstance().put("user-agent", "kept agent");
		BannerController banner = new BannerController();
		assertEquals("kept agent", banner.userAgent);

		// "Success" goes to onSuccess and returns null, "Fail" goes to onFail, and any other
		// result reaches neither, so only two outcomes are recorded.
		assertNull(banner.handleResponse("Success", "ad-1"));
		banner.handleResponse("Fail", "timeout");
		banner.handleResponse("Pending", "ignored");
		assertEquals("[success:ad-1, fail:timeout]", banner.outcomes.toString());

		// Each record method stores its content in urlParams under its own url_type_ key.
		banner.recordAdLocation("loc");
		banner.recordClick("click");
		banner.recordImpression("imp");
		assertEquals("loc", banner.urlParams.get("url_type_adLocation"));
		assertEquals("click", banner.urlParams.get("url_type_click"));
		assertEquals("imp", banner.urlParams.get("url_type_impression"));

		// True on its first call here and false on the second, so the flag is used up once read.
		assertTrue(AbstractAdController.shouldSendAccounts());
		assertFalse(AbstractAdController.shouldSendAccounts());

		// After loadConfig the controller reports the intervals TimingConfig gives, 30000 and
		// 60000 milliseconds with the stub.
		banner.loadConfig();
		assertEquals(TimingConfig.getInstance().getPrimaryInterval(), banner.getPrimaryInterval());
		assertEquals(TimingConfig.getInstance().getSecondaryInterval(), banner.getSecondaryInterval());
	}
}
