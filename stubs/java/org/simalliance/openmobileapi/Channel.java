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
        return TransitSim.bytes(fci);
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) throw new IllegalStateException("channel closed");
        return TransitSim.bytes(card.transmit(TransitSim.hex(command)));
    }

    public void close() {
        closed = true;
    }
}
