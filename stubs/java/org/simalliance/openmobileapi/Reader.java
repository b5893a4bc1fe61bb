// Stand-in for the SIMalliance Open Mobile API Reader (see SEService).
package org.simalliance.openmobileapi;

import java.io.IOException;

import standin.se.SimSlot;

public class Reader {
    private final String name;

    Reader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSecureElementPresent() {
        return SimSlot.card() != null;
    }

    public Session openSession() throws IOException {
        if (SimSlot.card() == null) throw new IOException("no secure element");
        return new Session(SimSlot.card());
    }
}
