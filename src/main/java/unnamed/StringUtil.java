/*
 * Pads, truncates and hex-encodes strings for fixed-width fields.
 */
package unnamed;

import java.util.Locale;

public final class StringUtil {
    /**
     * Null counts as empty and longer text is cut to length; for example, padRight("ab", ' ', 4)
     * gives "ab  ".
     */
    public static String padRight(String text, char padder, int length) {
        if (text == null) text = "";
        if (text.length() > length) text = text.substring(0, length);
        while (text.length() < length) text = text + String.valueOf(padder);
        return text;
    }

    /**
     * Pads with zeros on the left, so padLeft("42", 5) gives "00042"; longer text keeps its first
     * characters.
     */
    public static String padLeft(String text, int length) {
        if (text == null) text = "";
        if (text.length() > length) text = text.substring(0, length);
        while (text.length() < length) text = "0" + text;
        return text;
    }

    public static String toHex(byte[] block) {
        int offset = 0;
        int length = block.length;

        StringBuilder buffer = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // Masking gives 0 to 255, and values under 16 get a leading zero: byte -1 becomes FF
            // and 10 becomes 0A.
            int b = block[i] & 0xFF;
            buffer.append((b>=16?"":"0") + Integer.toHexString(b).toUpperCase(Locale.US));
        }
        return buffer.toString();
    }
}
