/*
 * Drives a card through a CardHelper by sending APDU commands as hex strings and slicing the hex
 * replies into a shared CardInfo. Every command goes through sendApdu, which overwrites the public
 * sRespData field, so each parsing step reads the reply to the command sent just before it.
 * Reading and top-up flows start with restCard's application select. rechargeCardInit must come
 * before rechargeCardDo, and checkRechargeResult or checkRldWhenError confirm a top-up afterwards.
 * CardHelperException failures are printed and reported as false rather than thrown.
 */
package com.aldatra.weex.card;

import android.util.Log;

import com.aldatra.helper.card.CardHelper;
import com.aldatra.helper.card.bean.ExecOrderInput;
import com.aldatra.helper.card.bean.Input;
import com.aldatra.helper.card.callback.ConnectDeviceCallback;
import com.aldatra.helper.card.exceptions.CardHelperException;

import java.util.LinkedHashMap;

public class CardUtil {
    /**
     * Reply to the latest sendApdu call, whose last 4 hex characters are the status word; it is
     * reset to empty before each send and becomes null if the helper returns null.
     */
    public String sRespData = "";
    CardHelper helper;
    CardInfo cardInfo;

    /**
     * Starts with an empty CardInfo that the read and top-up methods fill in; the helper may be
     * null, in which case each device call reports failure.
     */
    public CardUtil(CardHelper helper) {
        this.helper = helper;
        cardInfo = new CardInfo();
    }

    /**
     * 异步打开设备
     */
    public void openDevice(Input input, ConnectDeviceCallback connectDeviceCallback) {
        // With no helper, the failure goes to the callback instead of to connectDevice.
        if (helper == null) {
            System.out.println("openDevice -----> [实例对象为空]");
            connectDeviceCallback.onFailed("[实例对象为空]");
            return;
        }
        try {
            helper.connectDevice(input, connectDeviceCallback);
        } catch (CardHelperException e) {
            System.out.println(e.toString());
            connectDeviceCallback.onFailed(e.getDesc());
        }
    }

    /**
     * 同步打开设备
     */
    public boolean openDevice(Input input) {
        if (helper == null) {
            System.out.println("openDevice -----> [实例对象为空]");
            return false;
        }
        try {
            return helper.connectDevice(input);
        } catch (CardHelperException e) {
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * 关闭设备
     */
    public boolean closeDevice() {
        if (helper == null) {
            System.out.println("openDevice -----> [实例对象为空]");
            return false;
        }
        try {
            // Success only means disConnectDevice returned without a CardHelperException, because
            // it gives no result value.
            helper.disConnectDevice();
            return true;
        } catch (CardHelperException e) {
            System.out.println(e.toString());
            return false;
        }
    }

    //RestCard 复位加载指定卡
    public boolean restCard() {
        String sApduData = "";
        String sRespCode = "";
        //复位卡-选择应用
        sApduData = "00A4040009A00000000386980701";
        sRespCode = "9000";
        // sendApdu succeeds only when the reply ends in 9000, so any other status makes the reset
        // fail.
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        return true;
    }

    /**
     * 卡片信息
     */
    public boolean readCardInfo() {
        String sApduData = "";
        String sRespCode = "";
        String sEleFileData = "";

        if (!restCard()) {
            System.out.println("RestCard Err!");
            return false;
        }
        // Only the first byte of this reply is kept as the issuer id, and the directory data read
        // below replaces it.
        sApduData = "00B0950000";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        //获取发卡行ID
        cardInfo.setCardHairpin(sRespData.substring(0, 2));
        //选择电子钱包根目录
        sApduData = "00A40000023F01";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        // The fields sit in a fixed 68-character block just before the 4-character status word,
        // and nPos is the start of that block. E.g. a 100-character reply gives nPos 28.
        int nPos = sRespData.length() - 68 - 4;
        if (nPos <= 0) {
            System.out.println("The card is back in length Err! APDU:" + sApduData);
            return false;
        }
        // Each substring(nPos, nPos += k) copies k characters and moves the cursor; starting at
        // 28, the issuer id is 28–32, the city 32–36 and the industry 36–40.
        cardInfo.setCardHairpin(sRespData.substring(nPos, nPos += 4));
        cardInfo.setCardCity(sRespData.substring(nPos, nPos += 4));
        cardInfo.setCardHyNo(sRespData.substring(nPos, nPos += 4));
        // The first nPos += 2 skips one byte, and the next two characters are the deposit; from 40
        // this reads 42–44 and leaves nPos at 44.
        sEleFileData = sRespData.substring(nPos += 2, nPos += 2);
        if ("FF".equals(sEleFileData)) {
            sEleFileData = "00";
        }
        // The two characters are parsed as a decimal number and multiplied by 100, so "05" gives
        // "500"; FF was mapped to 00 above and gives "0".
        cardInfo.setCardDeposit(String.valueOf(100 * Integer.parseInt(sEleFileData)));//卡押金

        Log.e("=======>>", nPos + "");
        cardInfo.setCardState(sRespData.substring(nPos, nPos += 2));

        cardInfo.setCardVer(sRespData.substring(nPos, nPos += 2));

        //卡号截取
        String sCardNo = sRespData.substring(nPos += 4, nPos += 8);
        long lCdNo = Long.parseLong(sRespData.substring(nPos, nPos + 8), 16);
        sCardNo = sCardNo + flushLeft('0', 8, String.valueOf(lCdNo));
        cardInfo.setCardNo(sCardNo);
        nPos += 8;

//        卡启用日期
        cardInfo.setCardSaleDate(sRespData.substring(nPos, nPos += 8));

//        卡有效期截取
        Log.e("卡有效期截取=", nPos + "");
        cardInfo.setCardExpDate(sRespData.substring(nPos, nPos += 8));

//        测试卡类型截取
        Log.e("测试卡类型", "nPos==" + nPos + "====" + sRespData.substring(nPos, nPos += 4));
        cardInfo.setCardType(sRespData.substring(nPos - 4, nPos));
//        读取卡余额
        sApduData = "805C000204";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
//        转换
        String sBuf = sRespData.substring(0, sRespData.length() - 4);
        Long balance = Long.parseLong(sBuf, 16);
        cardInfo.setCardBal(String.valueOf(balance));//卡脱机余额
        return true;
    }

    //RechargeCardInit 复位选择应用 + 校验PIN + 充值初始化，获取充值前余额、交易序号、随机数和MAC1
    //@param nRechargeAmt      充值金额
    //@param sRechargeTermNo   IC卡充值终端机编号
    public boolean rechargeCardInit(int nRechargeAmt, String sRechargeTermNo) {
        String sApduData = "";
        String sRespCode = "";
        // The terminal number must be exactly 12 characters because it is appended verbatim to the
        // init command; a null terminal number throws here.
        if (nRechargeAmt <= 0 || sRechargeTermNo.length() != 12) {
            System.out.println("Incoming parameter Err! nRechargeAmt:" + nRechargeAmt + " sRechargeTermNo:" + sRechargeTermNo);
            return false;
        }
        if (!restCard()) {
            System.out.println("RestCard Err!");
            return false;
        }
        sApduData = "00A40000023F01";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }

        // The select reply length is checked the same way as in readCardInfo, but nothing is
        // parsed from it here.
        int nPos = sRespData.length() - 68 - 4;
        if (nPos <= 0) {
            System.out.println("The card is back in length Err! APDU:" + sApduData);
            return false;
        }
        // PIN check; the PIN bytes are part of this fixed command.
        sApduData = "00200000021234";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }

        sApduData = "805000020B01";
        // The amount is sent as 8 hex digits, e.g. 1000 becomes 000003E8, followed by the terminal
        // number.
        sApduData = sApduData + flushLeft('0', (long) 8, Integer.toHexString(nRechargeAmt)) + sRechargeTermNo;
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }

        // Reply layout as sliced here: characters 0–8 are the balance, 8–12 the sequence number,
        // 16–24 the card random and 24–32 MAC1, while 12–16 are skipped. The balance and sequence
        // number are stored as decimal text.
        cardInfo.setRechargeBefBal(String.valueOf(Integer.parseInt(sRespData.substring(0, 8), 16)));
        cardInfo.setRechargeCardCnt(String.valueOf(Integer.parseInt(sRespData.substring(8, 12), 16)));
        cardInfo.setRechargeCardRand(sRespData.substring(16, 24));
        cardInfo.setRechargeMac1(sRespData.substring(24, 32));
        return true;
    }

    /**
     * 充值：IC卡充值（该函数不可单独使用，必须在rechargeCardInit函数后调用）
     * * @param sRechargeTime   交易日期时间YYYYMMDDHHMMSS
     * * @param sRechargeMac2   MAC2
     */
    public boolean rechargeCardDo(String sRechargeTime, String sRechargeMac2) {
        String sApduData = "";
        String sRespCode = "";

        // 14 time characters plus 8 MAC2 characters make the 11-byte body that the command header
        // declares (0B).
        if (sRechargeTime.length() != 14 || sRechargeMac2.length() != 8) {
            System.out.println("Incoming parameter Err! sRechargeTime:" + sRechargeTime + " sRechargeMac2:" + sRechargeMac2);
            return false;
        }
        sApduData = "805200000B";
        sApduData = sApduData + sRechargeTime + sRechargeMac2;
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }

        // The first 8 reply characters are kept as the TAC; checkRechargeResult may overwrite it
        // later.
        cardInfo.setRechargeTAC(sRespData.substring(0, 8));
        return true;
    }

    /**
     * 充值结果检测：复位选择应用 + 读取最近一条交易记录 + 充值交易时间 + 取交易认证 + 充值交易TAC
     */
    public boolean checkRechargeResult() {
        String sApduData = "";
        String sRespCode = "";
        if (!restCard()) {
            System.out.println("RestCard Err!");
            return false;
        }

        sApduData = "00A40000023F01";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode)) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        // Reads record 1; besides 9000, a 61xx status also passes, meaning more data waits on the
        // card.
        sApduData = "00B201C417";
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode) && !moreDataPending()) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        // Takes the first byte of the status word. When it is 61, a 00C0 fetch is sent with
        // characters 2–4 of the reply as its length; for a bare 61xx reply these are the xx.
        String sRespTmp = sRespData.substring(sRespData.length() - 4, sRespData.length() - 4 + 2);
        if ("61".equals(sRespTmp)) {
            sApduData = "00C00000" + sRespData.substring(2, 4);
            sRespCode = "9000";
            if (!sendApdu(sApduData, sRespCode)) {
                System.out.println("sendApdu Err! APDU:" + sApduData);
                return false;
            }
        }
        // From the record, or from the fetched data if a fetch ran: characters 32–46 are the
        // 14-character transaction time, 18–20 become P2 of the next command and 0–4 become its
        // 2-byte body.
        cardInfo.setRechargeTime(sRespData.substring(32, 46));
        sApduData = "805A00" + sRespData.substring(18, 20) + "02" + sRespData.substring(0, 4);
        sRespCode = "9000";
        if (!sendApdu(sApduData, sRespCode) && !moreDataPending()) {
            System.out.println("sendApdu Err! APDU:" + sApduData);
            return false;
        }
        sRespTmp = sRespData.substring(sRespData.length() - 4, sRespData.length() - 4 + 2);
        if ("61".equals(sRespTmp)) {
            sApduData = "00C00000" + sRespData.substring(2, 4);
            sRespCode = "9000";
            if (!sendApdu(sApduData, sRespCode)) {
                System.out.println("sendApdu Err! APDU:" + sApduData);
                return false;
            }
        }

        // The TAC comes from characters 8–16 of this reply and replaces the one from
        // rechargeCardDo.
        cardInfo.setRechargeTAC(sRespData.substring(8, 16));
        return true;
    }


    /**
     * DoReadCardRecord 读取交易记录
     * Incoming parameter： *map key:第几次 values:交易记录
     */
    public boolean readCardRecords() {
        String sApduData = "";
        String sRespCode = "";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A failed read is skipped rather than ending the loop, so the map can have gaps, e.g.
        // keys 1, 2 and 4.
        for (int i = 1; i <= 10; i++) { //循环读取10条记录
            // The record number becomes two lowercase hex digits, e.g. 10 becomes 0a.
            sApduData = "00B2" + flushLeft('0', 2, Integer.toHexString(i)) + "C417";
            sRespCode = "9000";
            if (!sendApdu(sApduData, sRespCode)) {
                System.out.println("sendApdu Err! APDU:" + sApduData);
                continue;
            }
            map.put(String.valueOf(i), sRespData);
        }
        // If no record was read, the stored map is left as it was, yet the method still returns
        // true.
        if (map.size() > 0)//有数据
            cardInfo.setRecordsMap(map);
        return true;
    }

    /**
     * 检查指定充值时间有没有成功
     * 充值交易响应超时后检测IC卡充值结果 + 复位选择应用 + 充值交易日期
     *
     * @param creTime
     * @return true:充值成功   false 充值失败
     */
    public boolean checkRldWhenError(String creTime) {
        int n = 0;
        // Stops at the first successful check; n counts failures, so n reaching 3 means all three
        // attempts failed.
        while (true) { //最多尝试三次防止响应失败
            if (n >= 3 || checkRechargeResult())//读取rl数据
                break;
            n++;
        }
        if (n >= 3)
            return false;
        // Success also needs the time read from the record to equal creTime exactly.
        if (!creTime.equals(cardInfo.getRechargeTime()))
            return false;
        return true;
    }

    /**
     * Returns the raw reply whatever its status; respCode must still be 4 characters, or nothing
     * is sent and "" comes back.
     */
    public String readApdu(String apduData, String respCode) {
        sendApdu(apduData, respCode);
        return sRespData;//返回应答数据
    }

    // The last response ends with 61xx: the card holds more data for a fetch (00C0).
    private boolean moreDataPending() {
        return sRespData != null && sRespData.length() >= 4
                && "61".equals(sRespData.substring(sRespData.length() - 4, sRespData.length() - 2));
    }

    public boolean sendApdu(String apduData, String respCode) {
        // Cleared first, so a rejected call leaves no stale reply for callers that read sRespData.
        sRespData = "";
        if (apduData.length() <= 0 || respCode.length() != 4) {
            System.out.println("Incoming parameter Err!");
            return false;
        }
        if (helper == null) {
            System.out.println("sendApdu -----> [实例对象为空]");
            return false;
        }

        try {
            ExecOrderInput execOrderInput = new ExecOrderInput();
            execOrderInput.setOrder(apduData);
            sRespData = helper.execOrder(execOrderInput);
            System.out.println("sendApdu->sApduData------> [" + apduData + "]");
            System.out.println("sendApdu->sRespData------> [" + sRespData + "]");
            if (sRespData == null || sRespData.length() <= 0)
                return false;
            // The match is a suffix test on the whole reply and is case sensitive, so a 61xx
            // continuation counts as failure here; callers check moreDataPending themselves.
            if (!sRespData.endsWith(respCode)) return false;
            return true;
        } catch (CardHelperException e) {
            System.out.println(e.toString());
            return false;
        }
    }

    //填充字符串固定长度,不足时填补规定字符，例如：sFillData=“0”(字符填充) nLen=3 sSrcStr="1" -> "001"
    public String flushLeft(char sFillData, long nLen, String sSrcStr) {
        String sDecStr = "";
        // A string longer than nLen comes back unchanged and is never cut, and an equal-length
        // string gets no padding.
        if (sSrcStr.length() > nLen) {
            return sSrcStr;
        } else {
            for (int i = 0; i < nLen - sSrcStr.length(); i++) {
                sDecStr = sDecStr + sFillData;
            }
        }
        return sDecStr + sSrcStr;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Later read and top-up steps write into whatever object is set here; a null makes them throw.
     */
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }
}
