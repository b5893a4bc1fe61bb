package com.aldatra.weex.yktApp.bean;

/**
 * A card's answer to one server-sent APDU: the command's index and the response (data + status
 * word, hex), sent back in apdulist.
 */
public class ApduBean {
    /**
     * Index of the server's command that this reply answers, so the replies in apdulist can be
     * matched to the commands.
     */
    private String index;
    private String resp;

    public ApduBean(String index, String resp) {
        this.index = index;
        this.resp = resp;
    }

    public String getIndex() {
        return index;
    }

    public String getResp() {
        return resp;
    }
}
