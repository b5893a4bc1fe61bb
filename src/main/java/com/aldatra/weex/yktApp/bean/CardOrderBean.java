package com.aldatra.weex.yktApp.bean;

/**
 * A recharge order of a card: card number, order number, state ("00" unfinished), amount in fen,
 * date and time, terminal id and pay type.
 */
public class CardOrderBean {
    public String acqpan;
    public String acqpantype;
    public String acqpantypedesc;
    public String acqtermid;
    public String orderid;
    /**
     * Amount in fen, kept as a string: "1000" is 10.00 yuan.
     */
    public String txnamt;
    public String orderdate;
    public String ordertime;
    public String paypantype;
    public String paypantypedesc;
    public String devicetypedesc;
}
