package hr.fer.tel.hmo.checker17.sbr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies a solution file to the instance's tests. It shares the instance's Test and Machine maps,
 * so each line changes the instance's objects directly.
 */
public class Solution {
	ArrayList<Route> routes;
	HashMap<Integer, Integer> stopAssignment; 
	HashMap<String,Test> listOfTests;
	HashMap<String,Machine> listOfMachines;
	AppWindow app;
	
	Solution(HashMap<String,Test> tests, HashMap<String,Machine> machines, AppWindow window) {
		routes = new ArrayList<Route>();
		stopAssignment = new HashMap<Integer, Integer>();
		listOfTests = tests;
		listOfMachines = machines;
		app = window;
	}
	
	public void load(String pathToFile) throws IOException {
		// Read the solution file and load data
		File file = new File(pathToFile);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        String line;

		    // Each line reads "name, start, machine". Quotes are removed, and periods are stripped
		    // from the machine field to drop the line's trailing ".". A test or machine that the
		    // instance does not have makes the whole file fail.
		    while ((line=br.readLine())!=null)
		    {
		    	String testName = (line.split(",")[0]).trim().replaceAll("'", "");
		    	int executionStartTime = Integer.parseInt(line.split(",")[1].trim().replaceAll("'", ""));
		    	String selectedMachine = line.split(",")[2].trim().replaceAll("'", "").replaceAll("\\.", "");

		    	Test t = listOfTests.get(testName);
		    	if (t == null) {
		    		throw new IOException("Test " + testName + " is not in the instance!");
		    	}
		    	// For a test listed twice, the first start and machine are kept. The repeat is only
		    	// written to the report and does not make check() fail.
		    	if (t.getSelectedMachine() != null) {
		    		app.textArea.append("Test " + t.getName() + " is executed more than once!" + "\n");
		    	}
		    	else {
			    	Machine m = listOfMachines.get(selectedMachine);
			    	if (m == null) {
			    		throw new IOException("Machine " + selectedMachine + " is not in the instance!");
			    	}
		    		m.addNewTestOnMachine(t);
					// Link test with selected machine
					listOfTests.get(testName).setExecutionStart(executionStartTime);
					listOfTests.get(testName).setSelectedMachine(m);
		    	}
		    }
        }
	}
}
