/*
 * Pairs a permission name with the text that explains what it is used for.
 */
package com.aldatra.weex.yktApp.app;

/**
 * 权限说明：权限名和用途
 */
public class CsBean {
    public String permission;
    public String desc;

    public CsBean(String permission, String desc) {
        this.permission = permission;
        this.desc = desc;
    }
}
