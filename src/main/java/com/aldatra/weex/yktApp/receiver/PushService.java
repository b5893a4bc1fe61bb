/*
 * JPush common service subclass that adds nothing to the base behavior.
 */
package com.aldatra.weex.yktApp.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    public PushService() {
        super();
    }
}
