/*
 * Holds one decoded 10-bit code word: its bits, data byte, disparity, and whether the decoder
 * flagged it as K or error.
 */
package com.solralio.ijack.analogcomms;

public class Symbol {
    public byte Data;
    public int Disparity;
    public int EncodedBits;

    public boolean IsError;
    public boolean IsK;

    /**
     * IsK is tested before IsError, so a word flagged both ways prints as K.
     */
    @Override
    public String toString() {
        String message;
        if (IsK)
            message = String.format("[K   ,EncodedBits=0x%04X,Data=0x%02X]", EncodedBits, Data);
        else if (IsError)
            message = String.format("[ERR ,EncodedBits=0x%04X]", EncodedBits);
        else
            message = String.format("[DATA,EncodedBits=0x%04X,Data=0x%02X]", EncodedBits, Data);
        return message;
    }
}
