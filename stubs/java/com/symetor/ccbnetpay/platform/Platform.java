// Stand-in for the CCB pay SDK's pay styles (see CcbPayPlatform).
package com.symetor.ccbnetpay.platform;

public class Platform {
    public enum PayStyle {
        APP_OR_H5_PAY
    }
}
