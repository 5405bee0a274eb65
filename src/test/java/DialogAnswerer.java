import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: runs PatchInstaller.main in this JVM, prints the title and texts of each dialog it opens, and
 * answers its option dialogs with the option that the property "answer" gives (OK when it is not set)
 */
public class DialogAnswerer {
	public static void main(String[] args) {
		Thread program = Thread.currentThread();
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
				JDialog dialog = (JDialog) event.getSource();
				StringBuilder texts = new StringBuilder("DIALOG " + dialog.getTitle() + ":");
				JOptionPane pane = visit(dialog, texts);
				System.out.println(texts);
				if (pane != null) {
					// Answers once the program waits in the dialog's loop: a modal dialog that the program shows from
					// its own thread never returns if it is hidden sooner
					Timer timer = new Timer(50, null);
					timer.addActionListener(answer -> {
						if (program.getState() == Thread.State.WAITING && Arrays.stream(program.getStackTrace())
								.anyMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport"))) {
							timer.stop();
							pane.setValue(Integer.getInteger("answer", JOptionPane.OK_OPTION));
						}
					});
					timer.start();
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		PatchInstaller.main(args);
	}

	/** Appends the texts of the labels under the component and returns the option pane among them, if any */
	private static JOptionPane visit(Component component, StringBuilder texts) {
		JOptionPane pane = component instanceof JOptionPane ? (JOptionPane) component : null;
		if (component instanceof JLabel) {
			texts.append(' ').append(((JLabel) component).getText());
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JOptionPane found = visit(child, texts);
				pane = pane != null ? pane : found;
			}
		}
		return pane;
	}
}
