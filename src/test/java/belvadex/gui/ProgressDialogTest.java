/*
 * Tests the progress dialog of a signing worker in two ways: stepping its bar and label through
 * setup calls, and pressing its cancel button while the worker runs. The worker's background task
 * sleeps for a minute, so it is still running when cancel is clicked. JUnit builds a new instance
 * for each test, so each test gets a fresh worker.
 */
package belvadex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belvadex.gui.worker.SwingWorker6;
import belvadex.lib.i18n;
import belvadex.lib.i18nE;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ProgressDialogTest {

	private final SwingWorker6<Void, Void> worker = new SwingWorker6<Void, Void>() {
		@Override
		protected Void doInBackground() throws Exception {
			Thread.sleep(60000);
			return null;
		}
	};

	@Test
	void stepsAdvanceTheBarAndTheText() throws Exception {
		ProgressDialog dialog = new ProgressDialog(worker);
		assertFalse(dialog.m_dpb.isVisible());
		// Two steps out of three: 2 of 3 is 66.67, and both the bar value and its percent text
		// show 66 with the fraction dropped.
		dialog.setup(3);
		dialog.setup(3);
		assertEquals(66, dialog.m_dpb.getValue());
		assertEquals("66%", dialog.m_dpb.getString());
		assertEquals("Firmando 3 documentos...", dialog.m_label.getText());
		// After setup(1) the bar reads 100 and the label changes to the translated
		// GUI_PROCESOFIRMAFIRMAR text, while setup(0) must throw i18nE.
		dialog.setup(1);
		assertEquals(100, dialog.m_dpb.getValue());
		assertEquals(i18n.get("GUI_PROCESOFIRMAFIRMAR").translate(), dialog.m_label.getText());
		assertThrows(i18nE.class, () -> dialog.setup(0));
		// This worker was never started, so the dialog is closed here directly.
		dialog.forceClose();
	}

	@Test
	void cancelCancelsTheWorkerAndClosesWithCancelledByUser() throws Exception {
		ProgressDialog dialog = new ProgressDialog(worker);
		worker.execute();
		// Packing on the Swing thread makes the dialog displayable without showing it.
		SwingUtilities.invokeAndWait(dialog::pack);
		assertTrue(dialog.isDisplayable());
		JButton cancel = find(dialog);
		// doClick runs the listener on this thread, so the cancellation comes out here as a
		// RuntimeException whose cause is the i18nE.
		RuntimeException error = assertThrows(RuntimeException.class, cancel::doClick);
		assertInstanceOf(i18nE.class, error.getCause());
		assertEquals(i18n.get("ERR_CANCELEDBYUSER").translate(), error.getCause().getMessage());
		assertTrue(worker.isCancelled());
		assertFalse(dialog.isDisplayable());
	}

	/**
	 * Depth-first search that returns the first JButton in component order, or null, so the cancel
	 * button must be the first button in the dialog.
	 */
	private static JButton find(java.awt.Container container) {
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JButton) {
				return (JButton) component;
			}
			if (component instanceof java.awt.Container) {
				JButton button = find((java.awt.Container) component);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
