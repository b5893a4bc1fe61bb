/*
 * Wraps a bound BleService in a process-wide singleton and turns caller requests into framed hex
 * packets for a card reader. getInstance starts binding the service. mService is filled in later
 * by the connection callback, and until then every public method except getInstance and isConnect
 * throws. Commands are framed as "42" + pcdType + an opcode and payload, converted with
 * ByteUtil.hexStr, and written either with a WriteDataCallback or synchronously so the reply is
 * returned. Card operations chain writes inside success callbacks and share the cardInfo field, so
 * getCardInfo must run before initTopUp or topUp, since both reject a null cardInfo.
 */
package com.welrator.bsitblesdk;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welrator.bsitblesdk.constant.Constant;
import com.welrator.bsitblesdk.model.CardInfo;
import com.welrator.bsitblesdk.utils.ByteUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BleBusiness {
    /**
     * Static so the private constructor can read it; getInstance stores the most recent context
     * here before building an instance.
     */
    private static Context mContext;

    private static BleBusiness mBleBusiness;

    private BleService mService;

    /**
     * Created by getCardInfo and updated by initTopUp and topUp; stays null until getCardInfo
     * runs.
     */
    private CardInfo cardInfo;

    private Object mBackLock;

    /**
     * Binds only when a context was stored. BIND_AUTO_CREATE creates the service if needed, but
     * mService is set later in onServiceConnected, not here.
     */
    private BleBusiness() {
        if (mContext != null) {
            Intent intentService = new Intent(mContext, BleService.class);
            mContext.bindService(intentService, conn, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so the null checks fail fast and the next getInstance call
            // builds and binds a fresh instance.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((BleService.LocalBinder) service).getService();
        }
    };

    /**
     * Keeps the existing instance only while its service is bound. If there is no instance, or
     * mService is still null, it stores the given context and replaces the instance, which starts
     * a new binding. So repeated calls made before binding completes each start a binding of their
     * own.
     */
    public synchronized static BleBusiness getInstance(Context context) {
        if (mBleBusiness == null || mBleBusiness.mService == null) {
            mContext = context;
            mBleBusiness = new BleBusiness();
        }
        return mBleBusiness;
    }

    /**
     * 获取蓝牙服务是否开启
     *
     * @return 出错时返回 -1
     */
    public int getBluetoothState() throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        // Exceptions from the service are printed and turned into -1, while the unbound case
        // throws instead.
        try {
            return mService.checkBlueToothEnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 扫描设备
     *
     * @param cb 回调接口
     */
    public boolean startScanBle(BluetoothAdapter.LeScanCallback cb) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        try {
            return mService.scan(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 停止扫描设备
     *
     * @param cb 回调接口 , 使用同一个接口
     */
    public void stopScanBle(BluetoothAdapter.LeScanCallback cb) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        try {
            mService.stopScan(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接设备
     *
     * @param connectCallback 连接回调
     */
    public void connectDevice(String mac, ConnectCallback connectCallback) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        try {
            // Unlike the other wrappers, this one prints a service failure and then rethrows it to
            // the caller.
            mService.connectDeveice(mac, connectCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 断开蓝牙链接，
     */
    public boolean disConnectDevice() throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        try {
            return mService.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取连接状态
     *
     * @return 出错时返回 -1
     */
    public int getConnectState() throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        try {
            return mService.getConnectState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 发送数据
     *
     * @param command 发送的命令
     */
    public void writeData(String command, String pcdtype, WriteDataCallback callback) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        // The length is counted in hex characters; an odd count can't form whole bytes, so it is
        // rejected.
        int len = command.length();
        if (len % 2 != 0) {
            throw new Exception("指令长度有误");
        }
        // Byte count in hex, formatted to width 2: a 40-character command is 20 bytes, giving
        // "14".
        String len1 = Integer.toHexString(len / 2);
        String lenTemp = ByteUtil.appendLengthForMessage(len1, 2);

        // Commands over 30 hex characters are split. The first packet carries packet number 01,
        // the total length and the first 30 characters, and sendDate sends the rest from packet
        // number 2 on. For a 70-character command, packet 1 holds 30 characters, packet 2 the next
        // 32 and packet 3 the last 8.
        if (len > 30) {

            String packageNumFirst = ByteUtil.appendLengthForMessage(Integer.toHexString(1), 2);

            String firstMsg = command.substring(0, 30);
            String lastMsg = command.substring(30);

            String sendData = "42" + pcdtype + "B8" + packageNumFirst + lenTemp + firstMsg;
            String hexStrFirst = ByteUtil.hexStr(sendData);
            mService.writeData(hexStrFirst, callback);
            // The remaining packets go out on timers, so this method returns before they are
            // written; their errors reach callback.receiveFailed.
            sendDate(pcdtype, lastMsg, 2, callback);
        } else {
            // A short command fits one packet, with the packet number fixed at 01.
            String sendData = "42" + pcdtype + "B801" + lenTemp + command;
            String hexStr = ByteUtil.hexStr(sendData);

            mService.writeData(hexStr, callback);
        }

    }

    /**
     * Synchronous twin of the method above with the same framing. Earlier packets use writeData
     * without a return value, so only the last packet's reply is returned.
     */
    public String writeData(String command, String pcdtype) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }

        int len = command.length();
        if (len % 2 != 0) {
            throw new Exception("指令长度有误");
        }
        String len1 = Integer.toHexString(len / 2);
        String lenTempaa = ByteUtil.appendLengthForMessage(len1, 2);
        if (len > 30) {
            String packageNumFirst = ByteUtil.appendLengthForMessage(Integer.toHexString(1), 2);

            String firstMsg = command.substring(0, 30);
            String lastMsg = command.substring(30);

            String sendData = "42" + pcdtype + "B8" + packageNumFirst + lenTempaa + firstMsg;
            String hexStrFirst = ByteUtil.hexStr(sendData);
            mService.writeData(hexStrFirst);
            return sendDate(pcdtype, lastMsg, 2);
        } else {
            String sendData = "42" + pcdtype + "B801" + lenTempaa + command;
            String hexStr = ByteUtil.hexStr(sendData);

            return mService.writeDataIncludeReturn(hexStr);
        }
    }

    /**
     * Sends the tail of a split command one packet at a time, 100 ms after each call, with up to
     * 32 hex characters per packet and no length field. Each timer cancels itself when it fires,
     * and the next packet is scheduled on a new timer with index + 1, so packets leave in order. A
     * thrown write ends the chain and reports BLE_RECIVE_CODE_COMMERRER through the callback.
     */
    private void sendDate(String pcdType, String dataStr, int index, WriteDataCallback writeDataCallback) {

        String packageNumlast = ByteUtil.appendLengthForMessage(Integer.toHexString(index), 2);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                try {
                    if (dataStr.length() > 32) {
                        String data = dataStr.substring(0, 32);
                        mService.writeData(ByteUtil.hexStr("42" + pcdType + "B8" + packageNumlast + data), writeDataCallback);
                        sendDate(pcdType, dataStr.substring(32), index + 1, writeDataCallback);
                    } else {

                        String sendData = "42" + pcdType + "B8" + packageNumlast + dataStr;
                        String hexStr = ByteUtil.hexStr(sendData);
                        mService.writeData(hexStr, writeDataCallback);

                    }
                } catch (Exception e) {
                    writeDataCallback.receiveFailed(Constant.BLE_RECIVE_CODE_COMMERRER, e.getMessage());
                }


            }
        }, 100);
    }

    /**
     * Blocking version: sleeps 5 ms before the first packet and after each full 32-character
     * packet, then sends the remainder as the final packet and returns its reply. For 40 remaining
     * characters with index 2, packet 02 carries 32 characters, index becomes 3, and packet 03
     * carries the last 8.
     */
    private String sendDate(String pcdType, String dataStr, int index) throws Exception {
        Thread.sleep(5);
        while (dataStr.length() > 32) {
            try {
                String data = dataStr.substring(0, 32);
                String packageNumber = ByteUtil.appendLengthForMessage(Integer.toHexString(index), 2);
                // 包序号在发送前递增，发送失败时也不复用
                index += 1;

                mService.writeData(ByteUtil.hexStr("42" + pcdType + "B8" + packageNumber + data));
                dataStr = dataStr.substring(32);

                Thread.sleep(5);

            } catch (Exception e) {
                e.printStackTrace();
                // A write failure ends the loop and propagates to the caller, so no final packet
                // is sent.
                throw e;
            }

        }
        String packageNumberActual = ByteUtil.appendLengthForMessage(Integer.toHexString(index), 2);
        String sendData = "42" + pcdType + "B8" + packageNumberActual + dataStr;
        String hexStr = ByteUtil.hexStr(sendData);

        return mService.writeDataIncludeReturn(hexStr);
    }


    /**
     * 判断是否连接
     */
    public boolean isConnect() {
        // Returns false instead of throwing while unbound, so callers can check this before
        // binding completes.
        if (mService == null) {
            Log.e("000000", "mService is null");
            return false;
        }
        try {
            Log.e("000000", "mService not is null");
            return mService.isConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param cardTyle 卡片类型
     * @param callback 回调接口
     */
    public void findCard(int cardTyle, String pcdType, WriteDataCallback callback) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        // The card type is appended in decimal after "B60", so a type from 0 to 9 gives a single
        // byte; for example, 1 gives "B601".
        String sendData = "42" + pcdType + "B60" + cardTyle;
        String hexStr = ByteUtil.hexStr(sendData);
        mService.writeData(hexStr, callback);
    }

    /**
     * @param cardTyle 卡片类型
     */
    public String findCard(int cardTyle, String pcdType) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        String sendData = "42" + pcdType + "B60" + cardTyle;
        String hexStr = ByteUtil.hexStr(sendData);
        return mService.writeDataIncludeReturn(hexStr);
    }

    /**
     * @param pcdType   设备类型
     * @param money     金额
     * @param reCallBck 回调接口
     */
    public void sendBACmd(String pcdType, int money, WriteDataCallback reCallBck) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        if (money < 0) {
            throw new Exception("金额有误");
        }
        // The amount is written in hex at width 8 (four bytes); for example, 100 gives "64",
        // widened to eight characters.
        String sendData = "42" + pcdType + "BA" + ByteUtil.appendLengthForMessage(Integer.toHexString(money), 8);
        String hexStr = ByteUtil.hexStr(sendData);
        mService.writeData(hexStr, reCallBck);
    }

    /**
     * @param pcdType   设备类型
     * @param money     金额
     */
    public String sendBACmd(String pcdType, int money) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        if (money < 0) {
            throw new Exception("金额有误");
        }
        String sendData = "42" + pcdType + "BA" + ByteUtil.appendLengthForMessage(Integer.toHexString(money), 8);
        String hexStr = ByteUtil.hexStr(sendData);
        return mService.writeDataIncludeReturn(hexStr);
    }


    /**
     * 初始化获取卡信息
     */
    public void getCardInfo(String pcdType, OptionCallBack optionCallBack) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        // Reset before the chain starts, so fields from an earlier card are not mixed into this
        // read.
        cardInfo = new CardInfo();
        String action = "00A4040009A00000000386980701";
        // Three writes run in sequence, each started from the previous one's success callback. A
        // failure reply at any step goes to optionCallBack.failed. An exception thrown while
        // starting a nested write is only printed, and the caller is not notified.
        writeData(action, pcdType, new WriteDataCallback() {
            @Override
            public void receiveSuccess(String message) {
                try {
                    writeData("00B0950000", pcdType, new WriteDataCallback() {
                        @Override
                        public void receiveSuccess(String message) {
                            // 初始化解析数据
                            cardInfo.setIssuerCode(message.substring(0, 4));
                            // Offsets count hex characters of the reply, two per byte, so 24 to 40
                            // is bytes 12 to 19; characters 12 to 14 are not read.
                            cardInfo.setCityCode(message.substring(4, 8));
                            cardInfo.setIndustryCode(message.substring(8, 12));
                            cardInfo.setDeposit(message.substring(14, 16));
                            cardInfo.setCardIdentifier(message.substring(16, 18));
                            cardInfo.setCardVersion(message.substring(18, 20));
                            cardInfo.setInterconnectionIdentifier(message.substring(20, 24));
                            cardInfo.setCardNo(message.substring(24, 40));
                            cardInfo.setStartdate(message.substring(40, 48));
                            cardInfo.setAvoidDate(message.substring(48, 56));
                            cardInfo.setmCardType(message.substring(56, 58));
                            cardInfo.setsCardType(message.substring(58, 60));

                            // 获取余额
                            try {
                                writeData("805c000204", pcdType, new WriteDataCallback() {
                                    @Override
                                    public void receiveSuccess(String message) {
                                        // The balance comes from the first 8 hex characters,
                                        // parsed by ByteUtil.pasLong and stored as a decimal
                                        // string. Success is reported only here, after all three
                                        // steps.
                                        cardInfo.setCardBlance(ByteUtil.pasLong(message.substring(0, 8)) + "");
                                        optionCallBack.success(cardInfo);
                                    }

                                    @Override
                                    public void receiveFailed(int code, String message) {
                                        optionCallBack.failed(message);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void receiveFailed(int code, String message) {
                            optionCallBack.failed(message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void receiveFailed(int code, String message) {
                optionCallBack.failed(message);
            }
        });

    }

    /**
     * 卡充值初始化
     */
    public void initTopUp(String pcdType, int money, String posId, OptionCallBack optionCallBack) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        if (money <= 0) {
            throw new Exception("金额有误");
        }

        // posId goes into the command unchanged, so it must be exactly 12 characters (six bytes).
        if (posId.length() != 12) {
            throw new Exception("posid有误");
        }

        // Requires an earlier getCardInfo, the only place cardInfo is created.
        if (cardInfo == null) {
            throw new Exception("卡所属部门未知");
        }
        // 初始化充值
        writeData("00200000021234", pcdType, new WriteDataCallback() {
            @Override
            public void receiveSuccess(String message) {
                try {
                    // Starts only after the first write succeeds; the amount is widened to 8 hex
                    // characters, as in sendBACmd.
                    writeData("805000020B01" + ByteUtil.appendLengthForMessage(Integer.toHexString(money), 8) + posId + "10", pcdType, new WriteDataCallback() {
                        @Override
                        public void receiveSuccess(String message) {
                            // Reply fields are read by hex-character offset, and this balance
                            // replaces the one stored by getCardInfo.
                            cardInfo.setCardBlance(ByteUtil.pasLong(message.substring(0, 8)) + "");
                            cardInfo.setCardTranSeq(message.substring(8, 12));
                            cardInfo.setMacVersion(message.substring(12, 14));
                            cardInfo.setAlglnd(message.substring(14, 16));
                            cardInfo.setRandomNum(message.substring(16, 24));
                            cardInfo.setMac1(message.substring(24, 32));
                            optionCallBack.success(cardInfo);
                        }

                        @Override
                        public void receiveFailed(int code, String message) {
                            optionCallBack.failed(message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void receiveFailed(int code, String message) {
                optionCallBack.failed(message);
            }
        });
    }


    /**
     * 充值完成
     *
     * @param pcdType   设备类型
     * @param optionCallBack 回调
     */
    public void topUp(String pcdType, String mac2, String tac, OptionCallBack optionCallBack) throws Exception {
        if (mService == null) {
            throw new Exception("蓝牙服务绑定出错");
        }
        // cardInfo must already exist, because the reply's value is stored into it.
        if (cardInfo == null) {
            throw new Exception("圈存失败");
        }
        writeData("805200000B" + mac2 + tac, pcdType, new WriteDataCallback() {
            @Override
            public void receiveSuccess(String message) {
                // The first 8 hex characters of the reply become cardInfo's tac before the shared
                // cardInfo is passed to optionCallBack.
                cardInfo.setTac(message.substring(0, 8));
                optionCallBack.success(cardInfo);
            }

            @Override
            public void receiveFailed(int code, String message) {
                optionCallBack.failed(message);

            }
        });
    }
}
