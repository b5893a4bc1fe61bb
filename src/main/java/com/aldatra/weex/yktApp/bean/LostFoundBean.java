package com.aldatra.weex.yktApp.bean;

import java.util.List;

/**
 * A lost-and-found item (loststatus "00" unclaimed); the pick time is yyyyMMddHHmmss and the
 * photos are the urls in losturllist.
 */
public class LostFoundBean {
    public String loststatus;
    public String lostname;
    public String lostpicktime;
    public String lostpickplace;
    public String lostdesc;
    /**
     * Each entry wraps one photo url in losturl.
     */
    public List<LostUrl> losturllist;

    public static class LostUrl {
        public String losturl;
    }
}
