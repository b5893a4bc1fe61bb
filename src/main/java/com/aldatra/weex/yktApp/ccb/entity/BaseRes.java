/*
 * Empty abstract base for response types, declaring no fields or behavior.
 */
package com.aldatra.weex.yktApp.ccb.entity;

public abstract class BaseRes {
}
