/*
 * Frames one payload chunk as STX, 'A', two header bytes, the payload, an end marker and a CRC-16.
 * The header keeps the block number in its top 4 bits and the payload length in its low 12. A
 * block built from received bytes is decoded with the same layout, and isComplete and isValid
 * check its size and CRC.
 */
package com.solralio.vmf.ijack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class IJackMessageBlock {

    public static final byte VMF_ETX = 0x03;
    public static final byte VMF_EOT = 0x04;
    public static final byte VMF_ENQ = 0x05;
    public static final byte VMF_ACK = 0x06;
    public static final byte VMF_NAK = 0x15;
    public static final byte VMF_ETB = 0x17;
    public static final byte VMF_STX = 0x02;

    public static final byte VMF_A = 0x41;

    /**
     * 1 (STX) + 1 ('A') + 2 (header) + 1 (ETX/ETB) + 2 (CRC) = 7.
     */
    public static final byte BLOCK_PROTOCOL_INFO_LENGTH = 7; // STX + 'A' + (length - 2) + (ETX/ETB)
    // + CRC

    private byte[] data;

    public IJackMessageBlock(byte[] data) {
        this.data = data;
    }

    public IJackMessageBlock(byte[] dataInternal, byte blockNumber, boolean complete) throws IOException {
        int length = dataInternal.length;
        int total_length;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(VMF_STX);
        outputStream.write(VMF_A);
        total_length = codeLengthBytes(blockNumber, length);
        // Written high byte first. Block 1 with 905 bytes gives 905 + 4096 = 5001 = 0x1389, so the
        // bytes are 0x13, 0x89.
        outputStream.write(total_length >> 8);
        outputStream.write(total_length);
        outputStream.write(dataInternal);

        byte blockEnd = complete ? VMF_ETX : VMF_ETB;
        outputStream.write(blockEnd);

        byte[] header = outputStream.toByteArray();

        // The CRC covers STX through the end marker and is appended big-endian, which is how
        // Utils.checkCRC reads it back.
        int crc = Utils.calculateCRC(header);
        outputStream.write(crc >> 8);
        outputStream.write(crc);

        data = outputStream.toByteArray();

        outputStream.close();

    }

    private int codeLengthBytes(int blockNumber, int length) {
        // A length above 4095 would spill into the block-number bits.
        return length + (blockNumber << 12);
    }

    private int decodeLength(int totalLength) {
        return totalLength & 0x0FFF;
    }

    public int decodeBlockNumber() {
        int retVal = -1;

        // Returns -1 when the array is too short to hold the header byte.
        if (data.length >= 3) {
            int a = data[2] & 0xFF; // cast to int
            retVal = a >> 4;
        }

        return retVal;
    }

    public int getBlockLength() {
        int ret = 0;

        if (data.length >= 4) {
            int a = data[2] & 0xFF;
            a = a << 8;
            int b = data[3] & 0xFF;
            ret = decodeLength(a + b);
        }

        return ret;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getInternalData() {
        // Remove STX, A, length bytes, and ETB/ETX + CRC from the end
        return Arrays.copyOfRange(data, 4, data.length - 3);
    }

    public boolean isComplete() {
        // A 905-byte payload needs 905 + 7 = 912 bytes.
        return data.length == getBlockLength() + BLOCK_PROTOCOL_INFO_LENGTH;
    }

    public boolean isValid() {
        return Utils.checkCRC(data);
    }
}
