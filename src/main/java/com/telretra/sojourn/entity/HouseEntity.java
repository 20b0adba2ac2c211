/*
 * Serializable per-project record of an id, a name and three count fields, all Strings, so the
 * counts must be parsed before any arithmetic.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class HouseEntity implements Serializable{
	private static final long serialVersionUID = 2268613413668093404L;
	public String projectId;		
	public String projectName;	
	public String noFilingCount;
	public String noAllotCount;
	public String allCount;
}
