/*
 * Per-project record with sevenDay and fifteenDay held as Strings. Unlike most entities here, it
 * is not Serializable.
 */
package com.telretra.sojourn.entity;

public class TimeOutCustomerEntity{
	public String sevenDay;
	public String projectId;
	public String projectName;
	public String fifteenDay;
}
