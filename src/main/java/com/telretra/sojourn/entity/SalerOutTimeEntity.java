/*
 * Flat customer application record for a project with sales, agent and status fields. It does not
 * implement Serializable, so Java object serialization rejects it as is.
 */
package com.telretra.sojourn.entity;

public class SalerOutTimeEntity{
	public String applyId;
	public String projectId;
	public String projectName;
	public String customerId;
	public String customerName;
	public String status;
	public String level ;
	public String salesId ;
	public String salesList;
	public String salesName ;
	public String propertyDeveloperRecordStatus;
	public String propertyDeveloperRecordStatusName;
	public String customerVisitStatus;
	public String customerPrjStatusName;
	public String agentId;
	public String agentName ;
	public String agentTel;
	public String createTimeStr ;
	public String customerTel;
	/**
	 * The only field with an initializer; it defaults to an empty string.
	 */
	public String customerSecurityTel = "";
	public String transcationStatus;
	public String latestFollow;
	/**
	 * A single String here, not a list of FollowEntity.
	 */
	public String followList;
	public String sellerName;
	public String applyInterval;
	public String projectAgent;//项目顾问
	public String projectSales;//项目销售
	

	
}
