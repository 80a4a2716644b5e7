/*
 * Provides the CRC-16 that frames and checks message blocks, plus hex formatting for logs. The CRC
 * uses polynomial 0x1021, a zero start value and most-significant-bit-first input, with no final
 * XOR.
 */
package com.solralio.vmf.ijack;

import java.util.Arrays;

/**
 * Utils class for functions used by multiple classes in the package
 */
public class Utils {
    public static int calculateCRC(byte[] bytes) {
        short crc = 0;
        boolean c15;
        for (byte aByte : bytes) {
            for (int i = 0; i < 8; i++) {
                // Takes the bits of each byte from the most significant down.
                boolean b = ((aByte >> (7 - i) & 1) == 1);
                c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;

                if (c15 ^ b) {
                    crc ^= 0x1021;
                }
            }
        }

        // A short keeps a sign, so masking returns the value in the range 0 to 65535.
        return crc & 0xFFFF;
    }

    public static boolean checkCRC(byte[] message) {
        boolean result = message != null;
        int length = result ? message.length : 0;

        // Null input or input shorter than the two CRC bytes is rejected.
        if (!result || length < 2) {
            return false;
        }

        // Computes the CRC over everything except the last two bytes and compares it with those
        // bytes read big-endian.
        int crcCalc = Utils.calculateCRC(Arrays.copyOf(message, length - 2));

        int crcFromMessage = message[length - 1] & 0x00FF;
        crcFromMessage += (message[length - 2] & 0x00FF) << 8;

        result = (crcCalc == crcFromMessage);

        return result;
    }

    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (byte aData : data) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            // Bytes { 10, -1 } become "0x0A, 0xFF".
            sb.append(String.format("0x%02X", aData));
        }

        return sb.toString();
    }
}
