/*
 * Serializable name and value pair of Strings, both defaulting to empty.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class CommissionEntity  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name = "";
	public String value = "";
}
