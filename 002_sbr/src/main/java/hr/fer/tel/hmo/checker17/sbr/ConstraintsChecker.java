package hr.fer.tel.hmo.checker17.sbr;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Checks a loaded solution against the instance. No resource and no machine may serve two
 * overlapping tests, and a test with a machine list must run on one of those machines. Each
 * violation adds a line to the report area.
 */
public class ConstraintsChecker {
	
	Instance instance;
	Solution solution;
	AppWindow app;
	
	ConstraintsChecker(Instance instance, Solution solution, AppWindow app) {
		this.instance = instance;
		this.solution = solution;
		this.app = app;
	}
	
	/**
	 * All three checks always run, even after a failure, so the report lists every violation and
	 * not only the first.
	 */
	public boolean check() {
		boolean pass = true;
		if (!checkGlobalResourceConstraint()) {
			pass = false;
		}
		if (!checkIfTestIsExecutedOnRequiredMachineConstraint()) {
			pass = false;
		}
		if (!checkIfOnlyOneTestAtATimeOnOneMachineConstraint()) {
			pass = false;
		}
		return pass;
	}


	private boolean checkGlobalResourceConstraint() {
		boolean pass = true;
		// For each resource
		Iterator it = instance.listOfResources.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Resource> pair = (Map.Entry<String, Resource>)it.next();
			Resource r = pair.getValue();
			// Sort tests on resource by their execution start time
			Collections.sort(r.getTests());
			// For each test that uses resource
			for (int i = 0; i < r.getTests().size(); i++) {
				if (i < r.getTests().size() - 1) {
					Test currentTest = r.getTests().get(i);
					Test followingTest = r.getTests().get(i + 1);
					// If the first test using the resource finishes after the
					// second test using the same resource starts, the resource is used by both at once.
					if ((currentTest.getExecutionStart() + currentTest.getDuration()) > followingTest.getExecutionStart()) {
						pass = false;
						app.textArea.append("Test " + followingTest.getName() + " started while test " + currentTest.getName() + " is still using resource " + r.getName() + "!\n");
					}
				}
			}
		}
		return pass;
	}
	
	private boolean checkIfTestIsExecutedOnRequiredMachineConstraint() {
		boolean pass = true;
		// For each test
		Iterator it = instance.listOfTests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Test> pair = (Map.Entry<String, Test>)it.next();
			Test t = pair.getValue();
			// If test has a list of required machines;
			// if test needs machine, but it is not executed on any of the required machines.
			if ((t.getSupportedMachines().size() > 0) && (!t.getSupportedMachines().containsKey(t.getSelectedMachine().getName()))) {
				pass = false;
				app.textArea.append("Test " + t.getName() + " is not executed on required machine!\n");
			}
		}
		return pass;
	}
	
	private boolean checkIfOnlyOneTestAtATimeOnOneMachineConstraint() {
		boolean pass = true;
		// For each machine
		Iterator it = instance.listOfMachines.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Machine> pair = (Map.Entry<String, Machine>)it.next();
			Machine m = pair.getValue();
			// Sort tests on machine by their execution start time
			Collections.sort(m.getTests());
			// For each test that is executed on machine
			for (int i = 0; i < m.getTests().size(); i++) {
				if (i < m.getTests().size() - 1) {
					Test currentTest = m.getTests().get(i);
					Test followingTest = m.getTests().get(i + 1);
					// If duration of first test on selected machine is longer than 
					// execution start time of the second test on the same machine, then test is not executed correctly.
					if ((currentTest.getExecutionStart() + currentTest.getDuration()) > followingTest.getExecutionStart()) {
						pass = false;
						app.textArea.append("Test " + followingTest.getName() + " started while test " + currentTest.getName() + " is still running on machine " + m.getName() + "!\n");
					}
				}
			}
		}
		return pass;
	}
}
