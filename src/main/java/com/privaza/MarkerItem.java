/*
 * A value holder pairing a name with an event count; the constructor sets both, and setters can
 * replace either.
 */
package com.privaza;

public class MarkerItem {
	
	private String Name;
	private int numEvent;
	public MarkerItem(String Name , int numEvent) {
		this.Name = Name;
		this.numEvent = numEvent;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getNumEvent() {
		return numEvent;
	}
	public void setNumEvent(int numEvent) {
		this.numEvent = numEvent;
	}
	
	

}
