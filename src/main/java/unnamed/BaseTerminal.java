/*
 * Implements the card-reader interface on top of three primitives that subclasses supply:
 * sendCommand, receiveResponse and isConnected. Each operation sends a command named by four
 * header integers plus an optional payload, then reads the reply. It takes the reply's first two
 * bytes as a big-endian status word and maps that to an integer result code, where 0 means
 * success. Payloads and reply bodies are BER-TLV. findTagAt walks them with the inner TlvParser,
 * usually starting after the status word, and buildTlv nests elements inside a 0xF0 container. The
 * keyPending and option fields carry state from one public call to the next. startTransaction,
 * requestCardRead and sendAuthorization end by sending without waiting, while readCard, verifyPin
 * and getPanData begin by reading a reply with a 100 timeout instead of sending.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public abstract class BaseTerminal implements CardReader {

    /**
     * Set in verifyPin from the first byte of tag 0xDF6E in a 0x9101 menu reply: true when that
     * byte is 3. sendAuthorization resets it to false.
     */
    private boolean optionEnabled = false;
    /**
     * Set true when verifyPin handles a 0xBF09 menu element and cleared when a 0x9808 status
     * arrives. Together with optionEnabled it decides whether the 0x9808 branch fires the blocked,
     * error and done callbacks.
     */
    private boolean optionApplied = false;
    /**
     * Set by initTables once its command gets a reply. loadAid forwards a type "01" entry only
     * while this is set, then clears it, so only the first such entry after each initTables
     * reaches the reader.
     */
    private boolean keyPending;

    /**
     * A return of 0 counts as success in sendAndReceive. startTransaction, requestCardRead and
     * sendAuthorization pass this value straight back as their own result code.
     */
    protected abstract int sendCommand(int cla, int ins, int p1, int p2, byte[] data);

    /**
     * Returns the raw reply bytes, or null when there is none. Callers pass 100, 3500 or 7000 as
     * the timeout.
     */
    protected abstract byte[] receiveResponse(int timeout);

    @Override
    public abstract boolean isConnected();

    /**
     * Returns null when the send reports non-zero, so a failed send and a missing reply look the
     * same to callers. readBigEndianShort turns either into -1.
     */
    protected final byte[] sendAndReceive(int cla, int ins, int p1, int p2, byte[] data, int timeout) {
        int result = sendCommand(cla, ins, p1, p2, data);
        if (result != 0) {
            return null;
        }
        return receiveResponse(timeout);
    }

    /**
     * Combines the first two bytes into the status word: {0x90,0x00,...} gives 0x9000. A null or
     * one-byte array gives -1, which matches no status constant, so callers fall through to their
     * catch-all error branch.
     */
    protected static int readBigEndianShort(byte[] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }

    /**
     * Packs a two-digit number into two BCD nibbles: 25 becomes 2*0x10+5 = 0x25. Only 0 to 99
     * gives valid digits, which is why callers pass the year modulo 100.
     */
    private static short toBcd(int n) {
        return (short) ((n / 10) * 0x10 + (n % 10));
    }

    private static String toHex(byte[] data) {
        return toHexRange(data, 0, data.length);
    }

    /**
     * Writes two uppercase hex digits per byte, zero-padded: {0x0A,0xFF} becomes "0AFF", and an
     * empty range gives "". Locale.US keeps the upper-casing independent of the default locale.
     */
    private static String toHexRange(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xFF;
            String prefix = b < 16 ? "0" : "";
            sb.append(prefix).append(Integer.toHexString(b).toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    /**
     * Turns each pair of hex characters into one byte: "1F0A" becomes {0x1F,0x0A}. A pair that
     * Integer.parseInt rejects, such as "ZZ", becomes 0 instead of raising an exception.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() >> 1];
        for (int i = 0; i < hex.length(); i += 2) {
            try {
                String pair = hex.substring(i, i + 2);
                result[i >> 1] = (byte) Integer.parseInt(pair, 16);
            } catch (Exception e) {
                result[i >> 1] = 0;
            }
        }
        return result;
    }

    /**
     * Keeps the first 12 characters and left-pads with '0': "1500" becomes "000000001500". Digits
     * are not checked, so a non-digit makes the Short.parseShort in sendAuthorization throw
     * NumberFormatException.
     */
    private static String normalizeTo12Digits(String pin) {
        if (pin.length() > 12) {
            pin = pin.substring(0, 12);
        }
        while (pin.length() < 12) {
            pin = "0" + pin;
        }
        return pin;
    }

    /**
     * Searches from the start of the array. Used where the input has no status-word prefix.
     */
    private byte[] findTag(byte[] data, int tag) {
        return findTagAt(data, tag, 0);
    }

    /**
     * Scans only top-level elements from offset and returns a copy of the first value with that
     * tag. Callers reach nested elements by calling again on the returned value. When the tag is
     * absent, or parsing stops at a truncated element, it returns an empty array rather than null,
     * so callers test length or compare the converted string with "".
     */
    private byte[] findTagAt(byte[] data, int tag, int offset) {
        TlvParser parser = new TlvParser(data, offset);
        while (parser.next()) {
            if (parser.tag == tag) {
                return parser.getValue();
            }
        }
        return new byte[0];
    }

    // Encodes a BER-TLV element whose value is the concatenation of the non-null parts.
    private static byte[] buildTlv(int tag, byte[]... values) {
        // Sums the child lengths while skipping nulls, which lets callers pass null for optional
        // children.
        int contentLength = 0;
        for (byte[] v : values) {
            if (v != null) {
                contentLength += v.length;
            }
        }

        int offset = 0;
        // A tag with a non-zero high byte takes two bytes, otherwise one. The header is the tag
        // bytes plus one length byte before any long-form prefix.
        if ((tag & 0xFF00) != 0) {
            offset = 3;
        } else {
            offset = 2;
        }

        // Content over 127 bytes uses the long length form: prefix 0x81 up to 255, or 0x82 plus a
        // high byte above that. For example, tag 0xF0 with 200 content bytes encodes as F0 81 C8
        // followed by the content, 203 bytes in all.
        if (contentLength > 255) {
            offset += 2;
        } else if (contentLength > 127) {
            offset++;
        }

        byte[] result = new byte[contentLength + offset];

        int pos = 0;
        if ((tag & 0xFF00) != 0) {
            result[0] = (byte) ((tag >> 8) & 0xFF);
            pos++;
        }

        result[pos++] = (byte) (tag & 0xFF);

        if (contentLength > 255) {
            result[pos++] = (byte) 0x82;
            result[pos++] = (byte) ((contentLength >> 8) & 0xFF);
        } else if (contentLength > 127) {
            result[pos++] = (byte) 0x81;
        }

        // The low byte of the length comes last in every form: it is the whole short-form length,
        // or the final byte of a long-form length.
        result[pos++] = (byte) contentLength;

        // Children are copied in argument order, so the order of the payload elements follows the
        // call site.
        for (byte[] v : values) {
            if (v != null) {
                System.arraycopy(v, 0, result, pos, v.length);
                pos += v.length;
            }
        }

        return result;
    }

    /**
     * Keeps only the low 8 bits of each short, so BCD values from toBcd pass through unchanged. An
     * empty array gives a zero-length element: tag 0x9C becomes {0x9C,0x00}.
     */
    private static byte[] buildTlvShorts(int tag, short[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return buildTlv(tag, bytes);
    }

    private void parseTerminalInfo(byte[] data, CardInfo info) {
        // Skips the two status bytes and reads the 0xF0 container. Each field below is set to ""
        // when its tag is absent.
        byte[] root = findTagAt(data, 0xF0, 2);

        byte[] serialData = findTagAt(root, 0xDF1E, 0);
        info.track1 = toHexRange(serialData, 0, serialData.length);

        byte[] tidData = findTagAt(root, 0xDF1F, 0);
        info.track2 = toHexRange(tidData, 0, tidData.length);

        byte[] aidData = findTagAt(root, 0xDF3D, 0);
        info.aidCode = toHexRange(aidData, 0, aidData.length);

        byte[] seqData = findTagAt(root, 0xDF16, 0);
        info.expiry = toHexRange(seqData, 0, seqData.length);

        // The masked PAN prefers DF44 as text and falls back to DF1A as hex.
        byte[] cardVal = findTagAt(root, 0xDF44, 0);
        if (cardVal.length > 0) {
            info.maskedPan = new String(cardVal);
        } else {
            info.maskedPan = toHex(findTag(root, 0xDF1A));
        }

        // The decision comes from the first hex digit of 9F27: '4' gives 0, '8' gives 2, and any
        // other digit or an absent tag gives 1. A value of 0x40 reads "40" and gives 0.
        String cardHex = toHex(findTag(root, 0x9F27));
        info.emvDecision = 1;
        if (cardHex.length() > 1) {
            if (cardHex.charAt(0) == '4') {
                info.emvDecision = 0;
            } else if (cardHex.charAt(0) == '8') {
                info.emvDecision = 2;
            }
        }

        byte[] modeData = findTag(root, 0x9F34);
        // Takes the low six bits of the first byte of 9F34, but only when the value is longer than
        // two bytes. A result of 3, 5 or 30 sets pinRequired. A first byte of 0x42 masks to 2, so
        // pinRequired is false.
        int modeValue = modeData.length > 2 ? (modeData[0] & 0x3F) : 0;
        info.pinRequired = (modeValue == 3 || modeValue == 5 || modeValue == 30);

        // pinBlock and keySerialNumber are written only when DF3B is present; otherwise the card
        // keeps its earlier values.
        byte[] extras = findTag(root, 0xDF3B);
        info.hasPinData = extras.length > 0;
        if (info.hasPinData) {
            info.pinBlock = toHex(extras);
            info.keySerialNumber = toHex(findTag(root, 0xDF3C));
        }

        // The whole container, as hex, replaces emvData.
        info.emvData = toHex(root);
    }

    @Override
    public final int cancel() {
        // Only status 0x6500 counts as success here. Any other status, including no reply (-1),
        // returns 31.
        byte[] response = sendAndReceive(32, 2, 0, 0, null, 3500);
        int status = readBigEndianShort(response);
        if (status != 0x6500) {
            return 31;
        }
        return 0;
    }

    @Override
    public final int getHolderInfo(String portId, AccountInfo info) {
        // Only port "00" is accepted; any other value returns 11 without sending anything.
        if (!portId.equals("00")) {
            return 11;
        }

        // The first query fills the identity strings and the second fills the numeric status
        // fields. Both must return 0x9000.
        byte[] response = sendAndReceive(32, 3, 0, 0, new byte[] {}, 3500);
        int status = readBigEndianShort(response);
        // A reply starting 00 00 gives 31. Any other non-0x9000 status, including no reply, gives
        // 16.
        if (status == 0) {
            return 31;
        }
        if (status != 0x9000) {
            return 16;
        }

        info.manufacturer = "SolraLio";

        byte[] root = findTagAt(response, 0xF0, 2);
        if (root != null) {
            byte[] tagC1 = findTagAt(root, 0xC1, 0);
            byte[] tagC3 = findTagAt(root, 0xC3, 0);
            byte[] tagC6 = findTagAt(root, 0xC6, 0);
            byte[] tagC2 = findTagAt(root, 0xC2, 0);

            String model = new String(tagC1);
            String serial = new String(tagC3);
            String version = new String(tagC6);
            String hardware = new String(tagC2);

            // When the serial text is longer than 20 characters, everything from index 20 becomes
            // serialNumber and the first 8 characters become applicationVersion2. A shorter text
            // leaves both fields untouched.
            if (serial.length() > 20) {
                info.serialNumber = serial.substring(20).trim();
                info.applicationVersion2 = serial.substring(0, 8).trim();
            }
            info.firmwareVersion = version.trim();
            // Only a hardware text of at least 8 characters sets emvL2Version, and it takes the
            // first 8.
            if (hardware.length() >= 8) {
                info.emvL2Version = hardware.substring(0, 8).trim();
            }
            info.modelName = model.trim();
            info.deviceId = "";
        }

        response = sendAndReceive(32, 4, 0, 0, new byte[] {}, 3500);
        status = readBigEndianShort(response);
        if (status == 0) {
            return 31;
        }
        if (status != 0x9000) {
            return 16;
        }

        root = findTagAt(response, 0xF0, 2);
        if (root != null) {
            byte[] deviceFlag = findTag(root, 0xD2);
            byte[] devicePort = findTag(root, 0xD4);
            if (deviceFlag.length >= 2) {
                // The first two bytes of D2 read big-endian: {0x01,0x2C} gives 300.
                info.batteryLevel = ((deviceFlag[0] & 0xFF) << 8) | (deviceFlag[1] & 0xFF);
            }
            if (devicePort.length >= 2) {
                // Byte 0 of D4 is copied as is into tamperStatus, and byte 1 equal to 1 sets
                // supported.
                info.tamperStatus = (devicePort[0] & 0xFF);
                info.supported = devicePort[1] == 1;
            }
        }

        return 0;
    }

    @Override
    public final int startTransaction(int mode, String portId) {
        // The first two commands only need some reply. The third is sent without waiting, and its
        // send code becomes the result.
        if (sendAndReceive(34, 0, 0, 0, null, 3500) == null) {
            return 31;
        }
        if (sendAndReceive(34, 2, 0, 0, new byte[] {}, 3500) == null) {
            return 31;
        }
        return sendCommand(34, 1, 0, 0, null);
    }

    @Override
    public final int encryptData(int port, String portId, Vector<String> targets) {
        // Returns 18 without contacting the reader.
        return 18;
    }

    @Override
    public final int verifyPin(CardInfo card, CardReadListener listener) {
        if (!isConnected()) {
            return 36;
        }

        // Reads one pending reply rather than sending. No reply returns 1, the same code several
        // in-progress statuses below return.
        byte[] response = receiveResponse(100);
        if (response == null) {
            return 1;
        }
        int status = readBigEndianShort(response);

        // For a 0x9101 prompt, a BF01 element must carry a one-byte DF70. 0x0A triggers onPinDone,
        // then an acknowledgement with header 146,1,240,0 and no payload is sent, and the method
        // returns 1.
        if (status == 0x9101) {
            byte[] root = findTagAt(response, 0xF0, 2);
            byte[] okButton = findTagAt(root, 0xBF01, 0);
            if (okButton.length > 0) {
                byte[] okValue = findTagAt(okButton, 0xDF70, 0);
                if (okValue.length != 1) {
                    return 16;
                }
                if (okValue[0] == 0x0A) {
                    listener.onPinDone();
                }
                sendCommand(146, 1, 240, 0, null);
                return 1;
            }
            // Without BF01, a BF09 element must exist or the result is 16. Its DF6E decides
            // optionEnabled, the listener gets onPinError then onPinDone, and the reply carries
            // DF6D with value 1, with p2 set to the payload length.
            byte[] menuElem = findTagAt(root, 0xBF09, 0);
            if (menuElem.length <= 0) {
                return 16;
            }
            byte[] menuText = findTagAt(menuElem, 0xDF6E, 0);
            if (menuText.length > 0) {
                optionEnabled = menuText[0] == 3;
            }
            optionApplied = true;
            listener.onPinError(optionEnabled);
            listener.onPinDone();
            byte[] tlvData = buildTlv(0xDF6D, new byte[] { 1 });
            sendCommand(146, 1, 240, tlvData.length, tlvData);
            return 1;
        }

        if (status == 0x90E9) {
            return 13;
        }

        // These success statuses fill the card from the reply's 0xF0 container.
        if (status == 0x9000 || status == 0x90E2 || status == 0x90E3 || status == 0x90E4 || status == 0x90E5) {
            parseTerminalInfo(response, card);
            return 0;
        }

        // Only the low byte is tested here, whatever the high byte. 0x71 increments card.counter
        // and returns 9, 0x72 decrements it and returns 8, and 0x70, 0xF0 and 0x07 return 1. For
        // example 0x6371 gives 9.
        int subStatus = status & 0xFF;
        switch (subStatus) {
            case 0x71:
                card.counter++;
                return 9;
            case 0x72:
                card.counter--;
                return 8;
            case 0x70:
                return 1;
            case 0xF0:
                return 1;
            case 0x07:
                return 1;
        }

        // The callbacks fire only when optionEnabled was set and no BF09 menu has been handled
        // since the last 0x9808. optionApplied is then cleared either way.
        if (status == 0x9808) {
            if (optionEnabled && !optionApplied) {
                listener.onPinBlocked();
                listener.onPinError(false);
                listener.onPinDone();
            }
            optionApplied = false;
            return 1;
        }

        if (status == 0x6FE0) {
            return 42;
        }
        if (status == 0x6FF0) {
            return 35;
        }
        if (status == 0x6400) {
            return 16;
        }
        if (status == 0x6500) {
            return 13;
        }
        if (status == 0) {
            return 31;
        }
        // Of the statuses still unmatched at this point, 0x640C returns 12 and 0x6405 returns 13.
        // Every other status returns 16.
        if (status != 0x9000 && status != 0x6405 && status != 0x640C) {
            return 16;
        }
        if (status != 0x6405) {
            if (status == 0x90E9) {
                return 13;
            }
            if (status == 0x640C) {
                return 12;
            }
            if (status != 0x9000 && status != 0x90E2 && status != 0x90E3 && status != 0x90E4 && status != 0x90E5) {
                return 16;
            }
            if (response.length < 20) {
                return 16;
            }
            parseTerminalInfo(response, card);
            return 0;
        }
        return 13;
    }

    @Override
    public final int readCard(CardInfo card, CardReadCallback listener) {
        if (!isConnected()) {
            return 36;
        }

        // Polls for one reply instead of sending. The status checks that follow run in order, and
        // the first match decides the code.
        byte[] response = receiveResponse(100);
        if (response == null) {
            return 1;
        }
        int status = readBigEndianShort(response);

        if (status == 0x6FD0) {
            return 34;
        }
        if (status == 0x6FE0) {
            return 42;
        }
        if (status == 0x6FF0) {
            return 35;
        }
        if (status == 0x6400) {
            return 16;
        }
        if (status == 0x6500 || status == 0x90EA) {
            return 13;
        }
        if (status == 0) {
            return 31;
        }
        if (status == 0x6600) {
            return 12;
        }
        if (status == 0x90EB) {
            return 67;
        }
        if (status != 0x9000) {
            return 16;
        }

        // A 0x9000 reply with a body carries the card data directly (cardType 0). Track1 falls
        // back from DF1E to DF4F, and track2 falls back from DF1F to DF3F. The result is 16 unless
        // service code, track1 and track2 are all non-empty.
        if (response.length > 2) {
            card.cardType = 0;
            card.cardStatus = 0;

            byte[] snBytes = findTagAt(response, 0xDF1E, 2);
            card.track1 = toHexRange(snBytes, 0, snBytes.length);
            if (card.track1.equals("")) {
                snBytes = findTagAt(response, 0xDF4F, 2);
                card.track1 = toHexRange(snBytes, 0, snBytes.length);
            }

            card.maskedPan = new String(findTagAt(response, 0xDF1A, 2));
            card.serviceCode = new String(findTagAt(response, 0x5F30, 2));
            card.cardHolderName = new String(findTagAt(response, 0x5F20, 2)).trim();

            byte[] tidBytes = findTagAt(response, 0xDF1F, 2);
            card.track2 = toHex(tidBytes);
            if (card.track2.equals("")) {
                tidBytes = findTagAt(response, 0xDF3F, 2);
                card.track2 = toHex(tidBytes);
            }

            if (card.serviceCode.equals("") || card.track1.equals("")) {
                return 16;
            }
            if (card.track2.equals("")) {
                return 16;
            }
            return 0;
        }
        // A bare 0x9000 of exactly two bytes starts the chip flow (cardType 3). A status check
        // follows, where 0x9403 gives 61, then two payload stages.
        card.cardType = 3;

        if (listener != null) {
            listener.onNotice();
        }

        byte[] r2 = sendAndReceive(65, 2, 0, 0, null, 3500);
        if (r2 == null) {
            return 31;
        }
        int s2 = readBigEndianShort(r2);
        if (s2 == 0x9403) {
            return 61;
        }
        if (s2 != 0x9000) {
            return 16;
        }

        // The time is captured once and reused for both stage payloads, so their date and time
        // tags carry identical values.
        Calendar now = Calendar.getInstance();
        // The first-stage container holds empty elements and the BCD date (9A) and time (9F21).
        // Calendar counts months from 0, hence the +1: March (2) is sent as 0x03. A time of
        // 14:07:09 becomes 9F21 03 14 07 09.
        byte[] samCmd = buildTlv(0xF0,
                buildTlvShorts(0x9C, new short[] {}),
                buildTlvShorts(0x9F02, new short[] {}),
                buildTlvShorts(0x9A, new short[] {
                        toBcd(now.get(Calendar.YEAR) % 100),
                        toBcd(now.get(Calendar.MONTH) + 1),
                        toBcd(now.get(Calendar.DATE))
                }),
                buildTlvShorts(0x9F21, new short[] {
                        toBcd(now.get(Calendar.HOUR_OF_DAY)),
                        toBcd(now.get(Calendar.MINUTE)),
                        toBcd(now.get(Calendar.SECOND))
                }),
                buildTlvShorts(0x5F2A, new short[] {}),
                buildTlvShorts(0x5F36, new short[] {}),
                buildTlvShorts(0xDF05, new short[] {}),
                buildTlvShorts(0xDF36, new short[] {}));

        response = sendAndReceive(57, 16, 0, 0, samCmd, 7000);
        status = readBigEndianShort(response);

        if (status == 0x6FD0) {
            return 34;
        }
        if (status == 0x6FE0) {
            return 42;
        }
        if (status == 0x6FF0) {
            return 35;
        }
        if (status == 0x6400) {
            return 16;
        }
        if (status == 0x6500) {
            return 13;
        }
        if (status == 0x90EA) {
            return 13;
        }
        if (status == 0) {
            return 31;
        }
        if (status == 0x90EB) {
            return 67;
        }
        // 0x9101 differs from 0x9000 only in the application-choice step below. In both cases
        // emvData is first replaced by this reply's container.
        if (status == 0x9000 || status == 0x9101) {
            byte[] root = findTagAt(response, 0xF0, 2);
            card.emvData = toHex(root);

            // Several applications on the card: let the callback pick one
            if (status == 0x9101) {
                // The nth 0x50 element labels the nth item and the nth DF04 sets its value. The
                // counters are separate, so pairing goes by order even when the tags interleave,
                // and an item missing a partner keeps that field null.
                Vector<DataItem> elements = new Vector<>();
                byte[] listData = findTag(root, 0xBF04);
                int ni = 0;
                int di = 0;
                TlvParser parser = new TlvParser(listData);
                while (parser.next()) {
                    if (parser.tag == 0x50) {
                        ni++;
                        if (ni > elements.size()) {
                            elements.add(new DataItem());
                        }
                        elements.get(ni - 1).label = new String(parser.getValue());
                    } else if (parser.tag == 0xDF04) {
                        di++;
                        if (di > elements.size()) {
                            elements.add(new DataItem());
                        }
                        elements.get(di - 1).value = toHex(parser.getValue());
                    }
                }
                if (elements.size() == 0) {
                    return 60;
                }

                // The index comes from the callback, or is 0 without one, and is sent in DF75. Any
                // 0x6Fxx status gives 13.
                byte selectedIdx = listener != null ? listener.selectApplication(elements) : 0;
                byte[] selCommand = buildTlvShorts(0xDF75, new short[] { selectedIdx });
                byte[] r = sendAndReceive(146, 1, 240, selCommand.length, selCommand, 7000);
                status = readBigEndianShort(r);
                if (status == 0x6500) {
                    return 13;
                }
                if (status == 0x90EA) {
                    return 13;
                }
                if ((status & 0xFF00) == 0x6F00) {
                    return 13;
                }
                if (status != 0x9000) {
                    return 16;
                }
                // Index 0 returns 13 even after the reader accepted it with 0x9000. Otherwise
                // emvData is replaced by the container from the selection reply.
                if (selectedIdx == 0) {
                    return 13;
                }
                root = findTagAt(r, 0xF0, 2);
                card.emvData = toHex(root);
            }

            // These fields are set before onCardRead so the callback sees the AID and label. 9F12
            // falls back to 0x50 when empty.
            card.aidCode = toHex(findTag(root, 0x84));
            card.message = new String(findTag(root, 0x9F12));
            if (card.message.equals("")) {
                card.message = new String(findTag(root, 0x50));
            }

            if (listener != null) {
                listener.onCardRead(card);
            }

            // The second-stage container reuses the same captured date and time.
            byte[] cmd = buildTlv(0xF0,
                    buildTlvShorts(0x9F02, new short[] {}),
                    buildTlvShorts(0x9A, new short[] {
                            toBcd(now.get(Calendar.YEAR) % 100),
                            toBcd(now.get(Calendar.MONTH) + 1),
                            toBcd(now.get(Calendar.DATE))
                    }),
                    buildTlvShorts(0x9F21, new short[] {
                            toBcd(now.get(Calendar.HOUR_OF_DAY)),
                            toBcd(now.get(Calendar.MINUTE)),
                            toBcd(now.get(Calendar.SECOND))
                    }),
                    buildTlvShorts(0xDF36, new short[] {}),
                    buildTlvShorts(0xDF37, new short[] {}));

            response = sendAndReceive(57, 17, 0, 0, cmd, 7000);
            status = readBigEndianShort(response);

            if (status == 0x6FD0) {
                return 34;
            }
            if (status == 0x6FE0) {
                return 42;
            }
            if (status == 0x6FF0) {
                return 35;
            }
            if (status == 0x6400) {
                return 16;
            }
            if (status == 0x6500) {
                return 13;
            }
            if (status == 0) {
                return 31;
            }
            // In this stage only 0x90A2 counts as success; even 0x9000 gives 16.
            if (status != 0x90A2) {
                return 16;
            }

            root = findTagAt(response, 0xF0, 2);
            // Appended, so emvData ends up holding the first-stage container followed by this one.
            card.emvData = card.emvData + toHex(root);

            card.cardStatus = 0;

            byte[] pan = findTag(root, 0xDF44);
            if (pan.length > 0) {
                card.maskedPan = new String(pan);
            } else {
                // The hex fallback turns every 'F' digit into 'X', so the trimming loop below can
                // only remove characters from DF44 text.
                card.maskedPan = toHex(findTag(root, 0xDF1A)).replace('F', 'X');
            }
            // Strips trailing 'F' characters while the PAN is longer than 16: "1234567890123456FF"
            // becomes 16 characters, but "123456789012345F" stays as it is.
            while (card.maskedPan.length() > 16 && card.maskedPan.charAt(card.maskedPan.length() - 1) == 'F') {
                card.maskedPan = card.maskedPan.substring(0, card.maskedPan.length() - 1);
            }

            card.sequenceNumber = toHex(findTag(root, 0x5F34));
            card.message = new String(findTag(root, 0x9F12));
            if (card.message.equals("")) {
                card.message = new String(findTag(root, 0x50));
            }

            card.serviceCode = toHex(findTag(root, 0x5F30));
            card.cardHolderName = new String(findTag(root, 0x5F20));
            card.expiry = toHex(findTag(root, 0xDF16));
            card.track2 = toHex(findTag(root, 0xDF3F));
            card.aidCode = toHex(findTag(root, 0x84));

            return 0;
        }
        return 16;
    }

    @Override
    public final int getPanData(CardNumberInfo events) {
        if (!isConnected()) {
            return 36;
        }

        do {
            // Each pass reads one reply and re-checks the connection, returning 36 if it dropped
            // during the read.
            byte[] response = receiveResponse(100);
            if (!isConnected()) {
                return 36;
            }
            if (response == null) {
                return 1;
            }

            int status = readBigEndianShort(response);

            // Only the low byte is tested, whatever the high byte. 0x71 and 0x72 adjust
            // events.counter and return 9 or 8. A low byte of 0x07 reads again instead of
            // returning.
            int subStatus = status & 0xFF;
            if (subStatus == 0x71) {
                events.counter++;
                return 9;
            }
            if (subStatus == 0x72) {
                events.counter--;
                return 8;
            }
            if (subStatus == 0x70) {
                return 1;
            }
            if (subStatus == 0xF0) {
                return 1;
            }
            if (subStatus == 0x07) {
                continue;
            }

            if (status == 0x6405) {
                return 13;
            }
            if (status == 0x640C) {
                return 12;
            }
            if (status == 0x9808) {
                return 1;
            }
            if (status == 0x6FE0) {
                return 42;
            }
            if (status == 0x6FF0) {
                return 35;
            }
            if (status == 0x6400) {
                return 16;
            }
            if (status == 0x6500) {
                return 13;
            }
            if (status == 0) {
                return 31;
            }
            if (status != 0x9000) {
                return 16;
            }

            // A success needs at least 20 bytes. Bytes 2 to 9 become pinBlock (16 hex digits) and
            // bytes 10 to 19 become keySerialNumber (20 hex digits).
            if (response.length < 20) {
                return 16;
            }
            events.pinBlock = toHexRange(response, 2, 8);
            events.keySerialNumber = toHexRange(response, 10, 10);
            return 0;

        } while (true);
    }

    @Override
    public final int finalizeTransaction(String responseCode, String issuerScript, CardInfo card) {
        // Decodes the hex script and pulls out the top-level 0x91, 0x71 and 0x72 elements. Each is
        // re-wrapped under its own tag and then nested in DF52, DF53 or DF54; one that is absent
        // or empty is left out.
        byte[] scriptData = hexToBytes(issuerScript);

        byte[] dataA = findTagAt(scriptData, 0x91, 0);
        byte[] dataAC = null;
        if (dataA.length > 0) {
            dataAC = buildTlv(0x91, dataA);
        }

        byte[] dataB = findTagAt(scriptData, 0x71, 0);
        byte[] scriptB = null;
        if (dataB.length > 0) {
            scriptB = buildTlv(0x71, dataB);
        }

        byte[] dataC = findTagAt(scriptData, 0x72, 0);
        byte[] dataC2 = null;
        if (dataC.length > 0) {
            dataC2 = buildTlv(0x72, dataC);
        }

        // DF50 always carries the single byte 1. 8A holds responseCode's bytes in the platform
        // default charset and is added only when the code is non-empty.
        byte statusByte = 1;
        byte[] cmd = buildTlv(0xF0,
                buildTlv(0xDF50, new byte[] { statusByte }),
                responseCode != null && responseCode.length() > 0 ? buildTlv(0x8A, responseCode.getBytes()) : null,
                dataAC != null ? buildTlv(0xDF52, dataAC) : null,
                scriptB != null ? buildTlv(0xDF53, scriptB) : null,
                dataC2 != null ? buildTlv(0xDF54, dataC2) : null);

        byte[] response = sendAndReceive(57, 18, 0, 0, cmd, 3500);
        // No reply gives 60 here, not the 31 other methods use. A success status fills the card
        // via parseTerminalInfo.
        if (response == null) {
            return 60;
        }

        int s = readBigEndianShort(response);
        if (s != 0x9000 && s != 0x90E2 && s != 0x90E3 && s != 0x90E4 && s != 0x90E5) {
            return 16;
        }
        parseTerminalInfo(response, card);
        return 0;
    }

    @Override
    public final int loadAid(String config) {
        // The first two characters choose the entry type and the rest is hex payload. A string of
        // two characters or fewer gives 11.
        if (config.length() <= 2) {
            return 11;
        }

        byte[] key = hexToBytes(config.substring(2, config.length()));
        String keyType = config.substring(0, 2);

        byte[] response;
        // A type "01" entry is sent only once after initTables, and later ones return 0 without
        // I/O. Types "02" and "03" send with instruction 2 or 3, and any other type gives 11.
        if (keyType.equals("01")) {
            if (keyPending) {
                response = sendAndReceive(57, 1, 0x44, 0, key, 3500);
                keyPending = false;
            } else {
                return 0;
            }
        } else if (keyType.equals("02") || keyType.equals("03")) {
            int type = keyType.equals("02") ? 2 : 3;
            response = sendAndReceive(57, type, 0x44, 0, key, 3500);
        } else {
            return 11;
        }

        int s = readBigEndianShort(response);
        // Any status other than 0x9000, including no reply, gives 11.
        if (s != 0x9000) {
            return 11;
        }
        return 0;
    }

    @Override
    public final int initTables(String sessionInfo) {
        // Only needs some reply. Success arms keyPending for the next type "01" entry in loadAid.
        byte[] r1 = sendAndReceive(57, 0, 0, 0, null, 3500);
        if (r1 == null) {
            return 31;
        }
        keyPending = true;
        return 0;
    }

    @Override
    public final int removeCard(String peripheral) {
        // Repeats the command until the status is 0x9401. The loop has no count limit, so it ends
        // only on that status or on a missing reply, which returns 31.
        while (true) {
            byte[] response = sendAndReceive(65, 1, 0, 0, null, 3500);
            if (response == null) {
                return 31;
            }
            if (readBigEndianShort(response) == 0x9401) {
                break;
            }
        }
        return 0;
    }

    @Override
    public final int requestCardRead(String mode, String reserved, String flags) {
        // The first two commands only need some reply. The third reply's status is mapped to a
        // code, and the last command, with p2 120, is sent without waiting.
        byte[] r1 = sendAndReceive(65, 0, 0, 0, null, 3500);
        if (r1 == null) {
            return 31;
        }
        byte[] r2 = sendAndReceive(57, 0, 0, 0, null, 3500);
        if (r2 == null) {
            return 31;
        }
        byte[] r3 = sendAndReceive(35, 0, 0, 0, null, 3500);
        int s = readBigEndianShort(r3);

        if (s == 0x6FD0) {
            return 34;
        }
        if (s == 0x6FE0) {
            return 42;
        }
        if (s == 0x6FF0) {
            return 35;
        }
        if (s == 0x6400) {
            return 16;
        }
        if (s == 0) {
            return 31;
        }
        if (s != 0x9000) {
            return 16;
        }
        return sendCommand(35, 1, 0, 120, null);
    }

    @Override
    public final int getTableStatus() {
        return 0;
    }

    @Override
    public final int getTerminalStatus(String config, ConfigInfo info) {
        try {
            // Once the first command gets a reply, the finally block sends the closing command on
            // every later exit: each early return and any exception.
            byte[] r1 = sendAndReceive(57, 0, 0, 0, null, 3500);
            if (r1 == null) {
                return 31;
            }

            byte[] r2 = sendAndReceive(57, 1, 0, 2, null, 3500);
            int s = readBigEndianShort(r2);
            if (s == 0) {
                return 31;
            }
            // 0x90F1 returns 0 at once, leaving info unfilled.
            if (s == 0x90F1) {
                return 0;
            }
            if (s != 0x9000) {
                return 16;
            }
            if (r2.length > 2) {
                // Everything after the status word goes into timestamp as hex.
                info.timestamp = toHexRange(r2, 2, r2.length - 2);
            }

            byte[] r3 = sendAndReceive(57, 1, 0, 1, null, 3500);
            s = readBigEndianShort(r3);
            if (s == 0) {
                return 31;
            }
            if (s == 0x90F1) {
                return 0;
            }
            if (s != 0x9000) {
                return 16;
            }

            // The fields are read from the second query's 0xF0 container. An absent tag gives "".
            byte[] root = findTagAt(r3, 0xF0, 2);
            if (root != null) {
                byte[] tag9F35 = findTagAt(root, 0x9F35, 0);
                byte[] tag9F1A = findTagAt(root, 0x9F1A, 0);
                byte[] tag9F33 = findTagAt(root, 0x9F33, 0);
                byte[] tag9F40 = findTagAt(root, 0x9F40, 0);
                byte[] tag5F2A = findTagAt(root, 0x5F2A, 0);
                byte[] tag5F36 = findTagAt(root, 0x5F36, 0);
                byte[] tag9F1E = findTagAt(root, 0x9F1E, 0);
                byte[] tagDF65 = findTagAt(root, 0xDF65, 0);
                byte[] tagDF11 = findTagAt(root, 0xDF11, 0);

                info.terminalId = toHexRange(tag9F35, 0, tag9F35.length);
                info.merchantId = toHexRange(tag9F1A, 0, tag9F1A.length);
                info.capabilities = toHexRange(tag9F33, 0, tag9F33.length);
                info.options = toHexRange(tag9F40, 0, tag9F40.length);
                info.keyA = toHexRange(tag5F2A, 0, tag5F2A.length);
                info.keyB = toHexRange(tag5F36, 0, tag5F36.length);
                info.description = new String(tag9F1E).trim();
                info.modelName = new String(tagDF65).trim();
                info.serialNumber = new String(tagDF11).trim();
            }
        } finally {
            sendAndReceive(57, 0, 0, 1, null, 3500);
        }
        return 0;
    }

    public final int exchangeKey(String publicKey, KeyData info) {
        // Needs exactly 32 hex characters, which decode to 16 bytes sent with p2 1. Success needs
        // at least 44 reply bytes: 32 go to keyValue (64 hex digits) and the next 10 to keyCheck.
        // 0x6400 gives 10, and every other outcome gives 31.
        if (publicKey.length() != 32) {
            return 11;
        }

        byte[] pubKeyBytes = hexToBytes(publicKey);
        byte[] response = sendAndReceive(32, 17, 0, 1, pubKeyBytes, 3500);
        int s = readBigEndianShort(response);

        if (s == 0x6400) {
            return 10;
        }
        if (s == 0x9000) {
            if (response.length >= 44) {
                info.keyValue = toHexRange(response, 2, 32);
                info.keyCheck = toHexRange(response, 34, 10);
                return 0;
            }
            return 31;
        }
        return 31;
    }

    public final int loadSessionKey(String sessionKey, KeyData info) {
        // Needs exactly 64 hex characters, which decode to 32 bytes sent with p2 2. A 0x9000 reply
        // of at least 34 bytes fills keyValue with its 32 bytes after the status.
        if (sessionKey.length() != 64) {
            return 11;
        }

        byte[] keyBytes = hexToBytes(sessionKey);
        byte[] response = sendAndReceive(32, 17, 0, 2, keyBytes, 3500);
        int s = readBigEndianShort(response);

        if (s == 0x6400) {
            return 10;
        }
        if (s == 0x9000) {
            if (response.length >= 34) {
                info.keyValue = toHexRange(response, 2, 32);
                return 0;
            }
            return 31;
        }
        return 31;
    }

    @Override
    public final int sendAuthorization(String amount, String otherAmount, byte reserved1, String reserved2, String reserved3, String reserved4) {
        Calendar now = Calendar.getInstance();
        // Resets both option flags so the PIN-menu handling in verifyPin starts fresh for each
        // authorization.
        optionEnabled = false;
        optionApplied = false;

        // Each amount becomes 6 BCD bytes from pairs of digits: "1500" pads to "000000001500", and
        // the pair "15" parses to 15, which toBcd packs as 0x15, giving 00 00 00 00 15 00.
        String amountDigits = normalizeTo12Digits(amount);
        short[] amountBcd = new short[6];
        for (int i = 0; i < 6; i++) {
            amountBcd[i] = toBcd(Short.parseShort(amountDigits.substring(i * 2, i * 2 + 2)));
        }

        String otherAmountDigits = normalizeTo12Digits(otherAmount);
        short[] otherAmountBcd = new short[6];
        for (int i = 0; i < 6; i++) {
            otherAmountBcd[i] = toBcd(Short.parseShort(otherAmountDigits.substring(i * 2, i * 2 + 2)));
        }

        // Sent without waiting; the send code is the result.
        return sendCommand(57, 17, 0, 0,
                buildTlv(0xF0,
                        buildTlvShorts(0x9F02, amountBcd),
                        buildTlvShorts(0x9F03, otherAmountBcd),
                        buildTlvShorts(0x9A, new short[] {
                                toBcd(now.get(Calendar.YEAR) % 100),
                                toBcd(now.get(Calendar.MONTH) + 1),
                                toBcd(now.get(Calendar.DATE))
                        }),
                        buildTlvShorts(0x9F21, new short[] {
                                toBcd(now.get(Calendar.HOUR_OF_DAY)),
                                toBcd(now.get(Calendar.MINUTE)),
                                toBcd(now.get(Calendar.SECOND))
                        }),
                        buildTlvShorts(0xDF40, new short[] {}),
                        buildTlvShorts(0xDF36, new short[] {})));
    }

    /**
     * Holds the hex strings that exchangeKey and loadSessionKey copy out of the reader's reply;
     * keyCheck is set only by exchangeKey.
     */
    public static final class KeyData {
        public String keyValue;
        public String keyCheck;
    }

    /**
     * BER-TLV reader with one- or two-byte tags and short or long-form lengths.
     */
    final class TlvParser {
        /**
         * tag, length and valueOffset describe the element most recently returned by next().
         */
        public int tag;
        public int length;
        public int valueOffset;
        private byte[] data;
        private int pos;

        public TlvParser(byte[] data) {
            this(data, 0);
        }

        public TlvParser(byte[] data, int offset) {
            this.data = data;
            this.pos = offset;
        }

        /**
         * A first tag byte whose low five bits are all set takes a second byte: 0x9F then 0x02
         * gives 0x9F02. A length byte with its top bit set gives the count of length bytes that
         * follow: 81 C8 means 200. Returns false when the data ends or an element would run past
         * the array, and findTagAt stops scanning there.
         */
        public final boolean next() {
            if (pos >= data.length)
                return false;

            tag = data[pos++] & 0xFF;
            // A tag byte with nothing after it also ends the parse.
            if (pos >= data.length)
                return false;

            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) | (data[pos++] & 0xFF);
                if (pos >= data.length)
                    return false;
            }

            length = data[pos++] & 0xFF;
            if ((length & 0x80) == 0x80) {
                int n = length & 0x7F;
                if (pos + n > data.length)
                    return false;
                length = 0;
                for (int i = 0; i < n; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            if (pos + length > data.length)
                return false;
            valueOffset = pos;
            pos += length;
            return true;
        }

        /**
         * Copies the value of the last successful next(), so each caller gets its own array.
         */
        public final byte[] getValue() {
            byte[] result = new byte[length];
            System.arraycopy(data, valueOffset, result, 0, length);
            return result;
        }

    }
}
