/*
 * Serializable wrapper for a single String, FilterItem, which starts as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ProjectAgentFilterEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String FilterItem;
}
