// Stand-in for the SIMalliance Open Mobile API Session (see SEService).
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import standin.se.TransitSim;

public class Session {
    private final TransitSim card;
    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    Session(TransitSim card) {
        this.card = card;
    }

    public byte[] getATR() {
        return TransitSim.bytes("3B9F95801FC78031E073FE211B63");
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        String fci = card.select(TransitSim.hex(aid));
        if (fci == null) throw new NoSuchElementException("applet not selectable");
        Channel c = new Channel(card, fci);
        channels.add(c);
        return c;
    }

    public boolean isClosed() {
        return closed;
    }

    public void closeChannels() {
        for (Channel c : channels) c.close();
    }

    public void close() {
        closeChannels();
        closed = true;
    }
}
