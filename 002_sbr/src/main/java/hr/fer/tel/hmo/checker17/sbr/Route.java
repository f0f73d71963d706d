/*
 * Holds an ordered list of stop numbers, appended one at a time.
 */
package hr.fer.tel.hmo.checker17.sbr;

import java.util.ArrayList;

public class Route {
	ArrayList<Integer> route = new ArrayList<Integer>();
	
	public void addStopToRoute(int stop) {
		route.add(stop);
	}

	public ArrayList<Integer> getRoute() {
		return route;
	}
	
}
