/*
 * Serializable pair of salesId and salesName Strings, with no serialVersionUID declared.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class SalesListEntity implements Serializable{
	public String salesId;
	public String salesName;
}
