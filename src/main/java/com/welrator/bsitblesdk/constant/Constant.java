/*
 * Shared constants: broadcast action names for connection changes, scanned devices, APDU sending
 * and card search; the keys for a result's code, message, data and scanned device; and integer
 * result codes.
 */
package com.welrator.bsitblesdk.constant;

/**
 * DESC  全局常量 <br/>
 */
public class Constant {

    // 广播action
    //蓝牙连接状态改变
    public static final String BLE_CONNECTSTATE_CHANGE = "action.ble.connect.change";

    //广播返回蓝牙当前可用设备名称
    public static final String BLE_SCANBLE_DEVICE = "action.ble.scan.device";

    //广播发送apdu指令
    public static final String BLE_SCANBLE_SENDAPDU = "action.ble.sendapdu";

    //广播正在寻卡
    public static final String BLE_SCANBLE_FINDCARD = "action.ble.findcard";

    //返回数据的key
    public static final String BLE_RECIVE_CODE_KEY = "code";
    public static final String BLE_RECIVE_MSG_KEY = "msg";
    public static final String BLE_RECIVE_DATA_KEY = "data";
    public static final String SCAN_BLE_DEVICE_KEY = "scanBleDevice";

    /**
     * These are plain int codes, not an enum, so nothing here limits a stored code to these five
     * values.
     */
    public static final int BLE_RECIVE_CODE_SUCCESS = 200;//成功
    public static final int BLE_RECIVE_CODE_DELAY = 300;//延时
    public static final int BLE_RECIVE_CODE_OPERERROR = 404;//操作失败
    public static final int BLE_RECIVE_CODE_COMMERRER = 503;//通信错误
    public static final int BLE_RECIVE_CODE_DEVICEERROR = 255;//设备故障

}
