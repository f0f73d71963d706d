package hr.fer.tel.hmo.checker17.sbr;

import java.util.HashMap;

/**
 * A test with a duration, its allowed machines and its needed resources. After a solution loads it
 * also holds a selected machine and a start time, and tests are ordered by that start time.
 */
public class Test implements Comparable<Test> {

	private String name;
	private int duration;
	private HashMap<String, Machine> supportedMachines;
	private HashMap<String, Resource> resourcesNeeded;
	/**
	 * This stays null until a solution line assigns the test. executionStart stays 0 until then.
	 */
	private Machine selectedMachine;
	private int executionStart;


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the supportedMachines
	 */
	public HashMap<String, Machine> getSupportedMachines() {
		return supportedMachines;
	}


	/**
	 * @return the resourcesNeeded
	 */
	public HashMap<String, Resource> getResourcesNeeded() {
		return resourcesNeeded;
	}


	public Test(String name, int duration) {
		super();
		this.name = name;
		this.duration = duration;
		supportedMachines = new HashMap<String, Machine>();
		resourcesNeeded = new HashMap<String, Resource>();
	}
	
	/**
	 * The key is the machine name, so adding the same name twice keeps only the last Machine.
	 */
	public void addNewMachine(Machine m, String key)
	{
		supportedMachines.put(key, m);
	}
	
	public void addNewResource(Resource r, String key)
	{
		resourcesNeeded.put(key, r);
	}


	/**
	 * @return the selectedMachine
	 */
	public Machine getSelectedMachine() {
		return selectedMachine;
	}


	/**
	 * @param selectedMachine the selectedMachine to set
	 */
	public void setSelectedMachine(Machine selectedMachine) {
		this.selectedMachine = selectedMachine;
	}


	/**
	 * @return the executionStart
	 */
	public int getExecutionStart() {
		return executionStart;
	}


	/**
	 * @param executionStart the executionStart to set
	 */
	public void setExecutionStart(int executionStart) {
		this.executionStart = executionStart;
	}
	
	
	/**
	 * Tests are ordered by start time alone, so distinct tests with equal starts compare as 0.
	 * Comparing with == and > avoids the int overflow that subtracting start times could cause.
	 */
	@Override
	public int compareTo(Test t) {
		if (this.getExecutionStart() == t.getExecutionStart())
			return 0;
		else if (this.getExecutionStart() > t.getExecutionStart())
			return 1;
		else return -1;
	}




}
