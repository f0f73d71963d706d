package hr.fer.tel.hmo.checker17.sbr;

import java.util.ArrayList;
import java.util.List;

/**
 * A machine on which tests run; a solution adds each test it places here.
 */
public class Machine {

	private String name;
	private List<Test> tests = new ArrayList<Test>();

	public Machine(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Test> getTests() {
		return tests;
	}

	public void addNewTestOnMachine(Test t) {
		tests.add(t);
	}
}
