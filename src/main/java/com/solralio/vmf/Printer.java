package com.solralio.vmf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.solralio.vmf.api.VMF;

/**
 * Contract that every printer driver registered with the driver manager implements.
 */
public interface Printer {

    public enum PrinterProperty {
        LINE_HEIGHT, COUNTRY_CHARACTERS_SET, // Free access for set and get operations
        CHARACTER_PER_LINE, CONTRAST, // Physical access (configuration parameters) get operation only
        BLUETOOTH_DEVICE_NAME,           // Get BT device name.
        BATTERY_CAPACITY, BATTERY_VOLTAGE, // Battery parameters get operation only
        BATTERY_TEMPERATURE, FIRMWARE_VERSION_PRINTER,
        FIRMWARE_VERSION_BT_MODULE, PRINTER_TYPE, // Information properties get operation only
        DOTS_PER_LINE,
    }

    /**
     * The ASCII escape character that starts printer control sequences.
     */
    static final char ESC = (char) (0x1B);

    /**
     * Status values are bit flags (1, 2, 4, 8), so several can be set at once. READY is 0, meaning
     * no flag is set.
     */
    static final int STATUS_READY = 0x00;  // Ready
    static final int STATUS_BUSY = 0x01;  // Printer busy
    static final int STATUS_PAPER_OUT = 0x02;  // Paper out
    static final int STATUS_FIRMWARE_CURRUPT = 0x04;  // Firmware curupted
    static final int STATUS_MECHANISM_FAILURE = 0x08;  // Printer mechanism failure

    //--------------------------------------------------------------------------------------------------------------------
    // Printer management
    public int vmfPrtConnect(Activity act, VMF.ConnectionListener connectionListener);

    public int vmfPrtDisconnect();

    public boolean vmfPrtIsConnected();

    public String vmfPrtGetVersionLib();

    //--------------------------------------------------------------------------------------------------------------------
    // Print functions
    public int vmfPrtGetStatus();

    public int vmfPrtText(String text);

    public int vmfPrtImage(Bitmap bitmap);

    /**
     * Stores the bitmap under imgId, separate from vmfPrtImage, which prints a bitmap directly.
     */
    public int vmfPrtStoreImage(int imgId, Bitmap bitmap);

    public int vmfPrtSelectFont(int fontId, int fontSize);

    //--------------------------------------------------------------------------------------------------------------------
    // Get/set properties
    public int vmfPrtSetProperty(PrinterProperty property, String val);

    /**
     * The property value is returned through val. The int result is only a status.
     */
    public int vmfPrtGetProperty(PrinterProperty property, StringBuffer val);

    //--------------------------------------------------------------------------------------------------------------------
    // Miscellaneous
    public int vmfPrtReset();

    public int vmfPrtSelfTest();

    /**
     * Passes bytes to the printer as given, with no formatting applied.
     */
    public int vmfPrtSendRawData(byte[] rawData);
}
