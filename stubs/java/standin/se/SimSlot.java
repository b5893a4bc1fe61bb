// Stand-in for a device: the phone's SIM slot "SIM1", holding the TransitSim that the Open Mobile API
// stand-ins reach. Empty until a test inserts a card.
package standin.se;

import android.content.ComponentName;

public final class SimSlot {
    public static final String READER = "SIM1";
    /** The platform OMAPI service that android.se.omapi.SEService binds to (API 28+). */
    public static final ComponentName PLATFORM_SERVICE =
            new ComponentName("com.android.se", "com.android.se.SecureElementService");
    private static volatile TransitSim card;

    private SimSlot() {
    }

    public static void insert(TransitSim sim) {
        card = sim;
    }

    public static TransitSim card() {
        return card;
    }
}
