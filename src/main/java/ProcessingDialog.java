import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Small non-modal window shown while a patch is installed
 */
public class ProcessingDialog extends JDialog {

	/**
	 * Shows the window with the text msg1 for the given version
	 * 
	 * @param version version of the patch being installed
	 */
	public ProcessingDialog(String version) {
		super((JFrame) null, "PatchInstaller", false);
		String text = MessageFormat.format(PatchInstaller.mapping.getOrDefault("msg1", ""), version);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(new JLabel(text), BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		add(panel);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
