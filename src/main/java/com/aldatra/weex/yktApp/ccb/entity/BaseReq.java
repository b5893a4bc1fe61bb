/*
 * Base for request objects; ccbParam starts as an empty string, not null.
 */
package com.aldatra.weex.yktApp.ccb.entity;

public abstract class BaseReq {
	public String ccbParam;

	public BaseReq() {
		this.ccbParam = "";
	}
}
