/*
 * Drives a card reader over Bluetooth LE through BleBusiness. The blocking connect starts a scan,
 * and leScanCallback picks the device whose broadcast MAC equals the requested one, connects to it
 * and records the result in deviceConnectState. The calling thread polls that field until it
 * changes or a timeout elapses. The callback-style connect skips scanning and connects to the
 * given address directly. Commands are passed to writeData as strings together with DEVICE_TYPE.
 */
package com.aldatra.helper.card.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.welrator.bsitblesdk.BleBusiness;
import com.welrator.bsitblesdk.ConnectCallback;
import com.welrator.bsitblesdk.model.ExpandDevice;
import com.aldatra.helper.card.CardHelper;
import com.aldatra.helper.card.bean.ExecOrderInput;
import com.aldatra.helper.card.bean.Input;
import com.aldatra.helper.card.bean.impl.SBTConnectInput;
import com.aldatra.helper.card.callback.ConnectDeviceCallback;
import com.aldatra.helper.card.exceptions.CardHelperException;
import com.aldatra.helper.card.macro.ExceptionDefine;
import com.aldatra.helper.card.util.TimeOutUtil;

/**
 * SBT类型的操作工具类
 */
public class ScanBTCardHelper implements CardHelper {
    BleBusiness bleBusiness;
    /**
     * Passed unchanged as the second argument of every writeData call.
     */
    final String DEVICE_TYPE = "10";
    /**
     * Target broadcast MAC for the current blocking connect, read by leScanCallback. It is
     * assigned only after the scan has been started.
     */
    private String mac;
    /**
     * Invoked for each scan result while a blocking connect is scanning. Through its connect
     * callbacks, this is the only place that moves deviceConnectState away from -99.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ExpandDevice expandDevice = new ExpandDevice(device, rssi, scanRecord);
            // Results whose broadcast MAC differs are ignored, so the scan keeps running until a
            // match arrives or the caller's wait times out.
            if (expandDevice.getBroadcastMac().equals(mac)) {
                try {
                    // The scan is stopped first so the connect is not started again for later
                    // results from the same device.
                    bleBusiness.stopScanBle(leScanCallback);
                    System.out.println("传进来的MAC:[" + mac + "]");
                    System.out.println("扫描出的MAC:[" + expandDevice.getBroadcastMac() + "]");
                    // The connect uses the device's own MAC address, which need not be the
                    // broadcast MAC that was matched.
                    bleBusiness.connectDevice(expandDevice.getMacAddress(), new ConnectCallback() {
                        @Override
                        public void connectSuccess() {
                            System.out.println("----->connectSuccess");
                            deviceConnectState = 1;
                        }

                        @Override
                        public void connectFailed(String message) {
                            System.out.println("----->connectFailed");
                            deviceConnectState = -1;
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * -99未连接
     * 1连接成功
     * -1连接失败
     */
    int deviceConnectState = -99;

    /**
     * bleBusiness may be null here; each public method checks it before use.
     */
    public ScanBTCardHelper(BleBusiness bleBusiness) {
        this.bleBusiness = bleBusiness;
    }


    /**
     * Blocks the calling thread, polling every 50 ms, until the scan-and-connect finishes or
     * TimeOutUtil reports a timeout. It returns true only when deviceConnectState reaches 1.
     */
    @Override
    public boolean connectDevice(Input input) throws CardHelperException {
        //region  获取设备
        if (input == null) {
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        SBTConnectInput SBTConnectInput;
        try {
            // An input of any other subclass fails the cast and is reported as INPUT_PARAMS_ERROR.
            SBTConnectInput = (SBTConnectInput) input;
        } catch (Exception e) {
            System.out.println("[connectDevice:1]-------->");
            e.printStackTrace();
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_ERROR);
        }
        String deviceMacAddress = SBTConnectInput.getDeviceMacAddress();
        // A null or empty address is rejected before any scan starts.
        if (TextUtils.isEmpty(deviceMacAddress)) {
            System.out.println("[connectDevice:3]-------->设备MAC地址错误");
            throw new CardHelperException(ExceptionDefine.CONNECT_DEVICE_ERROR);
        }
        if (bleBusiness == null) {
            System.out.println("[connectDevice:4]-------->[服务为空]");
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        //endregion
        //region 连接远程设备
        try {
            try {
                // The state is reset to -99 first, so a result left over from an earlier connect
                // cannot end this wait at once.
                deviceConnectState = -99;
                bleBusiness.startScanBle(leScanCallback);
                mac = deviceMacAddress;
            } catch (Exception e) {
                System.out.println("[connectDevice:3]-------->");
                e.printStackTrace();
                throw new CardHelperException(ExceptionDefine.CONNECT_DEVICE_ERROR);
            }
            TimeOutUtil timeOutUtil = new TimeOutUtil();
            // 等待扫描回调更新连接状态
            while (true) {
                // For example, if the connect succeeds 120 ms after the scan starts, the checks at
                // 50 and 100 ms still see -99, and the check at about 150 ms sees 1 and leaves the
                // loop.
                Thread.sleep(50);
                if (deviceConnectState != -99 || timeOutUtil.isTimeOut()) {
                    break;
                }
            }
            if (deviceConnectState == 1) {
                return true;
            }
        } catch (Exception e) {
            // A failure to start scanning or an interrupted sleep ends up here and is reported as
            // CONNECT_DEVICE_ERROR.
            System.out.println("[connectDevice:2]-------->");
            e.printStackTrace();
            throw new CardHelperException(ExceptionDefine.CONNECT_DEVICE_ERROR);
        } finally {
            // This runs on every exit. While the state is still -99 the scan may still be running,
            // so it is stopped here; otherwise leScanCallback has already stopped it when it
            // matched.
            if (deviceConnectState == -99) {
                try {
                    bleBusiness.stopScanBle(leScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the state is -1, or when the wait timed out with the state still -99.
        return false;
        //endregion
    }

    /**
     * Connects straight to the given address, without scanning or touching deviceConnectState, and
     * returns at once. The outcome arrives later through connectDeviceCallback, which must be
     * non-null by the time a result comes.
     */
    @Override
    public void connectDevice(Input input, ConnectDeviceCallback connectDeviceCallback) {
        //region  获取设备
        if (input == null) {
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        SBTConnectInput SBTConnectInput;
        try {
            SBTConnectInput = (SBTConnectInput) input;
        } catch (Exception e) {
            System.out.println("[connectDevice:1]-------->");
            e.printStackTrace();
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_ERROR);
        }
        String deviceMacAddress = SBTConnectInput.getDeviceMacAddress();
        if (TextUtils.isEmpty(deviceMacAddress)) {
            System.out.println("[connectDevice:3]-------->设备MAC地址错误");
            throw new CardHelperException(ExceptionDefine.CONNECT_DEVICE_ERROR);
        }
        if (bleBusiness == null) {
            System.out.println("[connectDevice:4]-------->[服务为空]");
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        //endregion
        //region 连接远程设备
        try {
            // Only a failure while starting the connect is thrown here; a connect that fails later
            // reaches onFailed with the library's message.
            bleBusiness.connectDevice(deviceMacAddress, new ConnectCallback() {

                @Override
                public void connectSuccess() {
                    System.out.println("----->connectSuccess");
                    connectDeviceCallback.onSuccess();
                }

                @Override
                public void connectFailed(String message) {
                    System.out.println("----->connectFailed");
                    connectDeviceCallback.onFailed(message);
                }
            });
        } catch (Exception e) {
            System.out.println("[connectDevice:2]-------->");
            e.printStackTrace();
            throw new CardHelperException(ExceptionDefine.CONNECT_DEVICE_ERROR);
        }
        //endregion
    }

    /**
     * Only a null input throws. Every later failure, including a missing bleBusiness, an empty
     * order or an input that is not an ExecOrderInput, is printed and turned into an empty string.
     */
    @Override
    public String execOrder(Input input) {
        if (input == null) {
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_NULL);
        }
        try {
            ExecOrderInput execOrderInput = (ExecOrderInput) input;
            //region  获取设备
            if (bleBusiness == null) {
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
            // The reply from writeData is returned as it is.
            return bleBusiness.writeData(order, DEVICE_TYPE);
            //endregion
        } catch (Exception e) {
            System.out.println("[execOrder:2]-------->");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Throws INPUT_PARAMS_ERROR when bleBusiness is null and DISCONNECT_DEVICE_ERROR when the
     * library call fails; otherwise it returns true.
     */
    @Override
    public boolean disConnectDevice() {
        //region  获取设备
        if (bleBusiness == null) {
            throw new CardHelperException(ExceptionDefine.INPUT_PARAMS_ERROR);
        }
        //endregion
        //region 断开远程设备
        try {
            bleBusiness.disConnectDevice();
            return true;
        } catch (Exception e) {
            System.out.println("[disConnectDevice:2]-------->");
            e.printStackTrace();
            throw new CardHelperException(ExceptionDefine.DISCONNECT_DEVICE_ERROR);
        }
        //endregion
    }

}
