// Stand-in for the BGA QR code scanner's code kinds (not served): CUSTOM decodes with the hints given.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL, ONLY_QR_CODE, CUSTOM
}
