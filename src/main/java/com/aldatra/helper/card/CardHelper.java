package com.aldatra.helper.card;

import com.aldatra.helper.card.bean.Input;
import com.aldatra.helper.card.callback.ConnectDeviceCallback;
import com.aldatra.helper.card.exceptions.CardHelperException;

/**
 * Common contract for card transports. Each implementation casts Input to its own subclass and
 * throws CardHelperException on missing or wrong-typed input.
 */
public interface CardHelper {
    /**
     * 连接远程设备
     * @param input 输入参数
     * @throws CardHelperException 定义异常
     * @return 是否连接成功
     */
    boolean connectDevice(Input input) throws CardHelperException;
    /**
     * 连接远程设备
     * @param input 输入参数
     * @param connectDeviceCallback 连接结果回调
     * @throws CardHelperException 定义异常
     */
    void connectDevice(Input input, ConnectDeviceCallback connectDeviceCallback) throws CardHelperException;

    /**
     * 发送指令
     * @param input 输入参数
     * @throws CardHelperException 定义异常
     * @return 操作结果十六进制
     */
    String execOrder(Input input) throws CardHelperException;

    /**
     * 断开远程设备
     * @throws CardHelperException 定义异常
     * @return 是否成功
     */
    boolean disConnectDevice() throws CardHelperException;
}
