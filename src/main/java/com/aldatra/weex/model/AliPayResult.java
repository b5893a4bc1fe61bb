/*
 * Copies the three entries of a payment result map into string fields, reading each by its key.
 * Only result has a getter, and toString prints all three.
 */
package com.aldatra.weex.model;

import java.util.Map;

/**
 * The map that Alipay's PayTask.payV2 returns: resultStatus, result (the signed JSON) and memo.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
