package unnamed;

import java.util.ResourceBundle;

/**
 * The program's texts, read from messages.properties beside this class.
 */
public class Messages {

	private static final String BUNDLE_NAME = "unnamed.messages";
	/**
	 * Loaded when the class is first used. A missing key makes getString throw
	 * MissingResourceException.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		return bundle.getString(key);
	}

	public String get(String key) {
		return getString(key);
	}

	/**
	 * Reports a failed remote listing on the error stream.
	 */
	public static void reportError() {
		System.err.println(getString("err.generic1"));
	}

	/**
	 * Reads the texts again.
	 */
	public void reset() {
		// The cache is cleared first, or getBundle would return the texts it already holds.
		ResourceBundle.clearCache();
		bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}
}
