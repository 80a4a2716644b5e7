package com.solralio.vmf.ijack;

/**
 * Fixed protocol codes and tags. The tags are two-byte values; the single-byte codes fit in one
 * byte, and NO_REQUEST does not fit in one byte.
 */
public interface CallbackRequestTag {
    static final int NO_REQUEST = 0xffff;
    static final int ERROR = 0;
    static final int CLA = 0x92;
    /**
     * isCallBackRequest checks the first payload byte against this value and the second against
     * the three request codes below.
     */
    static final int EMV_CALLBACK_REQUEST_SW1 = 0x91;
    static final int EMV_TRANSACTION_REQUEST = 0x1;
    static final int EMV_EXTERNAL_CARD_READER_REQUEST = 0x02;
    static final int EMV_TRACE_DATA_FOLLOWS_REQUEST = 0xff;

    static final int MECH_INFO = 0xbf01; /* Mechanism info. */
    static final int AMOUNT_CONF = 0xbf02; /* Amount confirmation. */
    static final int LOG_HOT_LIST = 0xbf03; /* Log hot list tag. */
    static final int REDUCE_CAND = 0xbf04; /* Reduce candidate list tag. */
    static final int DOM_APPS = 0xbf05; /* Domestic apps priority list tag. */
    static final int LOCAL_CHECKS = 0xbf06; /* Local checks tag. */
    static final int DCC = 0xbf07; /* Dynamic currency conversion tag. */
    static final int TRACE = 0xbf7f; /* Diagnostics trace request tag. */

}
