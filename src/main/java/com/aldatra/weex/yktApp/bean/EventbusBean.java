package com.aldatra.weex.yktApp.bean;

/**
 * An EventBus message to one screen: the screen's class name, an action and optional data.
 */
public class EventbusBean {
    /**
     * Name of the target screen, e.g. "HuaweiRechargeActivity" for a WeChat pay result.
     */
    public String classname;
    public String action;
    public String data;

    public EventbusBean(String classname, String action, String data) {
        this.classname = classname;
        this.action = action;
        this.data = data;
    }
}
