/*
 * Serializable pair of Strings for tag content and a customer tag list, both defaulting to empty.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class CustomerTagEntity  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String tagsContent = "";	
	public String customerTagsList = "";	
}
