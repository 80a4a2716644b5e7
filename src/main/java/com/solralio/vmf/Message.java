package com.solralio.vmf;

import java.nio.ByteBuffer;

/**
 * Message class.
 * <pre>
 * Type:
 *     Specify if the message is a Command (0x00), a Request(0x20)
 *               or a Response (0x40 or 0x80).
 * </pre>
 */
class Message {
    /**
     * Cap on the declared payload length, checked before the data array is allocated.
     */
    static final int MAX_MESSAGE_SIZE = 1048576; //1024*1024 bytes
    private int index;
    private byte rawMessage[];
    private boolean header;
    private int destinationId;
    private int sourceId;
    private int type;
    private int instruction;
    private int length = 0;
    private byte data[];

    /**
     * Default constructor
     */
    public Message() {
    }

    /**
     * Message constructor
     *
     * @param type          VMF messageType
     */
    public Message(int destinationId, int sourceId, int type, int instruction, byte[] userData,
            boolean header) {
        this.destinationId = destinationId;
        this.sourceId = sourceId;
        this.type = type;
        this.instruction = instruction;
        this.data = userData;
        this.header = header;
    }

    /**
     * Message constructor, parses a raw message
     *
     * @throws MessageIncomplete
     */
    public Message(byte[] rawMsg) throws MessageIncomplete {
        // At least the 8 header bytes are required. Shorter input is rejected before any parsing.
        if (rawMsg.length < Constants.VMF_HEADER_SIZE) {
            throw new MessageIncomplete();
        }
        this.rawMessage = rawMsg;
        // Starts at -1 because nextIndex pre-increments, so the first byte read is at index 0.
        index = -1;
        //header
        setDestinationId(rawMsg[nextIndex()] & 0xFF);
        // Masking with 0xFF turns each signed byte into an unsigned id from 0 to 255.
        setSourceId(rawMsg[nextIndex()] & 0xFF);
        setType(rawMsg[nextIndex()] & 0xFF);
        setInstruction(rawMsg[nextIndex()] & 0xFF);
        // The length field occupies offsets 4 to 7.
        setLength(getUserDataLength());
        // An oversized length leaves data unset and length at 0, so the size check below passes
        // and only the header is kept.
        if (length > MAX_MESSAGE_SIZE || length < 0) {
            Log.e("Message", "Error:Received Message class with field length > MAX_MESSAGE_SIZE. " +
                    "Length=" + length);
            setLength(0);
        } else {
            //data
            byte buff[] = new byte[length];
            // nextIndex throws MessageIncomplete once the input runs out, so a payload shorter
            // than declared ends parsing here.
            for (int i = 0; i < buff.length; i++) {
                if (index >= rawMsg.length) {
                    break;
                }
                buff[i] = rawMsg[nextIndex()];
            }
            setData(buff);
        }
        if (length > (rawMsg.length - Constants.VMF_HEADER_SIZE)) {
            // rawMessage maybe has some empty bits and it is not error
            throw new MessageIncomplete();
        }
        // Keeps only the bytes consumed, which is 8 plus length. For example, 20 input bytes
        // declaring length 4 keep 12, and the trailing 8 are dropped.
        byte[] chars = new byte[index + 1];
        System.arraycopy(rawMsg, 0, chars,
                0, index + 1);
        setRawMessage(chars);
    }

    /**
     * Calculate the length of the user data field
     *
     * @return Number of user data
     * @throws MessageIncomplete
     */
    private int getUserDataLength() throws MessageIncomplete {
        // ByteBuffer is big-endian by default. The bytes 00 00 01 00 give 256, and a set top bit
        // gives a negative length.
        ByteBuffer charBuffer = ByteBuffer.allocate(4);
        charBuffer.put(rawMessage[nextIndex()]);
        charBuffer.put(rawMessage[nextIndex()]);
        charBuffer.put(rawMessage[nextIndex()]);
        charBuffer.put(rawMessage[nextIndex()]);
        return charBuffer.getInt(0);
    }

    /**
     * Advances to the next byte of the raw message.
     *
     * @return the new index
     * @throws MessageIncomplete if the raw message has no more bytes
     */
    private int nextIndex() throws MessageIncomplete {
        // Pre-increment: index always points at the byte just returned.
        if ((++index) < rawMessage.length) {
            return index;
        } else {
            throw new MessageIncomplete();
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public int getInstruction() {
        return instruction;
    }

    public int getLength() {
        // A message built from fields has length 0, so the data array's size is used and then
        // cached.
        if (length == 0 && data != null) {
            length = data.length;
        }
        return length;
    }

    byte[] getRawMessage() {
        return rawMessage;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getType() {
        return type;
    }

    public boolean isHeader() {
        return header;
    }

    public void setData(byte data[]) {
        this.data = data;
    }

    public void setDestinationId(int id) {
        this.destinationId = id;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }

    void setLength(int length) {
        this.length = length;
    }

    private void setRawMessage(byte[] raw) {
        rawMessage = raw;
    }

    public void setSourceId(int id) {
        this.sourceId = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Special Exception class.
    static public class MessageIncomplete extends Exception {
    }
}
