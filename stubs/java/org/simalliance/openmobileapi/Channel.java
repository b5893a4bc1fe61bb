// Stand-in for the SIMalliance Open Mobile API Channel (see SEService).
package org.simalliance.openmobileapi;

import java.io.IOException;

import standin.se.TransitSim;

public class Channel {
    private final TransitSim card;
    private final String fci;
    private boolean closed;

    Channel(TransitSim card, String fci) {
        this.card = card;
        this.fci = fci;
    }

    public boolean isClosed() {
        return closed;
    }

    public byte[] getSelectResponse() {
        return bytes(fci);
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) throw new IllegalStateException("channel closed");
        return bytes(card.transmit(hex(command)));
    }

    public void close() {
        closed = true;
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
