package belvadex.lib;

/**
 * An error of the library classes; its message is the translated text.
 */
public class i18nE extends Exception {

	private static final long serialVersionUID = 1L;

	public i18nE(i18n.Message message) {
		super(message.translate());
	}

	public i18nE(i18n.Message message, Throwable cause) {
		super(message.translate(), cause);
	}
}
