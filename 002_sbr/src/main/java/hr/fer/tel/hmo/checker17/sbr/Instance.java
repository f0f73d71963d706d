/*
 * Parses an instance file into maps of tests, machines and resources keyed by name. Test lines
 * create each machine and resource the first time it is named and share that object among later
 * tests, and each resource records the tests needing it for the resource-overlap check. The
 * machine and resource sections afterwards add only names no test mentioned. A short or malformed
 * file fails with a RuntimeException from the parsing calls, which the window's instance handler
 * catches.
 */
package hr.fer.tel.hmo.checker17.sbr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class Instance {
	HashMap<Integer,Location> stops;
	HashMap<Integer,Location> students;
	float maxWalk;
	int busCapacity;
	int numStops, numStudents;
	
//	data part for TS problem
	
	int numOfTests, numOfMachines, numOfResources;
	HashMap<String,Machine> listOfMachines;
	HashMap<String,Resource> listOfResources;
	HashMap<String,Test> listOfTests;

	Instance()
	{
		stops = new HashMap<Integer,Location>();
		students = new HashMap<Integer,Location>();
		listOfMachines = new HashMap<String,Machine>();
		listOfResources = new HashMap<String,Resource>();
		listOfTests = new HashMap<String,Test>();

	}
	
    public void load(String pathToFile) throws IOException
    {
        File file = new File(pathToFile);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        String line;
        
//        number of tests, machines and resources
        
	        line=br.readLine();
	        line=br.readLine();
	        numOfTests=Integer.parseInt(line.split(":")[1].trim());
	        line=br.readLine();
	        numOfMachines=Integer.parseInt(line.split(":")[1].trim());
	        line=br.readLine();
	        numOfResources=Integer.parseInt(line.split(":")[1].trim());
	        System.out.println(numOfTests+" "+numOfMachines+" "+ numOfResources + "\n");
        
//        tests
        
	        line=br.readLine();
		    for (int i = 0; i< numOfTests; i++)
		    {
		    	line=br.readLine();
		    	// The name is the text between the first pair of single quotes, and the duration
		    	// is the second comma-separated field.
		    	String testName = line.split(",")[0].split("'")[1];
		    	int duration = Integer.parseInt(line.split(",")[1].trim());
	    			
		    	Test t = new Test(testName,duration);
	    	
//	    	machines for test, there are no machines that are not in lists of machines by tests
	    	
		    	String machineString = line.split("\\[")[1].trim().replaceAll("\\]", "").replaceAll("'", "").replaceAll(" ", "");
	    	
		    	for (String s: machineString.split(","))
		    	{
		    		// Blank entries are skipped, so an empty list adds no machine.
		    		if (!listOfMachines.containsKey(s) && !s.equalsIgnoreCase(""))
		    		{
		    			Machine m = new Machine(s);
		    			t.addNewMachine(m,s);
		    			listOfMachines.put(s, m);
		    		}
		    		else if (!s.equalsIgnoreCase(""))
		    		{
		    			t.addNewMachine(listOfMachines.get(s), s);
		    		}
		    	}
	    	
//	    	resources for test that will be created if necessary and filled in
	    	
		    	String resourceString = line.split("\\[")[2].trim().replaceAll("\\]", "").replaceAll("'", "").replaceAll(" ", "").replace(").", "");
	    	
		    	for (String r: resourceString.split(","))
		    	{
		    		if (!listOfResources.containsKey(r) && !r.equalsIgnoreCase(""))
		    		{
		    			Resource res = new Resource(r);
		    			res.addNewTestThatNeedsResource(t);
		    			t.addNewResource(res, r);
		    			listOfResources.put(r, res);
		    		}
		    		else if (!r.equalsIgnoreCase(""))
		    		{
		    			t.addNewResource(listOfResources.get(r), r);
		    			listOfResources.get(r).addNewTestThatNeedsResource(t);
		    		}
		    	}
	    	
//	    	put test into list of tests
	    	
		    	listOfTests.put(testName, t);

		    }
	    
//	    generate remaining machines that are not needed for any test but still exist
	    
		    line=br.readLine();

		    for (int i = 0; i< numOfMachines; i++)
		    {
		    	line=br.readLine();
		    	// Only the quoted name is read from each machine line.
		    	String machineName = (line.split("'")[1]).trim();
	    	
		    	if (!listOfMachines.containsKey(machineName))
	    		{
	    			Machine m = new Machine(machineName);    			
	    			listOfMachines.put(machineName, m);
	    		}
		    }

//	    generate remaining resources that are not needed for any test but still exist
	    
		    line=br.readLine();
	    
		    for (int i = 0; i< numOfResources; i++)
		    {
		    	line=br.readLine();
		    	String resourceName = (line.split("'")[1]).trim();
		    	if (!listOfResources.containsKey(resourceName))
	    		{
	    			Resource r = new Resource(resourceName);    			
	    			listOfResources.put(resourceName, r);
	    		}
		    }

        }
    }
}
