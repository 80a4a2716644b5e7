package com.solralio.vmf;

/**
 * Shared protocol values. Classes that implement this interface can use every constant without
 * qualifying it.
 */
public interface Constants {
    public static final String VMF_VERSION = "4.0.2";

    /**
     * VMF message and error codes
     */
    public static final byte VMF_HEADER_SIZE = 8;
    /**
     * Ids go in one header byte. Message masks each header byte with 0xFF, so 255 is read back as
     * 255, not -1.
     */
    public static final short VMF_GATEWAY_ID = 255;
    /**
     * Updater module identifier
     */
    public static final short VMF_UPDATER_ID = 253;
    public static final short VMF_BARCODE_ID = 254; // Barcode Module Identifier
    /**
     * Maximum message buffer size - 6K
     */
    public static final int VMF_MAX_BUFFER_SIZE = 6000;

    /**
     * The message type header byte: 0x20 for a request, 0x40 for a success response, 0x80 for an
     * error response. Each value is a single bit.
     */
    public static final int VMF_GW_MSG_TYPE = 0x20;
    public static final int VMF_GW_RESP_SUCC = 0x40;
    public static final int VMF_GW_RESP_ERR = 0x80;

    /**
     * Use this enum as index of header.
     * <p/>
     * vmFMessageOffset Character array looks like follows:
     * DEST_ID (1 byte)
     * SRC_ID (1 byte)
     * CLASS (1 byte)
     * INSTR (1 byte)
     * DATA_LEN (4 byte)
     * DATA_START (1 byte)
     */
    public interface vmFHeader {
        /**
         * Byte offsets into a raw message. DATA_LEN spans bytes 4 to 7, so the payload starts at
         * offset 8, which equals VMF_HEADER_SIZE.
         */
        public static final byte VMF_HEADER_DEST_ID = 0;
        public static final byte VMF_HEADER_SRC_ID = 1;
        public static final byte VMF_HEADER_CLASS = 2;
        public static final byte VMF_HEADER_INSTR = 3;
        public static final byte VMF_HEADER_DATA_LEN = 4;
        public static final byte VMF_HEADER_DATA_START = 8;
    }

    /**
     * Values for the CLASS header byte. Commands are 0x00 to 0x02. Requests start at 0x20, the
     * same value as VMF_GW_MSG_TYPE.
     */
    public interface VMF_MSG_CLASSES {
        public static final int VMF_CLA_CMD_GW = 0x00;    // Gateway instruction
        public static final int VMF_CLA_CMD_APP = 0x01;    // External application instruction
        public static final int VMF_CLA_CMD_BC = 0x02;    // Barcode module instruction

        public static final int VMF_CLA_REQ_COM = 0x20;    // Communication instruction.
        public static final int VMF_CLA_REQ_PRT = 0x21;   // Print instruction.
        public static final int VMF_CLA_REQ_UI = 0x22;    // User Interface instruction.
    }

    /**
     * Gateway instructions
     */
    public interface VMF_GW_INSTRUCTION {
        public static final int VMF_GW_GET_VERSION = 0x01;
        public static final int VMF_GW_SUBSCRIBE = 0x02;
        public static final int VMF_GW_UNSUBSCRIBE = 0x03;

        /**
         * In every instruction set, 0xFF is kept for the response code. New instructions must not
         * use it.
         */
        public static final int VMF_GW_RESP_CODE = 0xFF;
        public static final int VMF_RESP_CODE = 0xFF;
    }

    public interface VMF_APP_INSTRUCTION {
        public static final int VMF_APP_COMMAND = 0x01;
        public static final int VMF_APP_RESP_CODE = 0xFF;
    }

    public interface VMF_BARCODE_INSTRUCTION {
        public static final int VMF_BC_COMMAND = 0x01;
        public static final int VMF_BC_RESP_CODE = 0xFF;
    }

    public interface VMF_BAR_CMD {
        public static final int BCS_START_SCAN = 0;
        public static final int BCS_ABORT_SCAN = 1;
        public static final int BCS_ISCP_PACKET = 2;
        public static final int BCS_CONFIGURE_BEEP = 3;
        public static final int BCS_SCAN_TIMEOUT = 4;
        public static final int BCS_RAW_SCAN_DATA = 5;
        public static final int BCS_APPLICATION_VERSION = 6;
        public static final int BCS_TRIGGER_MODE = 7;
        public static final int BCS_BEEP_IMMEDIATE = 8;
        public static final int BCS_GET_BEEP_CONFIG = 9;
        public static final int BCS_BUTTON_STATUS = 10; // Read current status (pressed or not) of Barcode Button
        public static final int BCS_SOFT_TRIGGER = 11;   // MUST ONLY USED IN SPECIAL CASES, when hardware trigger button is not accessible!
        public static final int BCS_CONFIGURE_ERR_BEEP = 12;   // Configure barcode error beep
        public static final int BCS_GET_ERR_BEEP_CONFIG = 13;  // Get barcode error beep config
        public static final int BCS_RESET_FACTORY_DEFAULTS = 14;  // Reset Factory Defaults
        public static final int BCS_ENABLE_1D2D = 15;  // Symbology group 1D/2D
        public static final int BCS_SET_MESSAGE_FORMAT = 16;
        /**
         * One past the last command. Commands 0 to 16 give 17 here, so it must move up whenever a
         * command is added.
         */
        public static final int BCS_END_OF_COMMAND_LIST = 17;
    }

    public static interface VMF_BAR_TRIGGER_MODE {
        public static final int BCS_BUTTON_EDGE = 0;       // Hardware trigger button, edge sensitive
        public static final int BCS_BUTTON_LEVEL = 1;      // Hardware trigger button, level sensitive
        public static final int BCS_BUTTON_SOFT = 2;       // Software trigger button, level sensitive
        public static final int BCS_BUTTON_PASSIVE = 3;    // Trigger button, Hardware or Software, generate event
        // only (prevents starting scan from being generated
        // from this category).
        public static final int BCS_BUTTON_LEVEL_ONCE = 4; // Hardware trigger button, level sensitive
    }

    /**
     * Channels are used for send/receive messages
     */
    public interface VMF_CHANNELS {
        /**
         * Channel ids as sent on the link. MARKER is different from every channel id.
         */
        public static final int MARKER = 0x3D;
        public static final int CMD_CHANNEL = 0x32;
        public static final int RMT_CHANNEL = 0x34;
        public static final int BARREADER_CHANNEL = 0x33;
        public static final int CTRL_CHANNEL = 0x35;
        public static final int DEBUG_CHANNEL = 0x36;
    }

    /**
     * Bluetooth names of decives
     */
    public interface VMF_BT_NAMES {
        /**
         * Exact Bluetooth device names. Any change must match the name the device reports.
         */
        public static final String PRINTER = "VFI-PWM-iPRN";
        public static final String VX_IAP = "VFI-PWM-iRDA";
        public static final String VX_SPP = "VFI-PWM-sRDA";
    }

    /**
     * Communication Link instructions
     */
    public static interface VMF_COM_INSTRUCTION {
        /**
         * Link instructions run from 0x01 to 0x0B. The next free value is 0x0C.
         */
        public static final int VMF_COM_SOCKET = 0x01;
        public static final int VMF_COM_CONNECT = 0x02;
        public static final int VMF_COM_CONNECT_SSL = 0x03;
        public static final int VMF_COM_TEST = 0x04;
        public static final int VMF_COM_SEND = 0x05;
        public static final int VMF_COM_RECV = 0x06;
        public static final int VMF_COM_RECV_BLOCK = 0x07;
        public static final int VMF_COM_STATUS = 0x08;
        public static final int VMF_COM_CLOSE = 0x09;
        public static final int VMF_COM_SHUTDOWN = 0x0A;
        public static final int VMF_COM_SET_SOCKOPT = 0x0B;
        public static final int VMF_COM_RESP_CODE = 0xFF;
    }

    /**
     * UI (BT Pairing) instructions
     */
    public interface VMF_UI_INSTRUCTION {
        public static final int VMF_UI_REQUEST = 0x01;             // Asynchronous BT pairing
        public static final int VMF_UI_RESP_CODE = 0xFF;
    }

    /**
     * VMF errors code
     */
    public interface VMF_ERROR {
        /**
         * 0 means success and every failure is negative. Codes are grouped by hundreds: general
         * codes from 0 to -10, communication codes from -100, printer codes from -200.
         */
        public static final int VMF_OK = 0;                        // No error.
        public static final int VMF_UNSUPPORTED = -1;              // Specified command is not recognized.
        public static final int VMF_FAIL = -2;                     // Command failed because of some VMF error. Command accepted, but not executed.
        public static final int VMF_TIMEOUT = -3;                 // Command timed out.
        public static final int VMF_INVALID_PARAM = -4;          // Incorrect parameter in the function call.
        public static final int VMF_INVALID_OPTION = -5;
        public static final int VMF_NO_RESOURCE = -6;            // No resource or space.
        public static final int VMF_ABORTED = -7;                  // The command has been aborted or the gateway has been shutdown.
        public static final int VMF_NO_LINK = -8;                  // Invalid data link channel set.
        public static final int VMF_UNKNOWN_APP = -9;            // The SenderID in the message is unknown.
        public static final int VMF_WRONG_STATE = -10;             // Command is not allowed in the current state

        public static final int VMF_COM_CONNECT_PENDING = -100;    // connection is pending exiting from connect function
        public static final int VMF_COM_INTERRUPTED = -101;        // connection is interrupted on receiving
        public static final int VMF_COM_DNS_QUERY_FAIL = -102;     // can't resolve domain name
        public static final int VMF_COM_SSL_NO_CERT = -103;
        public static final int VMF_COM_SSL_NO_PKEY = -104;

        public static final int VMF_PRT_NO_PRINTER = -200;          // Printer not found
        public static final int VMF_PRT_BUSY = -201;                // Printer is already busy
        public static final int VMF_PRT_PAPEREND = -202;            // Paper out
        public static final int VMF_PRT_DOOROPEN = -203;            // Printer door open
        public static final int VMF_PRT_FW_CORRUPT = -204;          // Firmware corrupt
    }

    /**
     * A separate numbering from VMF_CHANNELS. The two CMD_CHANNEL constants hold different values
     * and cannot be swapped.
     */
    public interface VMF_PWM_LINK_CHANNELS {
        public static final int CMD_CHANNEL = 0;
        public static final int RMT_CHANNEL = 1;
    }
}
