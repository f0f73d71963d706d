package hr.fer.tel.hmo.checker17.sbr;

import java.util.ArrayList;
import java.util.List;

/**
 * A global resource with the tests that need it.
 */
public class Resource {

	private String name;
	private List<Test> tests = new ArrayList<Test>();

	public Resource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Test> getTests() {
		return tests;
	}

	public void addNewTestThatNeedsResource(Test t) {
		tests.add(t);
	}
}
