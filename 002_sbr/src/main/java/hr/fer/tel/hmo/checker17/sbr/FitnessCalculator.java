/*
 * Computes the makespan of a feasible schedule as the largest start plus duration over all tests,
 * writes it to the report and prints each finish time to standard output.
 */
package hr.fer.tel.hmo.checker17.sbr;

import java.util.Iterator;
import java.util.Map;

public class FitnessCalculator {

	Instance instance;
	Solution solution;
	AppWindow app;
	
	public FitnessCalculator(Instance instance, Solution solution, AppWindow app) {
		this.instance = instance;
		this.solution = solution;
		this.app = app;
	}

	public void calculate() {
		// Stays 0 when the instance has no tests; finishes of 5 and 9 give 9.
		int makespan = 0;
		// Find last finishing test
		Iterator it = instance.listOfTests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Test> pair = (Map.Entry<String, Test>)it.next();
			Test t = pair.getValue();
			
			int finishTime = t.getExecutionStart() + t.getDuration(); 
			System.out.println(finishTime);
			if (finishTime >= makespan) {
				makespan = finishTime;
			}
		}
		app.textArea.append("Solution is valid. Makespan is: " + makespan);
	}

	
}
