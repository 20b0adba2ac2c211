/*
 * Serializable selectable item holding a title, child strings, a selected flag and a selected
 * position.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonSelEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public CommonSelEntity(){}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes by the caller show
	 * here, and passing null replaces the default empty list.
	 */
	public CommonSelEntity(String title, List<String> child, boolean isSelected, int selPosition) {
		super();
		this.title = title;
		this.child = child;
		this.isSelected = isSelected;
		this.selPosition = selPosition;
	}
	
	/**
	 * Field initializers run before this body, so child stays a new empty list and selPosition
	 * stays 0.
	 */
	public CommonSelEntity(String title, boolean isSelected) {
		super();
		this.title = title;
		this.isSelected = isSelected;
	}
	public String title;
	public List<String> child = new ArrayList<String>();
	public boolean isSelected = false;
	public int selPosition = 0;	
}
