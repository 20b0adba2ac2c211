/*
 * Serializable holder of four String contact fields, all starting as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ContactCommissionerEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public String saleTel ;
	public String saleName;
	public String agentAvatar;
	public String agentUid;
}
