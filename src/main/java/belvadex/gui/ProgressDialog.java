package belvadex.gui;

import belvadex.gui.worker.SwingWorker6;
import belvadex.lib.i18n;
import belvadex.lib.i18nE;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Clase que genera la pantalla de progreso de firma. <br />
 * Extiende la clase JDialog.
 * 
 */
public class ProgressDialog extends JDialog {
	// Attributos de la clase
	private static final long serialVersionUID = 1L;
	JProgressBar m_dpb;
	JLabel m_label;
	int m_max = 100;
	String textoFirmando;

	// Métodos

	/**
	 * Constructor de la clase. Genera el botón de cancelación y la barra de progreso que muestra el avance de
	 * firma.
	 */
	public ProgressDialog(final SwingWorker6 dw) throws i18nE {
		// The dialog is modal and owned by the root frame, so showing it blocks the caller until
		// it is disposed.
		super(GUI.getRootFrame(), GUI.getWindowTitle(), true);

		try {
			setIconImage(GUI.getBelvadexImageIcon().getImage());
			// PREPARAR BOTONERA
			JButton cancelButton = new JButton();
			cancelButton.setText(i18n.get("GUI_PROCESOFIRMACANCELAR")
					.translate());
			// forceCloseWithException always throws, so nothing placed after that call in this
			// listener would run.
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dw.cancel(true);
					forceCloseWithException();
				}
			});
			// PREPARAR BARRA PROGRESO
			m_dpb = new JProgressBar(0, m_max);
			m_dpb.setValue(0);
			m_dpb.setFont(new Font("Arial", Font.BOLD, 12));
			m_dpb.setStringPainted(true);
			// The bar stays hidden until the first setup call.
			m_dpb.setVisible(false);
			// LABEL
			m_label = new JLabel("");
			// GENERAR INTERFAZ GRAFICA
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add("North",
					new JLabel(GUI.getBelvadexImageIconBanner()));
			// JOptionPane is used only for layout. Its standard buttons are replaced by the single
			// cancel button.
			Object array[] = { cancelButton };
			Object array2[] = { m_label, m_dpb };
			JOptionPane pane;
			pane = new JOptionPane(array2, JOptionPane.PLAIN_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION, null, array, array[0]);
			JPanel tmpPanel = new JPanel();
			tmpPanel.setLayout(new BorderLayout());
			tmpPanel.add("South", pane);
			getContentPane().add("South", tmpPanel);
			// DIMENSIONES DE LA VENTANA
			setSize(GUI.getBelvadexImageIconBanner().getIconWidth(),
					GUI.getBelvadexImageIconBanner().getIconHeight() + 100);
			// COLOCAR EN MEDIO DE LA PANTALLA
			Dimension dim = getToolkit().getScreenSize();
			// Centring reads the bounds set by setSize, so this must follow it.
			Rectangle abounds = getBounds();
			setLocation((dim.width - abounds.width) / 2,
					(dim.height - abounds.height) / 2);
		} catch (Exception e) {
			throw new i18nE(i18n.get("ERR_INTERNALERROR"), e);
		}
	}

	/**
	 * Método que manejará el progreso de la barra.
	 *
	 * @param max
	 *            Entero que indicará el número máximo de pasos del proceso
	 * @throws i18nE
	 *             Excepción propia de Idazki Desktop
	 */
	public void setup(int max) throws i18nE {
		try {
            // A count of 1 uses the single-signature text. Any other count uses the batch text
            // with max inserted.
            if(max==1){
                textoFirmando = i18n.get("GUI_PROCESOFIRMAFIRMAR").translate();
            } else {
                textoFirmando = MessageFormat.format(i18n.get("GUI_PROCESOFIRMAFIRMARBATCH").translate(), max);
            }
			double value = m_dpb.getValue();
			// Each call adds m_max / max using integer division, on top of the current value. With
			// max = 3 a call adds 33, so three calls reach 99. With max = 0 the division throws,
			// and the error is rethrown as i18nE.
			value += (m_max / max);
			if(value >= m_max){
				value = m_max;
			}
			m_label.setText(textoFirmando);
			m_dpb.setVisible(true);
			m_dpb.setValue((int) value);
			m_dpb.setString(Integer.toString(m_dpb.getValue()) + "%");
		} catch (Exception e) {
			throw new i18nE(i18n.get("ERR_INTERNALERROR"), e);
		}
	}

	/**
	 * Cierra la ventana y lanza una excepción de cancelación por el usuario.
	 */
	public void forceCloseWithException() {
		// The window is disposed before the exception is thrown, so it closes even though the
		// caller receives an error.
		dispose();
		throw new RuntimeException(
				new i18nE(i18n.get("ERR_CANCELEDBYUSER")));
	}

	/**
	 * Destruye el objeto de la ventana.
	 */
	public void forceClose() {
		dispose();
	}
}
