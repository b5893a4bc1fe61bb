package stubdevices;

// Robolectric shadow that links an IsoDep to the stand-in card on the phone (TransitCard.tap), so
// transceive reaches the card; install with @Config(shadows = ShadowCardIsoDep.class).

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    private Tag tag;
    private boolean connected;

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    private TransitCard card() throws TagLostException {
        TransitCard card = TransitCard.inField(tag.getId());
        if (card == null) throw new TagLostException("Tag was lost.");
        return card;
    }

    @Implementation
    protected void connect() throws IOException {
        card();
        connected = true;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) throw new IllegalStateException("Call connect() first!");
        return card().transceive(data);
    }

    /**
     * Gives null once the card has left the field, unlike IsoDep, which keeps the historical bytes
     * read from its Tag when built.
     */
    @Implementation
    protected byte[] getHistoricalBytes() {
        TransitCard card = TransitCard.inField(tag.getId());
        return card == null ? null : card.historicalBytes();
    }

    @Implementation
    protected Tag getTag() {
        return tag;
    }

}
