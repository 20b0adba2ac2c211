/*
 * Serializable house type record with an id, a name and four commission fields, all Strings, so
 * rates and prices need parsing before arithmetic.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class HouseTypeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String houseTypeId;
	public String houseTypeName;
	public String	commissionRate;
	public String commissionPrice;
	public String commissionChannelRate;
	public String commissionChannelPrice;
}
