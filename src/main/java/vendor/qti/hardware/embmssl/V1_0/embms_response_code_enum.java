/*
 * Holds the integer response codes for this interface and turns a code into readable text.
 * toString maps one exact value to its name, falling back to hex for anything else. dumpBitfield
 * treats the value as a bit mask instead, naming every constant whose bits are all set in it and
 * printing any leftover bits in hex.
 */
package vendor.qti.hardware.embmssl.V1_0;

import java.util.ArrayList;

/**
 * The codes are plain int constants, not a Java enum, so callers pass and compare raw ints and
 * both helpers accept any int.
 */
public final class embms_response_code_enum {
    public static final int SUCCESS = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_ALREADY_DONE = 2;
    public static final int ERROR_NOT_ALLOWED = 3;
    public static final int ERROR_MISSING_CONTROL_INFO = 4;
    public static final int ERROR_MISSING_TMGI = 5;
    public static final int ERROR_MCAST_OOC = 6;
    public static final int ERROR_UCAST_OOS = 7;
    public static final int ERROR_FREQUENCY_CONFLICT = 8;
    public static final int ERROR_MAX_TMGI_ALREADY_ACTIVE = 9;
    public static final int ERROR_RADIO_UNAVAILABLE = 10;
    public static final int SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE = 100;
    public static final int SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED = 101;

    /**
     * Tests each constant by equality and returns the first match. Since all values are distinct,
     * the order of the tests does not change the result.
     */
    public static final String toString(int o) {
        if (o == SUCCESS) {
            return "SUCCESS";
        }
        if (o == ERROR_UNKNOWN) {
            return "ERROR_UNKNOWN";
        }
        if (o == ERROR_ALREADY_DONE) {
            return "ERROR_ALREADY_DONE";
        }
        if (o == ERROR_NOT_ALLOWED) {
            return "ERROR_NOT_ALLOWED";
        }
        if (o == ERROR_MISSING_CONTROL_INFO) {
            return "ERROR_MISSING_CONTROL_INFO";
        }
        if (o == ERROR_MISSING_TMGI) {
            return "ERROR_MISSING_TMGI";
        }
        if (o == ERROR_MCAST_OOC) {
            return "ERROR_MCAST_OOC";
        }
        if (o == ERROR_UCAST_OOS) {
            return "ERROR_UCAST_OOS";
        }
        if (o == ERROR_FREQUENCY_CONFLICT) {
            return "ERROR_FREQUENCY_CONFLICT";
        }
        if (o == ERROR_MAX_TMGI_ALREADY_ACTIVE) {
            return "ERROR_MAX_TMGI_ALREADY_ACTIVE";
        }
        if (o == ERROR_RADIO_UNAVAILABLE) {
            return "ERROR_RADIO_UNAVAILABLE";
        }
        if (o == SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE) {
            return "SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE";
        }
        if (o == SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED) {
            return "SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED";
        }
        // Unmatched values fall through to hex, for example 11 gives "0xb". Integer.toHexString
        // prints the unsigned two's-complement form, so -1 gives "0xffffffff".
        return "0x" + Integer.toHexString(o);
    }

    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        // Gathers the bits of every matched constant, so that the bits no name accounts for can be
        // found at the end.
        int flipped = 0;
        // Added without a test, so every result starts with "SUCCESS", and an input of 0 yields
        // just "SUCCESS".
        list.add("SUCCESS");
        // A constant matches when all of its bits are set in o. For o = 3, constants 1, 2 and 3
        // all match, giving "SUCCESS | ERROR_UNKNOWN | ERROR_ALREADY_DONE | ERROR_NOT_ALLOWED".
        if ((o & ERROR_UNKNOWN) == ERROR_UNKNOWN) {
            list.add("ERROR_UNKNOWN");
            flipped |= ERROR_UNKNOWN;
        }
        if ((o & ERROR_ALREADY_DONE) == ERROR_ALREADY_DONE) {
            list.add("ERROR_ALREADY_DONE");
            flipped |= ERROR_ALREADY_DONE;
        }
        if ((o & ERROR_NOT_ALLOWED) == ERROR_NOT_ALLOWED) {
            list.add("ERROR_NOT_ALLOWED");
            flipped |= ERROR_NOT_ALLOWED;
        }
        if ((o & ERROR_MISSING_CONTROL_INFO) == ERROR_MISSING_CONTROL_INFO) {
            list.add("ERROR_MISSING_CONTROL_INFO");
            flipped |= ERROR_MISSING_CONTROL_INFO;
        }
        if ((o & ERROR_MISSING_TMGI) == ERROR_MISSING_TMGI) {
            list.add("ERROR_MISSING_TMGI");
            flipped |= ERROR_MISSING_TMGI;
        }
        if ((o & ERROR_MCAST_OOC) == ERROR_MCAST_OOC) {
            list.add("ERROR_MCAST_OOC");
            flipped |= ERROR_MCAST_OOC;
        }
        if ((o & ERROR_UCAST_OOS) == ERROR_UCAST_OOS) {
            list.add("ERROR_UCAST_OOS");
            flipped |= ERROR_UCAST_OOS;
        }
        if ((o & ERROR_FREQUENCY_CONFLICT) == ERROR_FREQUENCY_CONFLICT) {
            list.add("ERROR_FREQUENCY_CONFLICT");
            flipped |= ERROR_FREQUENCY_CONFLICT;
        }
        if ((o & ERROR_MAX_TMGI_ALREADY_ACTIVE) == ERROR_MAX_TMGI_ALREADY_ACTIVE) {
            list.add("ERROR_MAX_TMGI_ALREADY_ACTIVE");
            flipped |= ERROR_MAX_TMGI_ALREADY_ACTIVE;
        }
        if ((o & ERROR_RADIO_UNAVAILABLE) == ERROR_RADIO_UNAVAILABLE) {
            list.add("ERROR_RADIO_UNAVAILABLE");
            flipped |= ERROR_RADIO_UNAVAILABLE;
        }
        if ((o & SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE) == SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE) {
            list.add("SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE");
            flipped |= SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE;
        }
        if ((o & SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED) == SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED) {
            list.add("SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED");
            flipped |= SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED;
        }
        // For o = 16 no constant matches, because none has bit 4 set, so flipped stays 0 and
        // "0x10" is appended. For o = 3, flipped equals o and nothing is added.
        if (o != flipped) {
            list.add("0x" + Integer.toHexString((~flipped) & o));
        }
        // The names are joined in the order they were tested.
        return String.join(" | ", list);
    }
}
