/*
 * Carries the MAC address that the scanning Bluetooth helper matches against each scanned device's
 * broadcast MAC before it connects.
 */
package com.aldatra.helper.card.bean.impl;

import com.aldatra.helper.card.bean.Input;

/**
 * 输入参数 - 蓝牙设备连接
 */
public class SBTConnectInput extends Input {
    private String deviceMacAddress;

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }
}
