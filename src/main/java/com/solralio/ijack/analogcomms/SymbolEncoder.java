/*
 * Encodes bytes and the SOF control symbol into 10-bit code words from CodeTable. Each encode
 * picks column 1 when the running disparity is zero or more and column 0 when it is negative, then
 * adds the chosen entry's disparity.
 */
package com.solralio.ijack.analogcomms;

public class SymbolEncoder {
    public int disparity = 0;

    public int Encode(int value) {
        int entry;
        if (disparity >= 0)
            entry = CodeTable.encode_table[value][1];
        else
            entry = CodeTable.encode_table[value][0];
        disparity += CodeTable.GetDisparity(entry);
        int result = CodeTable.GetBits(entry);
        return result;
    }

    public int Encode(Ksym kcode) throws Exception {
        int entry;
        switch (kcode) {
            case SOF:
                // Forcing disparity to -1 means SOF always uses column 0 and restarts the running
                // disparity from there.
                disparity = -1;
                if (disparity >= 0)
                    entry = CodeTable.k_encode_table[Kindex.SOF][1];
                else
                    entry = CodeTable.k_encode_table[Kindex.SOF][0];
                break;
            default:
                throw new Exception("Invalid value to encode");
        }
        disparity += CodeTable.GetDisparity(entry);
        int result = CodeTable.GetBits(entry);

        return result;
    }
}
