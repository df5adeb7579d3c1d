/*
 * Drives the start-up path a user sees: CellSim.main with no arguments opens a parameter dialog.
 * The test fills Duration, the second parameter and Directory, presses OK, then waits for
 * CONSTANTS.txt in that directory and for the simulation window. Swing work runs on the event
 * thread through invokeAndWait. Each poll for a window or a file goes through waitFor, which gives
 * up after 20 seconds.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Starts CellSim with no arguments, as a user does, under a real display (Xvfb in CI).
 */
public class SimulationWindowTest {

	/**
	 * Polls every 100 ms until found gives non-null or 20 seconds pass, and returns null on
	 * timeout.
	 */
	private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		T t;
		while ((t = found.get()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return t;
	}

	/**
	 * Depth-first search that adds every descendant of the requested type to out.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) out.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, out);
		}
		return out;
	}

	private static <T extends Window> T visibleWindow(Class<T> type, String title) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isVisible()
					&& title.equals(w instanceof JFrame ? ((JFrame) w).getTitle() : ((JDialog) w).getTitle())) {
				return type.cast(w);
			}
		}
		return null;
	}

	@Test
	public void okWritesTypedValuesIntoTypedDirectoryAndOpensSimulationWindow() throws Exception {
		File dir = BatchRunTest.cleanDir("window-run");
		CellSim.main(new String[0]);

		// Waits for focus too: the dialog clears its value when it is shown, so an earlier click is lost.
		JDialog dialog = waitFor(() -> {
			JDialog d = visibleWindow(JDialog.class, "Test");
			return d != null && d.isFocused() ? d : null;
		});
		assertTrue("parameter dialog shown", dialog != null);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = find(dialog, JTextField.class, new ArrayList<>());
			// Eleven parameters, then Directory. A long Duration keeps the run from its System.exit.
			fields.get(0).setText("1000000");
			fields.get(1).setText("0.002");
			// The spaces around the path are expected to be trimmed, since the output must appear
			// in window-run.
			fields.get(11).setText(" ../window-run ");
			for (JButton b : find(dialog, JButton.class, new ArrayList<>())) {
				// The OK button is matched by the look and feel's button text rather than by a
				// name.
				if (b.getText().equals(UIManager.getString("OptionPane.okButtonText"))) b.doClick();
			}
		});

		File constants = new File(dir, "CONSTANTS.txt");
		assertTrue("typed value in the typed directory's CONSTANTS.txt", waitFor(() -> {
			try {
				// Returning null rather than false keeps waitFor polling; a failed read also
				// yields null, so it is simply retried.
				return constants.exists() && Files.readAllLines(constants.toPath()).contains("ACTIN_FK    = 0.002") ? true : null;
			} catch (Exception e) {
				return null;
			}
		}) != null);
		JFrame frame = waitFor(() -> visibleWindow(JFrame.class, "Simulation"));
		assertTrue("simulation window shown", frame != null);
		// Exactly one NodeConnector must sit in the window's content pane.
		assertTrue(find(frame.getContentPane(), NodeConnector.class, new ArrayList<>()).size() == 1);
	}
}
