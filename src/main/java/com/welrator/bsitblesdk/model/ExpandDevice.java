package com.welrator.bsitblesdk.model;

import android.bluetooth.BluetoothDevice;

import com.welrator.bsitblesdk.utils.ByteUtil;

/**
 * A scanned reader: the device, its signal and the MAC that it broadcasts in its advertisement
 * (the last six bytes of the manufacturer-specific data, the one printed in the reader's QR code).
 */
public class ExpandDevice {
    private static final int AD_MANUFACTURER_SPECIFIC = 0xFF;

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public ExpandDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * @return the broadcast MAC as 12 upper-case hex digits, or "" when the advertisement has none
     */
    public String getBroadcastMac() {
        if (scanRecord == null) {
            return "";
        }
        int i = 0;
        while (i < scanRecord.length) {
            // Each AD structure is a length byte, then type and data; the length counts type plus
            // data.
            int len = scanRecord[i] & 0xFF;
            // Stops at a zero length (padding) or at a structure running past the end of the
            // record.
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            // Needs at least 6 data bytes, because the MAC is the last six.
            if (type == AD_MANUFACTURER_SPECIFIC && len - 1 >= 6) {
                // One past the last data byte: at i=3 and len=9 it is 13, so the MAC is bytes
                // 7..12.
                int end = i + 1 + len;
                byte[] mac = new byte[6];
                System.arraycopy(scanRecord, end - 6, mac, 0, 6);
                return ByteUtil.byte2HexStr(mac);
            }
            // Next structure: one length byte plus len bytes.
            i += len + 1;
        }
        return "";
    }

    public String getMacAddress() {
        return device.getAddress();
    }
}
