/*
 * Serializable wrapper for one String, roleString, reachable both as a public field and through a
 * getter and a setter.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class OneStringEntity implements Serializable{
	public String roleString;

	public String getRoleString() {
		return roleString;
	}

	public void setRoleString(String roleString) {
		this.roleString = roleString;
	}
}
