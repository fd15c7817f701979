package belvadex.lib;

import java.util.ResourceBundle;

/**
 * Texts of the library classes, by key, from the bundle belvadex/lib/i18n.
 */
public final class i18n {

	private static final String BUNDLE = "belvadex/lib/i18n";

	private i18n() {
	}

	public static Message get(String key) {
		return new Message(key);
	}

	/**
	 * A text key, translated into the default locale when asked.
	 */
	public static final class Message {

		private final String key;

		private Message(String key) {
			this.key = key;
		}

		public String translate() {
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}
	}
}
