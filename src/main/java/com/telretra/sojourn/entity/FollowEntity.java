/*
 * Serializable follow-up record of thirteen String fields, none initialized. createTime and
 * createTimeStr are separate fields that are set independently.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class FollowEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String followId ;
	public String applyId  ;
	public String followType ;
	public String content  ;
	public String createTimeStr ;
	public String createTime ;
	public String createUser ;
	public String createUserName ;
	public String iconType ;
	public String isDelete  ;
	public String permission  ;
	public String followCategory;
	public String fromSys;
}
