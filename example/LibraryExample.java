import belvadex.gui.ProgressDialog;
import belvadex.gui.worker.SwingWorker6;

import com.belvadex.desktop.protocol.utils.DesktopProperties;
import com.belvadex.desktop.protocol.utils.DesktopUtils;

import java.util.List;

/**
 * Example of the library part: an idazki:// URL parsed, a setting read, and a SwingWorker6 job
 * over three items followed in ProgressDialog.
 * Run (after the build): java -cp target/idazki-delegado-3.6.2.jar example/LibraryExample.java
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		String url = "idazki://localhost:8080/rest/s/0a1b2c3d";
		System.out.println("service URL: " + DesktopUtils.getServiceURL(url));
		System.out.println("token: " + DesktopUtils.getToken(url));
		System.out.println("connectTimeOut: " + DesktopProperties.getPropertyString("connectTimeOut"));

		String[] items = { "a.pdf", "b.pdf", "c.pdf" };
		ProgressDialog[] dialog = new ProgressDialog[1];
		SwingWorker6<Void, String> worker = new SwingWorker6<Void, String>() {
			@Override
			protected Void doInBackground() throws Exception {
				for (String item : items) {
					Thread.sleep(700);
					publish(item);
				}
				return null;
			}

			@Override
			protected void process(List<String> done) {
				for (String item : done) {
					System.out.println("done: " + item);
					try {
						dialog[0].setup(items.length);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}

			@Override
			protected void done() {
				dialog[0].forceClose();
			}
		};
		dialog[0] = new ProgressDialog(worker);
		worker.execute();
		// Modal: returns once done() has closed the dialog.
		dialog[0].setVisible(true);
		System.exit(0);
	}
}
