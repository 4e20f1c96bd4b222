/*
 * One ration of a config; sorting ascends by priority.
 */
package com.adsmogo.model.obj;

public class Ration implements Comparable {
	public String nid;
	public int type;
	public String name;
	public int weight;
	public int priority;
	public boolean testmodel;
	public String key;

	public int compareTo(Object o) {
		int other = ((Ration) o).priority;
		// Priority 1 against 3 gives -1; a non-Ration argument throws ClassCastException.
		return priority < other ? -1 : (priority == other ? 0 : 1);
	}
}
