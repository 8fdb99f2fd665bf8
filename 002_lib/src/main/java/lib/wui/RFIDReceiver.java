package lib.wui;

/**
 * A screen that takes the media and reader cards that the RFID controller reads.
 */
public interface RFIDReceiver {
}
