package com.solralio.ijack.analogcomms;

/**
 * IBM 8b/10b code tables, built when the class initializes. A 10-bit code is written abcdei fghj
 * with 'a' as bit 9, the first bit on the line. Each entry holds its value in the low bits (the
 * code in the encode tables, the byte in the decode table), the symbol's disparity (ones minus
 * zeros: -2, 0 or +2) in bits 16 to 23, the K flag in bit 24 and the error flag in bit 25.
 */
class CodeTable {
    private static final int K_FLAG = 1 << 24;
    private static final int ERR_FLAG = 1 << 25;

    /**
     * 5b/6b codes abcdei at negative running disparity, indexed by EDCBA (x of D.x.y). The code at
     * positive disparity is the complement when the code is unbalanced, and for D.7.
     */
    private static final int[] CODE_6B = {
            0x27, 0x1D, 0x2D, 0x31, 0x35, 0x29, 0x19, 0x38,
            0x39, 0x25, 0x15, 0x34, 0x0D, 0x2C, 0x1C, 0x17,
            0x1B, 0x23, 0x13, 0x32, 0x0B, 0x2A, 0x1A, 0x3A,
            0x33, 0x26, 0x16, 0x36, 0x0E, 0x2E, 0x1E, 0x2B};
    private static final int CODE_6B_K28 = 0x0F;

    /**
     * 3b/4b codes fghj at negative running disparity, indexed by HGF (y of D.x.y). Index 8 is the
     * alternate form A7 of y = 7. The code at positive disparity is the complement when the code is
     * unbalanced, and for D.x.3.
     */
    private static final int[] CODE_4B = {0xB, 0x9, 0x5, 0xC, 0xD, 0xA, 0x6, 0xE, 0x7};

    /**
     * K-codes ordered by (x, y): K23.7, K27.7, K28.0 to K28.7, K29.7, K30.7. SOF (K28.1) is at
     * Kindex.SOF.
     */
    private static final int[] K_CODES = {0xF7, 0xFB, 0x1C, 0x3C, 0x5C, 0x7C, 0x9C, 0xBC, 0xDC, 0xFC, 0xFD, 0xFE};

    /**
     * [v][0] is sent at negative running disparity, [v][1] at zero or positive.
     */
    static int[][] encode_table = new int[256][2];
    static int[][] k_encode_table = new int[K_CODES.length][2];

    /**
     * Indexed by the received 10-bit word. Words that are no code decode with the error flag.
     */
    static int[] decode_table = new int[1024];

    static {
        for (int word = 0; word < decode_table.length; word++)
            decode_table[word] = Entry(0, word) | ERR_FLAG;
        for (int v = 0; v < 256; v++) {
            for (int col = 0; col < 2; col++) {
                int code = Code(v, col == 0 ? -1 : 1, false);
                encode_table[v][col] = Entry(code, code);
                decode_table[code] = Entry(v, code);
            }
        }
        for (int i = 0; i < K_CODES.length; i++) {
            // A K-code at positive disparity is the complement of its negative form.
            int code = Code(K_CODES[i], -1, true);
            k_encode_table[i][0] = Entry(code, code);
            k_encode_table[i][1] = Entry(code ^ 0x3FF, code ^ 0x3FF);
            decode_table[code] = Entry(K_CODES[i], code) | K_FLAG;
            decode_table[code ^ 0x3FF] = Entry(K_CODES[i], code ^ 0x3FF) | K_FLAG;
        }
    }

    /**
     * 10-bit code of byte v (HGF EDCBA) sent at running disparity rd.
     */
    private static int Code(int v, int rd, boolean k) {
        int x = v & 0x1F;
        int y = v >> 5;
        int six = (k && x == 28) ? CODE_6B_K28 : CODE_6B[x];
        boolean unbalanced = Integer.bitCount(six) != 3;
        if (rd > 0 && (unbalanced || x == 7))
            six ^= 0x3F;
        if (unbalanced)
            rd = -rd;
        // A7 avoids a run of five equal bits across the two sub-blocks; K-codes always use it.
        boolean alternate = y == 7 && (k || (rd < 0 && (x == 17 || x == 18 || x == 20))
                || (rd > 0 && (x == 11 || x == 13 || x == 14)));
        int four = CODE_4B[alternate ? 8 : y];
        if (rd > 0 && (Integer.bitCount(four) != 2 || y == 3))
            four ^= 0xF;
        return (six << 4) | four;
    }

    private static int Entry(int value, int code) {
        int disparity = 2 * Integer.bitCount(code & 0x3FF) - 10;
        return value | ((disparity & 0xFF) << 16);
    }

    static int GetBits(int entry) {
        return entry & 0x3FF;
    }

    static int GetDisparity(int entry) {
        return (byte) (entry >> 16);
    }

    static byte GetByte(int entry) {
        return (byte) entry;
    }

    static boolean IsK(int entry) {
        return (entry & K_FLAG) != 0;
    }

    static boolean IsError(int entry) {
        return (entry & ERR_FLAG) != 0;
    }
}
