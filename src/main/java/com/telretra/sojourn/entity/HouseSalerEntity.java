/*
 * Serializable customer application row for a project, made only of flat String fields.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class HouseSalerEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public String projectId ;
	public String customerTel;
	/**
	 * The only field with an initializer; it defaults to empty, while customerTel and the rest
	 * start as null.
	 */
	public String customerSecurityTel = "";
	public String customerName;
	public String customerId;
	public String applyId;
	public String status ;
	public String level ;
	public String agentId;
	public String agentName ;
	public String sellerName;
	public String createTimeStr ;
	public String projectName;
	public String agentTel;
	public String transcationStatus;
	public String propertyDeveloperRecordStatus;
	public String customerVisitStatus;
	public String customerPrjStatusName;
	/**
	 * A single String here, unlike the list of FollowEntity carried by HouseSaleserFollowEntity.
	 */
	public String latestFollow;

	
}
