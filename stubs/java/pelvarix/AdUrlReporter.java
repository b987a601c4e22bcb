// Stand-in for the ad SDK's URL reporter, written from AbstractAdController's overrides.
package pelvarix;

public interface AdUrlReporter {
	void recordAdLocation(String content);

	void recordClick(String content);

	void recordImpression(String content);
}
