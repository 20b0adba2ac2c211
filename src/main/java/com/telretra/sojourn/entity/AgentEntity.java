/*
 * Plain serializable holder for one agent's account and seller fields, all public Strings with no
 * logic of their own.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class AgentEntity implements Serializable{
	private static final long serialVersionUID = 784545661743594125L;

	public String agentId;
	public String agentUid;
	public String agentName;
	public String agentRealName;
	public String rolesType ;
	/**
	 * agentTel and agentLoginPassword start as empty strings, while the other Strings here start
	 * as null until assigned.
	 */
	public String agentTel = "";
	public String agentLoginPassword = "";
	public String sellerId;
	public String sellerNo;
	public String sellerShortName;
	public String agentSex;
	public String agentIdCard;
	public String agentToken;	
	public String newLoginTime;
}
