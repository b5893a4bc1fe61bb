package com.aldatra.weex.yktApp.bean;

/**
 * A coupon of the user (status 0 unused, 2 expired, 3 used); the amount is in fen and the order
 * number is the recharge order it pays for.
 */
public class CouponBean {
    public String coupon_name;
    public String coupon_valid_beg_time;
    public String coupon_valid_end_time;
    /**
     * Deduction in fen: "500" takes 5.00 yuan off the order.
     */
    public String coupon_deduct_amt;
    public String coupon_status;
    public String coupon_cardno;
    public String coupon_orderno;
}
