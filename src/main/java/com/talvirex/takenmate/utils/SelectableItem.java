/*
 * Plain holder pairing a display title with a key and a checked flag, which starts false.
 */
package com.talvirex.takenmate.utils;

public class SelectableItem {

	String title;
	String key;
	boolean checked = false;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
}
