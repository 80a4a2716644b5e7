/*
 * Decodes a serial bit stream into 10-bit symbols through CodeTable lookups. AddBit shifts each
 * bit into decode_buf and calls Decode either on every bit while unsynchronized or every tenth bit
 * once synchronized. An SOF K-symbol sets sync, resets the running disparity and fixes the
 * polarity. Any error word drops sync, so AddBit goes back to testing at every bit position.
 */
package com.solralio.ijack.analogcomms;

public class SymbolDecoder {

    public int disparity = 0;

    int decode_buf, decode_state = 10;
    boolean have_sync = false;
    public boolean EnableDisparityCheck = false;
    int n_sync, n_d, n_k, n_e;

    public boolean AddBit(Symbol symbol, boolean bit) {
        boolean result;
        decode_buf = (decode_buf << 1);
        if (bit)
            decode_buf = decode_buf | 1;
        // decode_state starts at 10, so before sync each new bit triggers a decode; a true result
        // restarts the ten-bit count.
        if (++decode_state >= 10) {
            decode_state = 0;
            result = Decode(symbol, decode_buf);
            if (result)
                decode_state = 0;
            else
                decode_state = 10;
        } else
            result = false;

        return result;
    }

    public boolean Decode(Symbol symbol, int word) {
        boolean result = have_sync;

        int val = word & 0x3FF;
        int entry = CodeTable.decode_table[val];
        symbol.EncodedBits = val;
        symbol.Data = CodeTable.GetByte(entry);
        symbol.Disparity = CodeTable.GetDisparity(entry);
        symbol.IsError = CodeTable.IsError(entry);
        symbol.IsK = CodeTable.IsK(entry);

        // An SOF is matched on the raw, uninverted lookup.
        if (symbol.IsK && symbol.Data == Kval.SOF) {
            if (have_sync)
                n_k++;
            // A non-positive SOF disparity marks the line as inverted, so later words are
            // complemented and masked to 10 bits before a second lookup.
            isInverted = (symbol.Disparity <= 0);
            disparity = 1;
            have_sync = true;
            if (have_sync)
                n_sync++;
        } else {
            // The lookup above is replaced here, so only the polarity-corrected entry decides
            // non-SOF symbols.
            if (isInverted)
                val = ~val;
            if (isInverted)
                val = val & 0x3FF;
            int entry2 = CodeTable.decode_table[val];
            symbol.EncodedBits = val;
            symbol.Data = CodeTable.GetByte(entry2);
            symbol.Disparity = CodeTable.GetDisparity(entry2);
            disparity += symbol.Disparity;
            symbol.IsError = CodeTable.IsError(entry2);
            symbol.IsK = CodeTable.IsK(entry2);
            // Any K-symbol other than SOF counts as an error and drops sync.
            if (symbol.IsK)
                symbol.IsError = true;
            if (symbol.IsError) {
                if (have_sync)
                    n_e++;
                have_sync = false;
            } else {
                if (have_sync)
                    n_d++;
            }
        }
        // This flags the symbol but does not drop sync.
        if (Math.abs(disparity) > 1 && EnableDisparityCheck)
            symbol.IsError = true;
        if (!have_sync)
            symbol.IsError = true;
        // Uses sync from before and after this word, so the word that loses sync still returns
        // true.
        if (result || have_sync)
            result = true;
        else
            result = false;

        return result;
    }

    boolean isInverted = false;

    public boolean IsInverted() {
        return isInverted;
    }
}
