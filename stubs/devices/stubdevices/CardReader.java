package stubdevices;

// Stand-in for the Bluetooth card reader (a device): advertises its broadcast MAC, takes the
// framed commands ("42" type "B8" packet [length] data), passes each APDU to the card on it.

import com.welrator.bsitblesdk.BleService;

import java.io.IOException;
import java.util.Locale;

public class CardReader implements BleService.Reader {
    private final String address;
    private final String broadcastMac;
    private final boolean answers;
    private TransitCard card;
    private StringBuilder command;
    private int expected;

    /** broadcastMac: the 12 hex digits in the reader's QR code. */
    public CardReader(String address, String broadcastMac, boolean answers) {
        this.address = address;
        this.broadcastMac = broadcastMac.toUpperCase(Locale.ROOT);
        this.answers = answers;
    }

    public void put(TransitCard card) {
        this.card = card;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public byte[] getScanRecord() {
        // flags, then manufacturer-specific data: company id 0x0000 and the broadcast MAC
        return TransitCard.hex("020106" + "09FF0000" + broadcastMac + "00");
    }

    @Override
    public boolean answers() {
        return answers;
    }

    @Override
    public synchronized String transmit(String frame) throws IOException {
        if (!frame.startsWith("42") || frame.length() < 8) throw new IOException("bad frame");
        String op = frame.substring(4, 6);
        if (!op.equals("B8")) return "6D00";
        int packet = Integer.parseInt(frame.substring(6, 8), 16);
        if (packet == 1) {
            expected = Integer.parseInt(frame.substring(8, 10), 16) * 2;
            command = new StringBuilder(frame.substring(10));
        } else if (command != null) {
            command.append(frame.substring(8));
        } else {
            throw new IOException("packet out of order");
        }
        if (command.length() < expected) return null;
        String apdu = command.toString();
        command = null;
        if (card == null) return "6A82";
        return TransitCard.bytes(card.transceive(TransitCard.hex(apdu)));
    }
}
