/*
 * Plain holder for three public strings (classname, type, data), all set by the constructor and
 * left mutable.
 */
package com.aldatra.weex.yktApp.model;

public class EventBusBean {

    public EventBusBean(String classname,String type,String data){
        this.classname=classname;
        this.type=type;
        this.data=data;
    }
    public String classname;
    public String type;
    public String data;
}
