/*
 * Holds one deal record as public fields. Every field except isFreezing is a String, including
 * those named for prices, rates, amounts and times, so any arithmetic or date handling needs
 * parsing first. Fields without an initializer start as null.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class DealEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String dealId;
	public String applyId;
	public String dealType;
	public String dealNo;
	public String xflbId;
	public String xflbName;
	public String houseTypeId;
	public String houseTypeName;
	public String roomNoStr;
	public String isDeal;
	public String isCancel;
	public String isAccount;
	public String isAccountTime;
	public String status;
	public String channelType;
	public String createUser;
	public String createUserName;
	public String createTime;
	public String signTimeStr;
	public String roomPriceTotal;
	public String paymentMethod;
	public String paymentType;
	public String paymentRemark;
	public String payAmount;
	public String commissionRate;
	public String commissionRatePrice;
	public String commissionPrice;
	public String remark;
	public String xflbOver;
	public String customerMobile;
	public String customerName;
	public String dealPic;
	public String introducerPhone;
	public String introducerName;
	public String sellerName;
	public String agentType;
	public String isOverseas;	
	public String sellerId;	
	public String isRemote;	
	public String estateName;	
	public String squareBuilding;
	/**
	 * The only non-String field, and the only one with an initializer; it defaults to false.
	 */
	public boolean isFreezing = false;
}
