package com.solralio.ijack.analogcomms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SymbolCodecTest {

    @Test
    public void everyByteValueSurvivesEncoderAndDecoderOnEitherLinePolarity() throws Exception {
        // The symbols of a frame as the transmitter sends them: resync, SOF, then the bytes.
        SymbolEncoder encoder = new SymbolEncoder();
        List<Integer> codes = new ArrayList<Integer>();
        codes.add(encoder.Encode(181));
        codes.add(encoder.Encode(Ksym.SOF));
        for (int v = 0; v < 256; v++)
            codes.add(encoder.Encode(v));
        // The decoder finds the frame by sliding over the bits, so the comma (0011111 or 1100000)
        // of SOF must not appear anywhere else in the stream.
        StringBuilder line = new StringBuilder();
        for (int code : codes)
            for (int bit = 9; bit >= 0; bit--)
                line.append((code >> bit) & 1);
        assertEquals(10, line.indexOf("0011111"));
        assertEquals(-1, line.indexOf("0011111", 11));
        assertEquals(-1, line.indexOf("1100000"));

        for (boolean inverted : new boolean[]{false, true}) {
            SymbolDecoder decoder = new SymbolDecoder();
            decoder.EnableDisparityCheck = true;
            List<Symbol> symbols = new ArrayList<Symbol>();
            Symbol symbol = new Symbol();
            // A few idle bits before the frame; the decoder must find SOF on its own.
            for (int i = 0; i < 7; i++)
                decoder.AddBit(symbol, inverted);
            for (int code : codes) {
                for (int bit = 9; bit >= 0; bit--) {
                    if (decoder.AddBit(symbol, (((code >> bit) & 1) == 1) != inverted)) {
                        Symbol copy = new Symbol();
                        copy.Data = symbol.Data;
                        copy.IsK = symbol.IsK;
                        copy.IsError = symbol.IsError;
                        symbols.add(copy);
                    }
                }
            }
            assertEquals(inverted, decoder.IsInverted());
            assertEquals(257, symbols.size());
            assertTrue(symbols.get(0).IsK);
            assertEquals(Kval.SOF, symbols.get(0).Data);
            for (int v = 0; v < 256; v++) {
                Symbol s = symbols.get(v + 1);
                assertFalse("byte " + v, s.IsError || s.IsK);
                assertEquals("byte " + v, (byte) v, s.Data);
            }
        }
    }
}
