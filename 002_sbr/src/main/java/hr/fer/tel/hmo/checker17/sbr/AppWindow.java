/*
 * Builds the Swing window that checks a test-scheduling solution file against an instance file.
 * The instance must be loaded first: a successful load enables the solution button. The Solution
 * is then built over that instance's test and machine maps, so reading it writes start times and
 * machine choices into the instance's own objects. Check runs the constraint checks and, only when
 * they all pass, the makespan calculation; both, like Solution, write their messages into the
 * shared report area.
 */
package hr.fer.tel.hmo.checker17.sbr;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

public class AppWindow {

	/**
	 * Public so main can make the frame visible after construction.
	 */
	public JFrame frame;
	
	JTextPane textPaneInstance;
	JTextPane textPaneSolution;
	/**
	 * Report area; ConstraintsChecker, FitnessCalculator and Solution append their messages to it
	 * directly.
	 */
	JTextArea textArea;
	
	/**
	 * Both stay null until a file loads without an exception, and Check runs only when both are
	 * set.
	 */
	Instance instance;
	Solution solution;
	/**
	 * Kept as a field because the instance listener enables or disables it after each load.
	 */
	JButton btnSolutionOpen;
	
	
	/**
	 * Create the application.
	 */
	public AppWindow() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame("TS checker");
		frame.setBounds(100, 100, 800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager, every component is placed by the pixel bounds given to it,
		// inside a fixed 800 by 600 frame.
		frame.getContentPane().setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel.setBounds(10, 10, 760, 195);
		frame.getContentPane().add(panel);
		panel.setLayout(null);
		
		JLabel lblSelectInstanceFile = new JLabel("Select instance file: ");
		lblSelectInstanceFile.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSelectInstanceFile.setBounds(20, 10, 180, 20);
		panel.add(lblSelectInstanceFile);
		
		textPaneInstance = new JTextPane();
		textPaneInstance.setFont(new Font("Tahoma", Font.PLAIN, 16));
		textPaneInstance.setBounds(20, 35, 600, 30);
		panel.add(textPaneInstance);
		
		JButton btnInstanceOpen = new JButton("Open");
		btnInstanceOpen.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnInstanceOpen.setBounds(635, 35, 100, 30);
		panel.add(btnInstanceOpen);
		btnInstanceOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser Filechoose = new JFileChooser();
				int retval = Filechoose.showOpenDialog(frame);
				// Cancelling the dialog leaves the current instance, solution and report
				// unchanged.
				if (retval == JFileChooser.APPROVE_OPTION) {
					File instanceFile = Filechoose.getSelectedFile();
					textPaneInstance.setText(instanceFile.getPath());
					// A fresh Instance per file keeps maps from an earlier file out of this one.
					instance = new Instance();
					// A solution of the previous instance does not belong to this one.
					solution = null;
					try {
						instance.load(instanceFile.getPath());
						// The solution button is enabled only after the instance loads without an
						// exception, because a Solution is built from this instance's test and
						// machine maps.
						btnSolutionOpen.setEnabled(true);
					} catch (IOException | RuntimeException e1) {
						e1.printStackTrace();
						// Clearing the instance makes Check refuse to run rather than use a
						// half-filled instance.
						instance = null;
						btnSolutionOpen.setEnabled(false);
						textArea.setText("Instance file could not be read: " + e1.getMessage());
					}
				}
			}
		});
		
		// This local pane, not the field of the same name, is the one the solution listener below
		// writes its path into.
		JTextPane textPaneSolution = new JTextPane();
		textPaneSolution.setFont(new Font("Tahoma", Font.PLAIN, 16));
		textPaneSolution.setBounds(20, 100, 600, 30);
		panel.add(textPaneSolution);
		
		JLabel lblSelectSolutionFile = new JLabel("Select solution file: ");
		lblSelectSolutionFile.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSelectSolutionFile.setBounds(20, 75, 180, 20);
		panel.add(lblSelectSolutionFile);
		
		btnSolutionOpen = new JButton("Open");
		btnSolutionOpen.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSolutionOpen.setBounds(635, 105, 100, 30);
		// Disabled at start so a Solution is never built before an instance exists.
		btnSolutionOpen.setEnabled(false);
		panel.add(btnSolutionOpen);
		btnSolutionOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser Filechoose = new JFileChooser();
				int retval = Filechoose.showOpenDialog(frame);
				if (retval == JFileChooser.APPROVE_OPTION) {
					File solutionFile = Filechoose.getSelectedFile();
					textPaneSolution.setText(solutionFile.getPath());
					solution = new Solution(instance.listOfTests, instance.listOfMachines, AppWindow.this);
					try {
						solution.load(solutionFile.getPath());
					} catch (IOException | RuntimeException e1) {
						e1.printStackTrace();
						solution = null;
						// Appended rather than set, so notices written during loading, such as a
						// test listed twice, stay visible.
						textArea.append("Solution file could not be read: " + e1.getMessage() + "\n");
					}
				}
			}
		});
		
		JButton btnCheck = new JButton("Check");
		btnCheck.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCheck.setBounds(280, 145, 200, 40);
		panel.add(btnCheck);
		btnCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((instance != null) && (solution != null)) {
					checkSolution();
				}
				else {
					textArea.setText("Please load instance and solution files.");
				}
			}
		});
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_1.setBounds(10, 220, 760, 315);
		frame.getContentPane().add(panel_1);
		panel_1.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBounds(20, 35, 720, 270);
		panel_1.add(scrollPane);
		
		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 18));
		
		JLabel lblNewLabel = new JLabel("Report:");
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblNewLabel.setBounds(20, 10, 69, 20);
		panel_1.add(lblNewLabel);
		
	}

	protected void checkSolution() {
		// Clears the previous report; all three constraint checks run and report every violation,
		// and the makespan is computed only when none failed.
		textArea.setText("");
		// Check constraints
		ConstraintsChecker cc = new ConstraintsChecker(instance, solution, this);
		boolean pass = cc.check();
		if (pass) {
			FitnessCalculator fc = new FitnessCalculator(instance, solution, this);
			fc.calculate();
		}
		else {
			textArea.append("Not feasible!");
		}
	}

	public static void main(String[] args) throws IOException {
		AppWindow app = new AppWindow();
		app.frame.setVisible(true);
	}

}
