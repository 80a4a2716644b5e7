/*
 * Splits a byte array into numbered, framed IJackMessageBlock chunks, or collects received blocks,
 * and joins their payloads again through getData. The instance is its own iterator, so hasNext,
 * next and getCurrent share one cursor. It also answers whether the last block closes the message
 * and whether the joined payload starts with a callback request code.
 */
package com.solralio.vmf.ijack;

import com.solralio.vmf.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IJackMessage implements Iterable<IJackMessageBlock>, Iterator<IJackMessageBlock> {

    /**
     * The payload length occupies the low 12 bits of the block header, which caps one block at
     * this size.
     */
    public static final int MAX_BLOCK_LENGTH = 4095; // (2^12)-1
    /**
     * The block number occupies the high 4 bits of the same header.
     */
    public static final int MAX_NUMBER_OF_BLOCKS = 15; // 2^4 - 1

    /**
     * Index of the next block that next returns; it starts at 0.
     */
    private int currentBlockIndex;
    private List<IJackMessageBlock> blocks;

    private static final String TAG = "IJackMessage";

    public IJackMessage() {
        blocks = new ArrayList<IJackMessageBlock>();
    }

    public IJackMessage(byte[] bytes) {

        // 5000 bytes give ceil(1.22) = 2 blocks. An empty array gives 0 blocks and an empty
        // message.
        int numberOfBlocks = (int) Math.ceil(bytes.length / (double) MAX_BLOCK_LENGTH);

        if (numberOfBlocks > MAX_NUMBER_OF_BLOCKS) {
            throw new RuntimeException("Max number of blocks reached.");
        }

        blocks = new ArrayList<IJackMessageBlock>();
        int start = 0;
        int end = Math.min(bytes.length, MAX_BLOCK_LENGTH);
        for (int blockNum = 0; blockNum < numberOfBlocks; blockNum++) {
            byte[] bbb = Arrays.copyOfRange(bytes, start, end);

            try {
                // Only the final block is flagged complete and so ends with ETX. A block whose
                // construction throws IOException is logged and left out.
                blocks.add(new IJackMessageBlock(bbb, (byte) blockNum, blockNum == numberOfBlocks - 1));
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

            start = end;
            end = Math.min(end + MAX_BLOCK_LENGTH, bytes.length);
        }
    }

    public void addBlock(IJackMessageBlock block) {
        if (blocks.size() > MAX_NUMBER_OF_BLOCKS) {
            throw new RuntimeException("Max number of blocks reached.");
        }

        blocks.add(block);
    }

    public void clear() {
        blocks.clear();
    }

    /**
     * Returns the block most recently returned by next, or null before the first next call.
     */
    public IJackMessageBlock getCurrent() {
        int index = currentBlockIndex - 1;
        IJackMessageBlock block = null;

        if (index < 0 || index >= blocks.size()) {
            block = null;
        } else {
            block = blocks.get(index);
        }

        return block;
    }

    /**
     * Joins the payloads of all blocks in list order, with the framing bytes and CRC stripped.
     */
    public byte[] getData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (IJackMessageBlock block : blocks) {
            byte[] data = block.getInternalData();
            outputStream.write(data, 0, data.length);
        }

        byte[] retValue = outputStream.toByteArray();

        try {
            outputStream.close();
        } catch (IOException ex) {
            Log.d(TAG, ex.getMessage());
        }

        return retValue;
    }

    public int getNumberOfBlocks() {
        return blocks.size();
    }

    @Override
    public boolean hasNext() {
        return currentBlockIndex < blocks.size();
    }

    public boolean isCallBackRequest() {
        byte[] data = getData();
        // A joined payload shorter than two bytes makes these index accesses throw.
        int request_tag = data[0] & 0xFF; // cast to int
        int cmd_class = data[1] & 0xFF; // cast to int

        return request_tag == CallbackRequestTag.EMV_CALLBACK_REQUEST_SW1 &&
                (cmd_class == CallbackRequestTag.EMV_EXTERNAL_CARD_READER_REQUEST || cmd_class == CallbackRequestTag.EMV_TRACE_DATA_FOLLOWS_REQUEST || cmd_class == CallbackRequestTag.EMV_TRANSACTION_REQUEST);
    }

    public boolean isComplete() {
        boolean result = false;

        if (blocks.size() > 0) {
            byte[] data = blocks.get(blocks.size() - 1).getData();
            // A frame ends with the end marker and two CRC bytes, so the third byte from the end
            // is ETX on a final block and ETB when more blocks follow.
            result = data[data.length - 3] == IJackMessageBlock.VMF_ETX;
        }

        return result;
    }

    @Override
    public Iterator<IJackMessageBlock> iterator() {

        // Returns this instance, so a second loop over the same message continues from the shared
        // cursor.
        return this;
    }

    @Override
    public IJackMessageBlock next() {

        if (currentBlockIndex >= blocks.size()) {
            throw new NoSuchElementException();
        }

        IJackMessageBlock block = blocks.get(currentBlockIndex);
        currentBlockIndex++;

        return block;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
