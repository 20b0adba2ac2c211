/*
 * Serializable push message record of five Strings, with pushTime also kept as text. All of them
 * start as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class PushEntity implements Serializable{
	private static final long serialVersionUID = 3019130298771176000L;
	public String pushTitle;
	public String operateObject;
	public String pusherName;
	public String pusherContent;
	public String pushTime;
}
