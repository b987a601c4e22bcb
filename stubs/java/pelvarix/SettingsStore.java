// Stand-in for the ad SDK's settings: a key-value store kept in memory for the process.
package pelvarix;

import java.util.concurrent.ConcurrentHashMap;

public class SettingsStore {
	private static final SettingsStore INSTANCE = new SettingsStore();
	private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	public static SettingsStore getInstance() {
		return INSTANCE;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
