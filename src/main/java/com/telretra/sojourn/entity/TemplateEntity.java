/*
 * Serializable pair of follow template text and its id, both Strings starting as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class TemplateEntity  implements Serializable{
	private static final long serialVersionUID = -6097209580158159062L;
	public String followTemplate;
	public String followTemplateId;
}
