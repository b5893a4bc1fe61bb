// Stand-in for a device: the phone's SIM slot "SIM1", holding the TransitSim that the SIMalliance Open
// Mobile API stand-in reaches. Empty until a test inserts a card.
package standin.se;

public final class SimSlot {
    public static final String READER = "SIM1";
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
