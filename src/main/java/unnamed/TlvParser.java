/*
 * Parses a hex string of BER-TLV items into a map from tag hex to value hex; a later duplicate tag
 * overwrites an earlier one.
 */
package unnamed;

import java.util.TreeMap;

public final class TlvParser
{
    public static TreeMap<String, String> parseTlv(String tlvList)
    {
        int offset = 0;
        int listLength = tlvList.length();
        TreeMap<String, String> items = new TreeMap<>();
        while (offset < listLength)
        {
            String tag = tlvList.substring(offset, offset+2);
            offset += 2;

            // When the low five bits are all set, more tag bytes follow, each with bit 7 set until
            // the last; for example, '9F0E' reads '9F' and then '0E'.
            if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F)
            {
                do
                {
                    tag += tlvList.substring(offset, offset+2);
                    offset += 2;
                }
                while ((Integer.parseInt(tag.substring(tag.length() - 2), 16) & 0x80) == 0x80);
            }

            int len = Integer.parseInt(tlvList.substring(offset, offset+2), 16);
            offset += 2;

            if ((len & 0x80) == 0x80)
            {
                // comprimento em formato longo: os bits baixos dão a quantidade de bytes do comprimento
                int lenBytes = (len & (~0x80));
                // For example, '820100' gives lenBytes 2 and a length of 0x0100 = 256 bytes, which
                // is 512 hex characters.
                len = Integer.parseInt(tlvList.substring(offset, offset + (lenBytes * 2)), 16);
                offset += (lenBytes * 2);
            }

            items.put(tag, tlvList.substring(offset, offset + (len * 2)));
            offset += (len * 2);
        }

        return items;
    }
}
