/*
 * Collects scanner settings through a builder whose build returns the one options object it has
 * been filling, which ScannerView reads directly.
 */
package com.mylhyl.zxing.scanner;

// Stand-in for the mylhyl zxing scanner (not served): the options that ScannerView reads.

public class ScannerOptions {
    public enum LaserStyle {
        COLOR_LINE, RES_LINE, RES_GRID
    }

    String scanMode;
    String tipText;
    int tipTextColor;
    LaserStyle laserStyle = LaserStyle.COLOR_LINE;
    int laserResId;
    int frameCornerColor;
    int frameTopMargin;

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        /** A zxing BarcodeFormat name ("QR_CODE"), or null for every format. */
        public Builder setScanMode(String scanMode) {
            options.scanMode = scanMode;
            return this;
        }

        public Builder setTipText(String tipText) {
            options.tipText = tipText;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style, int resId) {
            options.laserStyle = style;
            options.laserResId = resId;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setFrameTopMargin(int margin) {
            options.frameTopMargin = margin;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
