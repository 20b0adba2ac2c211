/*
 * Serializable holder of five Strings. houseTypes and paymentMethods are single Strings rather
 * than lists, and all start as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class SignDetailEntity implements Serializable {	
	private static final long serialVersionUID = 1L;
	public String commissionSeller;
	public String commissionUnion;
	public String deal;
	public String houseTypes;
	public String paymentMethods;
}
