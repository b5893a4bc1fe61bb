package com.aldatra.weex.yktApp.model;

/**
 * A service point ("网点") as the JS side hands it over: name, address, business, hours (worktime
 * uses "$$" for a line break and "@@" for a gap) and its coordinates.
 */
public class NetPointModel {
    /**
     * Coordinates are kept as strings, as handed over; parse them before use.
     */
    private String longitude;
    private String latitude;
    private String netname;
    private String netaddr;
    private String handlebiz;
    /**
     * Raw text: "$$" marks a line break and "@@" a gap. Neither is converted here.
     */
    private String worktime;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public String getHandlebiz() {
        return handlebiz;
    }

    public void setHandlebiz(String handlebiz) {
        this.handlebiz = handlebiz;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }
}
