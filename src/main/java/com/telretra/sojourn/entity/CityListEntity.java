/*
 * Serializable city record whose areas field is one String rather than a list, and all three
 * fields start as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class CityListEntity implements Serializable {	
	private static final long serialVersionUID = 4864466771583027247L;
	public String cityId;
	public String cityName;
	public String areas;
}
