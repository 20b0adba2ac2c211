/*
 * Serializable pair of a cascade name and a cascade list, both held as single Strings defaulting
 * to empty.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class CascadingEntity  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String cascadeName = "";	
	public String cascadeList = "";	
}
