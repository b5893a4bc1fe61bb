// Stand-in for the platform Open Mobile API service (com.android.se, API 28+) that
// android.se.omapi.SEService binds to: one reader "SIM1" holding the card in SimSlot.
package standin.se;

import android.os.ServiceSpecificException;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.ISecureElementListener;
import android.se.omapi.ISecureElementReader;
import android.se.omapi.ISecureElementService;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.SEService;

import java.util.ArrayList;
import java.util.List;

public class SecureElementServiceStandIn extends ISecureElementService.Stub {

    @Override
    public String[] getReaders() {
        return new String[]{SimSlot.READER};
    }

    @Override
    public ISecureElementReader getReader(String name) {
        return new ReaderStandIn();
    }

    @Override
    public boolean[] isNfcEventAllowed(String reader, byte[] aid, String[] packageNames, int userId) {
        return new boolean[packageNames.length];
    }

    @Override
    public int getInterfaceVersion() {
        return 1;
    }

    @Override
    public String getInterfaceHash() {
        return "stand-in";
    }

    static class ReaderStandIn extends ISecureElementReader.Stub {
        private final List<SessionStandIn> sessions = new ArrayList<>();

        @Override
        public boolean isSecureElementPresent() {
            return SimSlot.card() != null;
        }

        @Override
        public ISecureElementSession openSession() {
            if (SimSlot.card() == null) {
                throw new ServiceSpecificException(SEService.IO_ERROR, "no secure element");
            }
            SessionStandIn s = new SessionStandIn(SimSlot.card());
            sessions.add(s);
            return s;
        }

        @Override
        public void closeSessions() {
            for (SessionStandIn s : sessions) s.close();
        }

        @Override
        public boolean reset() {
            return false;
        }

        @Override
        public int getInterfaceVersion() {
            return 1;
        }

        @Override
        public String getInterfaceHash() {
            return "stand-in";
        }
    }

    static class SessionStandIn extends ISecureElementSession.Stub {
        private final TransitSim card;
        private final List<ChannelStandIn> channels = new ArrayList<>();
        private boolean closed;

        SessionStandIn(TransitSim card) {
            this.card = card;
        }

        @Override
        public byte[] getAtr() {
            return Hex.bytes("3B9F95801FC78031E073FE211B63");
        }

        @Override
        public void close() {
            closeChannels();
            closed = true;
        }

        @Override
        public void closeChannels() {
            for (ChannelStandIn c : channels) c.close();
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public ISecureElementChannel openBasicChannel(byte[] aid, byte p2, ISecureElementListener l) {
            return openLogicalChannel(aid, p2, l);
        }

        @Override
        public ISecureElementChannel openLogicalChannel(byte[] aid, byte p2, ISecureElementListener l) {
            String fci = card.select(Hex.string(aid));
            if (fci == null) {
                throw new ServiceSpecificException(SEService.NO_SUCH_ELEMENT_ERROR, "applet not selectable");
            }
            ChannelStandIn c = new ChannelStandIn(card, fci);
            channels.add(c);
            return c;
        }

        @Override
        public int getInterfaceVersion() {
            return 1;
        }

        @Override
        public String getInterfaceHash() {
            return "stand-in";
        }
    }

    static class ChannelStandIn extends ISecureElementChannel.Stub {
        private final TransitSim card;
        private final String fci;
        private boolean closed;

        ChannelStandIn(TransitSim card, String fci) {
            this.card = card;
            this.fci = fci;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public boolean isBasicChannel() {
            return false;
        }

        @Override
        public byte[] getSelectResponse() {
            return Hex.bytes(fci);
        }

        @Override
        public byte[] transmit(byte[] command) {
            if (closed) throw new IllegalStateException("channel closed");
            return Hex.bytes(card.transmit(Hex.string(command)));
        }

        @Override
        public boolean selectNext() {
            return false;
        }

        @Override
        public int getInterfaceVersion() {
            return 1;
        }

        @Override
        public String getInterfaceHash() {
            return "stand-in";
        }
    }
}
