/*
 * Serializable customer application row for a project, with assigned sales, agent, status and
 * reminder fields held as flat values.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ProjectSalerEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public String applyId;
	public String projectId;
	public String projectName;
	public String customerId;
	public String customerName;
	public String status ;
	public String level ;
	public String levelName;
	public String salesId;
	public String salesName;
	/**
	 * One String rather than a list, held alongside the single salesId and salesName.
	 */
	public String salesList;
	public String agentTel;
	public String createTimeStr;
	public String agentId;
	public String agentName;
	public String sellerName;
	public String customerTel;
	/**
	 * customerSecurityTel, customerTags, regionalCascadeLabel and remindTime default to empty
	 * strings, and the other Strings start as null.
	 */
	public String customerSecurityTel = "";
	public String customerPrjStatusName;
	public String propertyDeveloperRecordStatus;
	public String propertyDeveloperRecordStatusName;
	public String customerTags = "";
	public String regionalCascadeLabel = "";
	public String remindTime = "";
    /**
     * Defaults to false and is set independently of remindTime in this class.
     */
    public boolean isRemindTime;
	public String projectCityName;

	
}
