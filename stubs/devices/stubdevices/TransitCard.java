package stubdevices;

// Stand-in for a physical transit card (a device): keeps its files, balance and records and answers
// the APDUs that the app sends. Issuer keys are a plain stand-in (see mac).

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TransitCard {
    private static final String AID = "A00000000386980701";
    private static final Map<String, TransitCard> IN_FIELD = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] uid;
    private final String cardNoHead;
    private final long cardNoTail;
    private String expiry = "20261231";
    private long balance;
    private int onlineSeq = 1;
    private final List<String> records = new ArrayList<>();
    private final List<String> appended = new ArrayList<>();
    private final Map<String, String> failures = new LinkedHashMap<>();
    private boolean appSelected;
    private boolean pinOk;
    private String challenge;
    private String[] pending; // type, amount, term, random, seq
    private int apdusLeft = -1;
    private boolean present = true;

    /** A card numbered cardNoHead (8 digits) + cardNoTail (8 digits) holding balance fen. */
    public TransitCard(String cardNoHead, long cardNoTail, long balance) {
        this.cardNoHead = cardNoHead;
        this.cardNoTail = cardNoTail;
        this.balance = balance;
        this.uid = hex(String.format(Locale.ROOT, "04%06X", cardNoTail & 0xFFFFFF));
    }

    /** The 16-digit number that the app shows. */
    public String cardNo() {
        return cardNoHead + String.format(Locale.ROOT, "%08d", cardNoTail);
    }

    public long balance() {
        return balance;
    }

    public String expiry() {
        return expiry;
    }

    public List<String> appendedRecords() {
        return appended;
    }

    /** Adds a past transaction (type "02" top-up, "06" purchase), newest last. */
    public TransitCard withRecord(String type, long amount, String yyyyMMddHHmmss) {
        records.add(0, record(String.format(Locale.ROOT, "%04X", records.size() + 1), type, amount, "000000000001", yyyyMMddHHmmss));
        return this;
    }

    /** Commands that start with prefix are answered with the status word sw. */
    public void failWith(String prefix, String sw) {
        failures.put(prefix.toUpperCase(Locale.ROOT), sw);
    }

    /** The card leaves the field after n more commands. */
    public void removeAfter(int n) {
        apdusLeft = n;
    }

    /** Puts the card on the phone: returns the Tag that the NFC stack would hand to the app. */
    public Tag tap() {
        present = true;
        IN_FIELD.put(bytes(uid), this);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, historicalBytes());
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{nfcA, isoDep}, 1L);
    }

    static TransitCard inField(byte[] uid) {
        TransitCard card = IN_FIELD.get(bytes(uid));
        return card != null && card.present ? card : null;
    }

    byte[] historicalBytes() {
        return hex("8031" + cardNoHead + String.format(Locale.ROOT, "%08X", cardNoTail));
    }

    synchronized byte[] transceive(byte[] command) throws TagLostException {
        if (!present) throw new TagLostException("Tag was lost.");
        if (apdusLeft == 0) {
            present = false;
            apdusLeft = -1;
            throw new TagLostException("Tag was lost.");
        }
        if (apdusLeft > 0) apdusLeft--;
        return hex(answer(bytes(command)));
    }

    private String answer(String c) {
        for (Map.Entry<String, String> f : failures.entrySet()) {
            if (c.startsWith(f.getKey())) return f.getValue();
        }
        if (c.length() < 8) return "6700";
        String head = c.substring(0, 8);
        String data = c.length() > 10 ? c.substring(10) : "";
        if (head.equals("00A40400")) {
            appSelected = data.startsWith(AID);
            pinOk = false;
            return appSelected ? "6F0C8409" + AID + "A5009000" : "6A82";
        }
        if (head.startsWith("00A400")) {
            if (data.startsWith("3F00")) return "6F0A84083F00000000000000" + "9000";
            // FCI: DF name, then the 0015 file in the issuer's discretionary data (BF0C)
            if (data.startsWith("3F01") && appSelected) {
                return "6F36" + "8409" + AID + "A529" + "9F080102" + "BF0C22" + file15() + "00000000" + "9000";
            }
            return "6A82";
        }
        if (!appSelected) return "6985";
        if (head.equals("00B09500")) return file15() + "9000";
        if (head.startsWith("00B2") && head.endsWith("C4")) {
            int n = Integer.parseInt(head.substring(4, 6), 16);
            return n >= 1 && n <= records.size() && n <= 10 ? records.get(n - 1) + "9000" : "6A83";
        }
        if (head.equals("805C0002")) return String.format(Locale.ROOT, "%08X", balance) + "9000";
        // Reference 01 takes any 12-hex-digit value without checking it against a stored PIN. A
        // wrong PIN always answers 63C2 and nothing counts down. An ISO 7816 card instead reports
        // the tries left in 63Cx and blocks at zero.
        if (head.startsWith("002000")) {
            String ref = head.substring(6, 8);
            pinOk = ref.equals("00") ? data.equals("1234") : ref.equals("01") && data.length() == 12;
            return pinOk ? "9000" : "63C2";
        }
        if (head.equals("80500002") || head.equals("80500502")) return initialize(head, data);
        if (head.equals("80520000") || head.equals("80540100")) return complete(head, data);
        if (head.equals("805A0002")) return "00000000" + mac("TAC" + data) + "9000";
        // GET CHALLENGE ignores the length the command asks for and always answers 4 random bytes.
        // ISO 7816 cards return as many bytes as Le requests.
        if (head.equals("00840000")) {
            challenge = String.format(Locale.ROOT, "%08X", RANDOM.nextInt());
            return challenge + "9000";
        }
        if (head.equals("04D69518")) {
            // UPDATE BINARY of the expiry date with the issuer's MAC over the last challenge
            if (challenge == null || data.length() != 16) return "6988";
            String newExpiry = data.substring(0, 8);
            boolean ok = mac(challenge + "04D6951808" + newExpiry).equals(data.substring(8));
            challenge = null;
            if (!ok) return "6988";
            expiry = newExpiry;
            return "9000";
        }
        if (head.equals("00E200DC")) {
            if (!pinOk) return "6982";
            appended.add(data);
            return "9000";
        }
        return "6D00";
    }

    /** INITIALIZE FOR LOAD (P1 00, type 02) and FOR UNLOAD (P1 05, type 03). */
    private String initialize(String head, String data) {
        if (!pinOk) return "6982";
        if (data.length() < 22 || !data.startsWith("01")) return "6A80";
        String type = head.startsWith("805005") ? "03" : "02";
        long amount = Long.parseLong(data.substring(2, 10), 16);
        String term = data.substring(10, 22);
        if (type.equals("03") && amount > balance) return "9401";
        if (type.equals("02") && balance + amount > 100000000L) return "9401";
        String rand = String.format(Locale.ROOT, "%08X", RANDOM.nextInt());
        String seq = String.format(Locale.ROOT, "%04X", onlineSeq);
        String bal = String.format(Locale.ROOT, "%08X", balance);
        String amt = String.format(Locale.ROOT, "%08X", amount);
        pending = new String[]{type, amt, term, rand, seq};
        return bal + seq + "0100" + rand + mac("MAC1" + rand + seq + bal + amt + type + term) + "9000";
    }

    /** CREDIT FOR LOAD / DEBIT FOR UNLOAD: date(4) time(3) MAC2(4). */
    private String complete(String head, String data) {
        String type = head.equals("80520000") ? "02" : "03";
        if (pending == null || !pending[0].equals(type)) return "6985";
        if (data.length() != 22) return "6700";
        String dateTime = data.substring(0, 14);
        String[] p = pending;
        if (!mac2(p[3], p[4], p[1], type, p[2], dateTime).equals(data.substring(14))) {
            pending = null;
            return "9302";
        }
        long amount = Long.parseLong(p[1], 16);
        balance += type.equals("02") ? amount : -amount;
        records.add(0, record(p[4], type, amount, p[2], dateTime));
        if (records.size() > 10) records.remove(10);
        onlineSeq++;
        pending = null;
        return mac("TAC" + p[4] + p[1] + type + p[2] + dateTime) + "9000";
    }

    private String file15() {
        String tailHex = String.format(Locale.ROOT, "%08X", cardNoTail);
        return "1500" + "1500" + "0001" + "00" + "20" + "01" + "01" + "0000" + cardNoHead + tailHex
                + "20200101" + expiry + "0100";
    }

    private static String record(String serial, String type, long amount, String term, String dateTime) {
        return serial + "000000" + String.format(Locale.ROOT, "%08X", amount) + type + term + dateTime;
    }

    /** The issuer's MAC2 for a pending load/unload; the server stand-in computes the same. */
    public static String mac2(String rand, String seq, String amt, String type, String term, String dateTime) {
        return mac("MAC2" + rand + seq + amt + type + term + dateTime);
    }

    /** Stand-in for the card's and the issuer's shared keys: HMAC-SHA256, first 4 bytes. */
    public static String mac(String data) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec("stand-in issuer key".getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            return bytes(m.doFinal(data.getBytes(StandardCharsets.US_ASCII))).substring(0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String bytes(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
