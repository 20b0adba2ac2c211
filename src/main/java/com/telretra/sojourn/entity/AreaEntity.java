/*
 * Serializable pair of area id and area name, both defaulting to empty strings rather than null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class AreaEntity implements Serializable {	
	private static final long serialVersionUID = 1L;
	public String areaId = "";
	public String areaName = "";
}
