/*
 * Serializable share content of six Strings, price among them, each defaulting to empty.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ShareInfoEntity implements Serializable {	
	private static final long serialVersionUID = 1L;
	public String mainTitle = "";
	public String subTitle = "";
	public String image = "";
	public String url = "";
	public String price = "";
	public String content = "";
}
