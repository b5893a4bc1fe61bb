/*
 * Sends string-encoded commands to a card over an IsoDep channel supplied at construction and
 * returns the card's reply as uppercase hex. Connecting does nothing to the channel and reports
 * success, and disconnecting closes the channel.
 */
package com.aldatra.helper.card.impl;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.welrator.bsitblesdk.utils.ByteUtil;
import com.aldatra.weex.uitil.ByteUtils;
import com.aldatra.helper.card.CardHelper;
import com.aldatra.helper.card.bean.ExecOrderInput;
import com.aldatra.helper.card.bean.Input;
import com.aldatra.helper.card.callback.ConnectDeviceCallback;
import com.aldatra.helper.card.exceptions.CardHelperException;
import com.aldatra.helper.card.macro.ExceptionDefine;

/**
 * NFC类型的操作工具类
 */
public class NFCCardHelper implements CardHelper {

    /**
     * The channel every command is transceived over; when it is null, execOrder fails.
     */
    IsoDep isodep;

    public NFCCardHelper(IsoDep isodep) {
        this.isodep = isodep;
    }

    /**
     * Reports success without reading input or opening isodep.
     */
    @Override
    public boolean connectDevice(Input input) throws CardHelperException {
        return true;
    }

    /**
     * Left empty, so the callback is never invoked and a caller waiting on it gets neither
     * onSuccess nor onFailed.
     */
    @Override
    public void connectDevice(Input input, ConnectDeviceCallback connectDeviceCallback) throws CardHelperException {

    }

    @Override
    public String execOrder(Input input) throws CardHelperException {
        // Thrown before the try block, so a null input keeps INPUT_PARAMS_NULL directly instead of
        // being rewrapped.
        if (input == null) {
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        // Every failure inside this block is caught below and rethrown as a new
        // CardHelperException built from its message. This includes the null-channel and
        // empty-order checks, and the ClassCastException raised when input is not an
        // ExecOrderInput.
        try {
            ExecOrderInput execOrderInput = (ExecOrderInput) input;
            //region  获取设备
            if (isodep == null) {
                System.out.println("[execOrder:0]-------->[服务为空]");
                throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
            }
            //endregion
            //region 执行指令
            String order = execOrderInput.getOrder();
            if (TextUtils.isEmpty(order)) {
                System.out.println("[execOrder:1]-------->[指令为空]");
                throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
            }
            // The order is decoded from hex into bytes and sent in one transceive call, and the
            // response bytes are encoded back to hex and upper-cased.
            return ByteUtil.byte2HexStr(isodep.transceive(ByteUtils.hexStringToBytes(order))).toUpperCase();
            //endregion
        } catch (Exception e) {
            System.out.println("[execOrder:2]-------->");
            e.printStackTrace();
            throw new CardHelperException(e.getMessage());
        }
    }

    @Override
    public boolean disConnectDevice() throws CardHelperException {
        try {
            // Any failure while closing is printed and swallowed, including the one raised for a
            // null isodep, so this method always returns true.
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
