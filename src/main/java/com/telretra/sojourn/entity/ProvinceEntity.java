/*
 * Serializable province record of three Strings, provinceName, provinceId and citites, all
 * defaulting to empty.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ProvinceEntity implements Serializable {	
	private static final long serialVersionUID = 1L;
	public String provinceName = "";
	public String provinceId = "";
	public String citites = "";
}
