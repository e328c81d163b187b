/*
 * One parsed property element: XMLTables.getValue reads ignored and text, while name and value
 * appear only in toString.
 */
package com.meltavex.mimi.android.soundrecord;

class XMLTables$Property {
	private String name;
	private String value;
	boolean ignored;
	String text;

	XMLTables$Property(String name, String value, boolean ignored, String text) {
		super();
		this.name = name;
		this.value = value;
		this.ignored = ignored;
		this.text = text;
	}

	@Override
	public String toString() {
		return "Property [name=" + name + ", value=" + value + ", ignore="
				+ ignored + ", node=" + text + "]";
	}
}
