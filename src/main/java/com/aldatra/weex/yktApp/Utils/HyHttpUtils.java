/*
 * Holds the card-service host URLs, the endpoint paths and one JSON post helper. Each path starts
 * with a slash and has no host, so a full URL is baseUrl or qcodebaseUrl followed by a path.
 * hypost goes through HttpUtils.postJson, so it shares that class's client, timeouts and
 * main-thread Result callbacks.
 */
package com.aldatra.weex.yktApp.Utils;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 卡服务平台接口（卡片业务、优惠券、失物招领、乘车码、人脸核验）
 */
public class HyHttpUtils {
    /**
     * The same object as HttpUtils.gson, so both classes serialise maps the same way.
     */
    public static Gson gson = HttpUtils.gson;

    /**
     * baseUrl is reached as HyHttpUtils.base.baseUrl. It is a public static field that is not
     * final, so it can be reassigned while the app runs.
     */
    public static class base {
        public static String baseUrl = "http://api.card-service.example:52001";
    }

    /**
     * A separate host from base.baseUrl.
     */
    public static String qcodebaseUrl = "http://app.transitcard.example:52001";

    /**
     * Every path here ends in a /V1 segment.
     */
    public static String getCardApply = "/card/info/getCardApply/V1";
    public static String cardApply = "/card/info/cardApply/V1";
    public static String apduApply = "/card/info/apduApply/V1";
    public static String accinfQuery = "/card/info/accinfQuery/V1";
    public static String createOrder = "/card/order/createOrder/V1";
    public static String orderAction = "/card/order/orderAction/V1";
    public static String getOrderStatus = "/card/order/getOrderStatus/V1";
    public static String collect = "/coupon/info/collect/V1";
    public static String queryCoupons = "/coupon/info/queryCoupons/V1";
    public static String queryMyCoupons = "/coupon/info/queryMyCoupons/V1";
    public static String getLosts = "/lost/info/getLosts/V1";
    public static String faceapply = "/face/info/faceApply/V1";
    public static String facequery = "/face/info/faceQuery/V1";
    public static String qrcodequery = "/qrcode/info/qrcodeQuery/V1";
    public static String qrcodeapply = "/qrcode/info/qrcodeApply/V1";
    public static String qrcodeopen = "/qrcode/info/qrcodeOpen/V1";
    public static String qcodeCheck = "/qrcode/info/qcodeCheck/V1";
    public static String queryCheckServices = "/qrcode/info/queryCheckServices/V1";

    /** 以JSON提交参数，结果在主线程回调 */
    public static void hypost(String url, Map<String, ?> params, HttpUtils.Result result) {
        // The Map<String, ?> parameter accepts maps with typed values, e.g. Map<String, String>,
        // with no copying into Map<String, Object>.
        HttpUtils.postJson(url, params, result);
    }
}
