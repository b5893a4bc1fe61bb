package com.aldatra.weex.yktApp.Utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机 IPv4 地址
 */
public class IpGetUtil {
    public static String getIPAddress(Context context) {
        try {
            // Any exception, including a SocketException or a null enumeration, is logged by the
            // catch, and the method returns 127.0.0.1.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped even when no IPv4 address exists; in that case
                    // the loopback fallback is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("IpGetUtil", e.toString());
        }
        return "127.0.0.1";
    }
}
