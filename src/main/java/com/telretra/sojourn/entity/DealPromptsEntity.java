package com.telretra.sojourn.entity;

import java.io.Serializable;

/**
 * All three fields are Strings and stay null until set.
 */
public class DealPromptsEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String color;
	public String image;
	public String title;
}
