/*
 * Static helpers that give every Swing window the same owner frame, title and icons, and show
 * library errors in a modal error dialog.
 */
package belvadex.gui;

import belvadex.lib.i18nE;

import com.belvadex.desktop.protocol.utils.DesktopUtils;

import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Shared parts of the Swing windows: owner frame, title, icons and the error dialog.
 */
public final class GUI {

	private static final String ICON = "/com/belvadex/idazki/delegado/view/images/belvadexIcon.png";
	private static final String BANNER = "/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg";

	private GUI() {
	}

	public static Frame getRootFrame() {
		return JOptionPane.getRootFrame();
	}

	public static String getWindowTitle() {
		return "Idazki Desktop " + DesktopUtils.getClientVersion();
	}

	public static ImageIcon getBelvadexImageIcon() {
		// Each call builds a new icon from the classpath resource. Nothing is cached between
		// calls.
		return new ImageIcon(GUI.class.getResource(ICON));
	}

	public static ImageIcon getBelvadexImageIconBanner() {
		return new ImageIcon(GUI.class.getResource(BANNER));
	}

	/**
	 * Blocks until the user closes the dialog. The text shown is the exception's message, which
	 * i18nE has already translated.
	 */
	public static void showException(i18nE exception) {
		JOptionPane.showMessageDialog(getRootFrame(), exception.getMessage(), getWindowTitle(),
				JOptionPane.ERROR_MESSAGE);
	}
}
