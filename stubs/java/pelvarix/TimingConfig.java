// Stand-in for the ad SDK's timing settings: fixed intervals in milliseconds, since no ad
// server hands any out here.
package pelvarix;

public class TimingConfig {
	private static final TimingConfig INSTANCE = new TimingConfig();

	public static TimingConfig getInstance() {
		return INSTANCE;
	}

	public long getPrimaryInterval() {
		return 30 * 1000;
	}

	public long getSecondaryInterval() {
		return 60 * 1000;
	}
}
