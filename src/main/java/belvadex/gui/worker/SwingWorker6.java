package belvadex.gui.worker;

import javax.swing.SwingWorker;

/**
 * The background worker that ProgressDialog follows: the JDK's SwingWorker under this name.
 */
public abstract class SwingWorker6<T, V> extends SwingWorker<T, V> {
}
