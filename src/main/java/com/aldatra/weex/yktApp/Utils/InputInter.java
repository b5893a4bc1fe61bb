/*
 * Declares one method, Method, which implementors answer with a String.
 */
package com.aldatra.weex.yktApp.Utils;

public interface InputInter {

    String Method();


}
