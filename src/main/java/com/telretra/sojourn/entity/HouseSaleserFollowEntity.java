/*
 * Serializable customer application record for a project, together with its follow-ups, deal
 * prompts and contacts. Besides flat String fields, it nests typed lists of FollowEntity,
 * DealPromptsEntity and ContactCommissionerEntity.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HouseSaleserFollowEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public String projectId ;
	public String projectName;
	public String applyId;
	public String customerId;
	public String customerTel;
	public String status ;
	public String level ;
	public String agentId;
	public String agentTel;
	public String agentName ;
	public String salesId ;
	public String salesName ;
	public String sellerName;
	public String createTimeStr ;
	public String transcationStatus;
	public String propertyDeveloperRecordStatus;
	public String propertyDeveloperRecordStatusName;
	public String customerVisitStatus;
	public String customerPrjStatusName;
	public String latestFollow;
	public String isDeal;
	/**
	 * These three lists have no initializer, so they are null until assigned. Each element type
	 * implements Serializable, which Java serialization of this object requires.
	 */
	public ArrayList<FollowEntity> followList;
	public ArrayList<DealPromptsEntity> dealPrompts;
	public ArrayList<ContactCommissionerEntity> contactCommissionerList;
	public String customerName;
	/**
	 * customerTags, regionalCascadeLabel and remindTime default to empty strings rather than null.
	 */
	public String customerTags = "";
	public String regionalCascadeLabel = "";
	public String remindTime = "";
    /**
     * Defaults to false, and nothing in this class ties it to remindTime.
     */
    public boolean isRemindTime;
	public String projectCityName;


	
}
