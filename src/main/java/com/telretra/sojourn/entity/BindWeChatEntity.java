/*
 * Holds a bound WeChat profile as public fields: ten Strings defaulting to empty and one int, sex,
 * defaulting to 0. No serialVersionUID is declared, so the JVM computes one from the class shape.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class BindWeChatEntity implements Serializable{
	public String agentWxId = "";
	public String agentId = "";
	public String openId = "";
	public String nickName = ""; 
	public int sex;
	public String province = "";
	public String city = "";
	public String country = "";
	public String headImgUrl = "";
	public String language = "";
	public String privilege = "";
}
