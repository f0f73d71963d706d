/*
 * Exercises AppWindow, Instance and Solution against the files under examples. Each test gets a
 * fresh window from openWindow, and closeWindow disposes of it. Some tests set the window's
 * instance and solution fields directly and press Check through check. Others drive the real Open
 * buttons through open, which waits for the file chooser and approves a file. Results are read
 * from the window's text area, which holds the load messages and Check's verdict.
 */
package hr.fer.tel.hmo.checker17.sbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window as its buttons do: the instance is loaded, the solution is built from it, and
 * Check runs checkSolution. Needs a display (run under Xvfb).
 */
public class AppWindowTest {

	private AppWindow app;

	@Before
	public void openWindow() {
		app = new AppWindow();
	}

	@After
	public void closeWindow() {
		app.frame.dispose();
	}

	/**
	 * Builds the instance and solution as the Open buttons would, but without dialogs. The text
	 * area is read after loading and again after Check, and the two readings are joined by '|'. A
	 * clean load therefore gives a result that starts with '|'.
	 */
	private String check(String solutionFile) throws Exception {
		app.instance = new Instance();
		app.instance.load("examples/instance.txt");
		// Solution gets the instance's tests and machines to resolve names, and the window itself.
		app.solution = new Solution(app.instance.listOfTests, app.instance.listOfMachines, app);
		app.solution.load("examples/" + solutionFile);
		String loadReport = app.textArea.getText();
		pressCheck(app.frame.getContentPane());
		return loadReport + "|" + app.textArea.getText();
	}

	/** Presses the button with the given label and index and chooses the file in its dialog. */
	private void open(int button, String file) throws Exception {
		JButton open = components(app.frame.getContentPane(), JButton.class, "Open").get(button);
		// invokeLater queues the click instead of waiting for it, so the test thread stays free to
		// find the chooser while its dialog is open.
		SwingUtilities.invokeLater(open::doClick);
		List<JFileChooser> choosers = new ArrayList<>();
		// Polls all showing windows every 50 ms until a JFileChooser turns up; there is no
		// timeout, so a click that opens no chooser leaves the test waiting.
		while (choosers.isEmpty()) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					choosers.addAll(components(w, JFileChooser.class, null));
				}
			}
		}
		// Selecting and approving run on the event thread, where Swing components must be used.
		SwingUtilities.invokeAndWait(() -> {
			choosers.get(0).setSelectedFile(new File(file));
			choosers.get(0).approveSelection();
		});
		// An empty task is queued and waited for, so the event thread has worked through the
		// events queued before it before the test reads the text area.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Depth-first search in which a matching component's own children are not searched. A non-null
	 * label is only valid with JButton, because the label check casts to JButton.
	 */
	private static <T extends Component> List<T> components(Container container, Class<T> type, String label) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (label == null || label.equals(((JButton) c).getText()))) {
				found.add(type.cast(c));
			} else if (c instanceof Container) {
				found.addAll(components((Container) c, type, label));
			}
		}
		return found;
	}

	/**
	 * Clicks every button labelled Check and reports whether there was any, so a test can assert
	 * that the button exists.
	 */
	private static boolean pressCheck(Container container) {
		List<JButton> check = components(container, JButton.class, "Check");
		check.forEach(JButton::doClick);
		return !check.isEmpty();
	}

	@Test
	public void instanceIsParsed() throws Exception {
		Instance instance = new Instance();
		instance.load("examples/instance.txt");
		assertEquals(5, instance.listOfTests.size());
		assertEquals(3, instance.listOfMachines.size());
		assertEquals(2, instance.listOfResources.size());
		Machine m1 = instance.listOfMachines.get("m1");
		// Identity, not equality: t5's supported machine must be the very Machine object the
		// instance keeps under m1.
		assertTrue(instance.listOfTests.get("t5").getSupportedMachines().get("m1") == m1);
		assertEquals(2, instance.listOfResources.get("r1").getTests().size());
	}

	@Test
	public void feasibleSolutionReportsMakespan() throws Exception {
		assertEquals("|Solution is valid. Makespan is: 11", check("solution-feasible.txt"));
	}

	@Test
	public void infeasibleSolutionListsEveryViolation() throws Exception {
		String report = check("solution-infeasible.txt");
		// The duplicate t5 is reported while loading, so it appears in the part before '|'.
		assertTrue(report.startsWith("Test t5 is executed more than once!\n|"));
		String check = report.substring(report.indexOf('|') + 1);
		assertTrue(check.contains("Test t2 started while test t1 is still using resource r1!"));
		assertTrue(check.contains("Test t5 started while test t4 is still using resource r2!"));
		assertTrue(check.contains("Test t3 is not executed on required machine!"));
		assertTrue(check.contains("Test t2 started while test t3 is still running on machine m2!"));
		assertTrue(check.contains("Test t5 started while test t1 is still running on machine m1!"));
		assertTrue(check.endsWith("Not feasible!"));
		// An infeasible solution gets no makespan line.
		assertFalse(check.contains("Makespan"));
	}

	@Test
	public void checkBeforeLoadingAsksForFiles() {
		assertTrue(pressCheck(app.frame.getContentPane()));
		assertEquals("Please load instance and solution files.", app.textArea.getText());
	}

	@Test
	public void openingAnInstanceDropsTheOldSolution() throws Exception {
		// Reopening the instance must discard the loaded solution, so Check afterwards finds
		// nothing to check.
		open(0, "examples/instance.txt");
		open(1, "examples/solution-feasible.txt");
		open(0, "examples/instance.txt");
		pressCheck(app.frame.getContentPane());
		assertEquals("Please load instance and solution files.", app.textArea.getText());
	}

	@Test
	public void unreadableFilesAreReportedAndNotChecked() throws Exception {
		open(0, "examples/missing.txt");
		assertTrue(app.textArea.getText().startsWith("Instance file could not be read: "));
		// After a failed instance load, the second Open button (the solution's) is disabled.
		assertFalse(components(app.frame.getContentPane(), JButton.class, "Open").get(1).isEnabled());
		File solution = File.createTempFile("solution", ".txt");
		solution.deleteOnExit();
		// Each line names something the instance lacks: test t9, then machine m9 for the known
		// test t1.
		for (String line : new String[] {"'t9', 0, 'm1'.", "'t1', 0, 'm9'."}) {
			// The instance is reopened each round so that nothing is left from the previous round.
			open(0, "examples/instance.txt");
			Files.writeString(solution.toPath(), line + "\n");
			open(1, solution.getPath());
			String name = line.contains("t9") ? "Test t9" : "Machine m9";
			assertTrue(app.textArea.getText().endsWith("Solution file could not be read: " + name + " is not in the instance!\n"));
			pressCheck(app.frame.getContentPane());
			// A solution that failed to load must not be kept for Check.
			assertEquals("Please load instance and solution files.", app.textArea.getText());
		}
	}
}
