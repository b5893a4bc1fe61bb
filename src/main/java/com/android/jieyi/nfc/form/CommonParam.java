/*
 * Groups public string constants for terminal and merchant identifiers, two HTTP service
 * endpoints, an application id and a default MAC text; being compile-time constants, they are
 * inlined into callers.
 */
package com.android.jieyi.nfc.form;

public class CommonParam {

    public static final String TERM_ID = "11011111111";
    public static final String MCHNT_ID = "2014091000001";
    public static final String jyHttpFrontUrl = "http://192.168.1.40:20000/service";
    public static final String xianKongquanFrontUrl = "http://192.168.1.50:40000/service";
    public static final String APP_ID = "YOUR_APP_ID";
	public static final String DEFAULT_PHONEMAC = "00:00:00:00:00:00";

}
