package com.android.jieyi.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 7816 card over an NFC IsoDep link.
 */
public class Iso7816 {

    /**
     * The tag's IsoDep connection. connect and close report failures in the log only, as their
     * callers go on to the APDUs, which fail on a lost card anyway.
     */
    public static class Tag {
        private final IsoDep nfcTag;

        public Tag(IsoDep tag) {
            this.nfcTag = tag;
        }

        public IsoDep getIsoDep() {
            return nfcTag;
        }

        public boolean isConnected() {
            // False when no IsoDep was given.
            return nfcTag != null && nfcTag.isConnected();
        }

        public void connect() {
            try {
                // Connects only when not already connected, so repeat calls cause no second
                // connect.
                if (!nfcTag.isConnected()) {
                    nfcTag.connect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void close() {
            try {
                nfcTag.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
