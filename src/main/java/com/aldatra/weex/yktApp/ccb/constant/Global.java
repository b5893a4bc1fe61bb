/*
 * Shared string constants: the UTF-8 charset name, branch, POS and merchant identifiers, a picture
 * resource folder, the "&", "?" and "=" delimiters, and app registration keys; being static final
 * literals they are inlined, so callers must be recompiled after a change.
 */
package com.aldatra.weex.yktApp.ccb.constant;

public class Global {
    public static final String DEFAULT_ENCORD = "UTF-8";
    public static final String BRANCHID = "360000000";
    public static final String RESOURCE_DIRECTORY = "CCB/PIC";
    public static final String YU = "&";
    public static final String WEN = "?";
    public static final String ONE_EQUAL = "=";
    public static final String POSID = "100000027";
    public static final String MERCHANTID = "DSB000000000027";

    /**
     * 注册的app信息，MerchantID、POSID 是建行给用详细使用
     */
    public static final String appId = "YOUR_APP_ID";
    public static final String appkey = "YOUR_APP_KEY";
    public static final String GALREBEX_APPID = "YOUR_GALREBEX_APPID";
}
