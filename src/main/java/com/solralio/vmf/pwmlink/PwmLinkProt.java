/*
 * Implements a stop-and-wait link protocol that carries up to 32 byte channels over a raw
 * transport, which a subclass supplies through recv_msg, send_msg and the timer hooks. Writes are
 * cut into numbered DATA frames on outQueue. Only the head frame is sent, and it leaves the queue
 * when an ACK with its sequence number arrives; a NAK resends it. Incoming bytes gather in
 * inBuffer, are scanned for a header that passes the CRC check, and are dispatched by type. DATA
 * payloads go into per-channel queues drained by peek and read, while ACK, NAK and NEEDSYNC drive
 * outQueue.
 */
package com.solralio.vmf.pwmlink;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public abstract class PwmLinkProt {

    // MSG TYPES:
    protected static final byte SYNC = 0x00;
    protected static final byte NEEDSYNC = 0x01;
    protected static final byte ACK = 0x02;
    protected static final byte NAK = 0x03;
    /**
     * DATA must stay the highest type value, because check_header rejects any type above it.
     */
    protected static final byte DATA = 0x04;
    public static final String TAG = "PwmLinkProt";
    /**
     * Number of channels: valid ids are 0 to 31, each one bit in channel_mask, and check_header
     * rejects higher channel bytes.
     */
    protected static final int INQUEUE_SIZE = 32;

    /**
     * One frame, built either for sending or parsed from received bytes. The wire layout is
     * big-endian, the ByteBuffer default: magic, type, sequence and channel bytes, then 2-byte
     * length, data CRC and header CRC, then datasize payload bytes.
     */
    public class OutputBlock {

        private static final byte MAGIC_HEADER = 0x16;
        byte magic;
        byte type;
        Sequence seq_num;
        int channel; // 1 byte
        int datasize; // 2 bytes
        int datacrc; // 2 bytes
        int headercrc; // 2 bytes
        byte data[];

        /**
         * CRC fields stay zero until set_crc runs. data is a zeroed MAX_DATA_SIZE array, and only
         * its first datasize bytes go on the wire, so control frames of size 0 send the header
         * alone.
         */
        OutputBlock(final byte mtp, final int seq, final int ch, final int tr) {
            magic = MAGIC_HEADER;
            type = mtp;
            seq_num = new Sequence();
            seq_num.setInt(seq);
            channel = ch;
            datasize = tr;
            data = new byte[MAX_DATA_SIZE];

        }

        /**
         * If the buffer is shorter than a header, magic stays 0 and check_header fails. If the
         * payload has not fully arrived, data stays a zeroed array; receiveBlock checks data only
         * once the whole frame is buffered.
         */
        OutputBlock(final byte[] buffer) {
            seq_num = new Sequence();
            data = new byte[MAX_DATA_SIZE];
            if (buffer.length < MSG_HEADER_SIZE) {
                return;
            }
            final ByteBuffer bb = ByteBuffer.wrap(buffer);

            this.magic = bb.get();
            this.type = bb.get();
            this.seq_num.setByte(bb.get());
            this.channel = (bb.get() & 255);
            // Masks read the shorts as unsigned, so 0xFFFF gives 65535, not -1.
            this.datasize = (bb.getShort() & 65535);
            this.datacrc = (bb.getShort() & 65535);
            this.headercrc = (bb.getShort() & 65535);

            if (buffer.length < MSG_HEADER_SIZE + datasize) {
                return; // we have to wait for more data
            }
            data = Arrays.copyOfRange(buffer, MSG_HEADER_SIZE, MSG_HEADER_SIZE + datasize);
        }

        /**
         * Compares the received data CRC with one computed over exactly datasize payload bytes.
         */
        boolean check_data() {
            final int crc = Crc.crc_ccitt(this.data, this.data_size(), 0);

            return this.datacrc == crc;
        }

        /**
         * Checks run in order and the first failure is logged. The type is masked, so a byte 0xFF
         * reads as 255 and is rejected.
         */
        boolean check_header() {
            String errortip = "";
            if ((this.magic & 0x00FF) != MAGIC_HEADER) {
                errortip = "magic != MAGIC_HEADER " ;
            } else if ((this.type & 0x00FF) > DATA) {
                errortip = "type > DATA " + this.type;
            } else if (this.channel > INQUEUE_SIZE - 1) {
                errortip = "channel > 31 " + this.channel;
            } else if (this.data_size() > MAX_DATA_SIZE) {
                errortip = "(data_size() > MAX_DATA_SIZE " + this.data_size();
            } else {
                // The CRC covers the first 8 header bytes, which include datacrc but not headercrc
                // itself.
                final int crc = Crc.crc_ccitt(this.get_raw_header(),
                        MSG_HEADER_SIZE - 2, 0);
                return this.headercrc == crc;
            }
            Log.d(TAG, errortip);
            return false;
        }

        int data_size() {
            return datasize;
        }

        byte[] get_raw_block() {
            byte[] out = new byte[header_size() + datasize];
            System.arraycopy(this.get_raw_header(),0,out, 0,header_size());
            System.arraycopy(this.data,0,out,header_size(),datasize);
            return out;
        }

        byte[] get_raw_header() {
            ByteBuffer bb = ByteBuffer.allocate(MSG_HEADER_SIZE);
            bb.put(this.magic);
            bb.put(this.type);
            bb.put(this.seq_num.getByte());
            bb.put((byte) this.channel);
            bb.putShort((short) this.datasize);
            bb.putShort((short) this.datacrc);
            bb.putShort((short) this.headercrc);
            return bb.array();
        }

        int header_size() {
            return MSG_HEADER_SIZE;
        }

        /**
         * Order matters: datacrc is computed first because it sits inside the 8 bytes that the
         * header CRC covers. This must be rerun after seq_num changes, which sendBlock does before
         * every send.
         */
        void set_crc() {
            this.datacrc = Crc.crc_ccitt(this.data, this.data_size(), 0);
            this.headercrc = Crc.crc_ccitt(this.get_raw_header(),
                    MSG_HEADER_SIZE - 2, 0);
        }

        int total_size() {
            return header_size() + data_size();
        }
    }

    /**
     * 8-bit sequence counter wrapping 255 to 0 upward and 0 to 255 downward.
     */
    class Sequence {

        final int MAX_VALUE = 255;
        final int MIN_VALUE = 0;

        int val;

        Sequence() {}

        /**
         * Values above 127 become negative bytes, e.g. 200 gives -56; setByte masks them back to
         * 200.
         */
        public byte getByte() {
            return (byte) this.val;
        }

        public int getInt() {
            return this.val;
        }

        /**
         * Returns the old value, so from 255 it returns 255 and leaves 0.
         */
        public int postIncrement() {
            final int ret = this.val;
            this.preIncrement();
            return ret;

        }

        public int preDecrement() {
            this.val = this.val <= MIN_VALUE ? MAX_VALUE : this.val - 1;
            return this.val;
        }

        public int preIncrement() {
            this.val = this.val >= MAX_VALUE ? MIN_VALUE : this.val + 1;
            return this.val;
        }

        /**
         * Predecessor without changing this counter: 0 gives 255, 5 gives 4.
         */
        public int returnDecValue() {
            final Sequence that = new Sequence();
            that.setInt(this.val);
            that.preDecrement();
            return that.getInt();
        }

        public void setByte(final byte v) {
            this.val = v & 0x00FF;
        }

        /**
         * An out-of-range value is only logged and is still stored.
         */
        public void setInt(final int v) {
            if (v < MIN_VALUE || v > MAX_VALUE) {
                Log.d("PwmLinkProt", "ERROR: v<MIN_VALUE || v > MAX_VALUE");
            }
            this.val = v;
        }

        /**
         * Used by the SYNC handler: a SYNC numbered 7 makes 8 the next expected DATA sequence.
         */
        public void setIntAndInc(final int v) {
            this.setInt(v);
            this.preIncrement();

        }

    }

    protected static final int MSG_HEADER_SIZE = 10;

    protected static final int MAX_DATA_SIZE = 1002;

    /**
     * 1012 bytes, the largest frame; it caps both inBuffer and each recv_msg read.
     */
    protected static final int MAX_MSG_SIZE = MSG_HEADER_SIZE + MAX_DATA_SIZE;

    /**
     * Received payload bytes per channel, indexed by channel id.
     */
    protected ArrayList<LinkedList<Byte>> inQueue;
    /**
     * Raw received bytes not yet consumed as a frame; never longer than MAX_MSG_SIZE.
     */
    protected LinkedList<Byte> inBuffer;

    /**
     * Frames awaiting ACK; the head is the one on the wire.
     */
    protected LinkedList<OutputBlock> outQueue;
    /**
     * Bit n set means channel n is open.
     */
    protected long channel_mask;
    protected Sequence out_sequence_number;
    /**
     * Sequence number the next in-order DATA frame must carry.
     */
    protected Sequence in_sequence_number;
    /**
     * True from sendBlock until an ACK, NAK or NEEDSYNC; while set, write only queues.
     */
    protected boolean wait_for_ack;

    public PwmLinkProt() {
        this.inQueue = new ArrayList<>(INQUEUE_SIZE);
        this.inBuffer = new LinkedList<>();
        this.outQueue = new LinkedList<>();
        this.channel_mask = 0;
        this.out_sequence_number = new Sequence();
        this.in_sequence_number = new Sequence();
        this.out_sequence_number.setInt(0);
        this.in_sequence_number.setInt(0);
        this.wait_for_ack = false;

        // Pre-fills all 32 lists so inQueue.get(ch) works for every valid channel.
        for (int i = 0; i < INQUEUE_SIZE; i++) {
            this.inQueue.add(i, new LinkedList<Byte>());
        }
    }

    /**
     * Discards unread bytes. Later DATA for this channel is still ACKed but dropped.
     */
    public void closeChannel(final int ch) {
        if (ch < 0 || ch > INQUEUE_SIZE - 1) {
            return;
        }
        this.channel_mask &= ~(1 << ch);
        this.inQueue.get(ch).clear();

    }

    /**
     * Returns true if the channel is open afterward, including when it already was; a repeat call
     * sends nothing.
     */
    public boolean openChannel(final int ch) {
        if (ch < 0 || ch > INQUEUE_SIZE - 1) {
            return false;
        } else if ((this.channel_mask & (long)(1 << ch)) > 0) {
            return true;
        } else {
            this.channel_mask |= 1L << ch;
        }

        // the first opened channel starts the session with a SYNC
        if ((this.channel_mask - 1 & this.channel_mask) == 0) {
            final OutputBlock block = new OutputBlock(SYNC,
                    this.out_sequence_number.postIncrement(), 0, 0);
            block.set_crc();
            this.outQueue.addLast(block);
            // sendBlock sends the queue head, which is this SYNC only when nothing was queued
            // before it.
            this.sendBlock();
        }
        return true;
    }

    /**
     * Copies up to buffer.length bytes from the channel queue without removing them. Returns -1
     * for a closed channel and 0 when it is empty.
     */
    public int peek(final int ch, final byte[] buffer) {
        if (ch < 0 || buffer == null || (1 << ch & this.channel_mask) == 0) {
            return -1;
        }
        int len = buffer.length;
        if (this.inQueue.get(ch).size() < len) {
            len = this.inQueue.get(ch).size();
        }
        int i = 0;
        for (final Byte b : this.inQueue.get(ch).subList(0, len)) {
            buffer[i] = b;
            i++;
        }
        return len;

    }

    /**
     * Same as peek but consumes the copied bytes; -1 and 0 pass through unchanged.
     */
    public int read(final int ch, final byte[] buffer) {
        final int len = this.peek(ch, buffer);

        if (len > 0) {
            this.inQueue.get(ch).subList(0, len).clear();
        }
        return len;
    }

    /**
     * Polls the transport once and feeds only the bytes received; a count of zero or below means
     * nothing arrived.
     */
    public void receiveBlock() {
        final byte [] buffer = (new byte[MAX_MSG_SIZE]);
        final int len = this.recv_msg(buffer);

        if (len <= 0) {
            return;
        }
        this.receiveBlock(Arrays.copyOf(buffer, len));

    }

    /**
     * Parses as many whole frames as the buffered bytes allow and sends one reply per frame where
     * the protocol needs one. Leftover partial bytes stay in inBuffer for the next call.
     */
    public void receiveBlock(final byte [] buffer) {
        int rd = buffer.length;

        int offset = 0, s;
        while (rd > 0 || this.inBuffer.size() > 0) {
            if (rd > 0) {
                // Appends only up to the cap: with 1000 buffered and 50 new, 12 go in now, and the
                // other 38 wait until a frame is consumed.
                final int tr = this.inBuffer.size() + rd > MAX_MSG_SIZE ? (MAX_MSG_SIZE - this.inBuffer.size())
                        : rd;
                for (int i = 0; i < tr; i++) {
                    this.inBuffer.add(buffer[offset + i]);
                }
                rd -= tr;
                offset += tr;
            }
            // A return here or at the incomplete-frame check happens only after all new bytes fit,
            // so no input is lost.
            if (this.inBuffer.size() < MSG_HEADER_SIZE) {
                return;
            }

            final byte [] hdrbuffer = new byte[this.inBuffer.size()];
            int i = 0;
            for (final Byte b : this.inBuffer) {
                hdrbuffer[i] = b;
                i++;
            }
            final OutputBlock in_block = new OutputBlock(hdrbuffer);

            // Dropping one byte and rescanning lets the parser find the next magic byte after
            // noise or a lost frame.
            if (!in_block.check_header()) {
                this.inBuffer.removeFirst();
                Log.d(TAG,
                        "No valid header found: discard one byte and re-try:");
                continue;
            } else if (this.inBuffer.size() < in_block.total_size()) {
                return;
            }

            OutputBlock answer = null;

            // The header is valid, so the frame length is trusted and the whole frame is skipped.
            // Only DATA gets a NAK; corrupt control frames are dropped.
            if (!in_block.check_data()) {
                Log.d(TAG, "data is corrupt");
                final int seq_num = in_block.seq_num.getInt();
                final int channel = in_block.channel;
                s = in_block.total_size();
                this.inBuffer.subList(0, s).clear();
                if (in_block.type == DATA) {
                    answer = new OutputBlock(NAK, seq_num, channel, 0);
                    answer.set_crc();
                } else {
                    // silently omit the protocol data
                    continue;
                }
            } else {
                switch (in_block.type) {
                    case SYNC:
                        Log.d(TAG, "Received SYNC");
                        final int syncnumber = in_block.seq_num.getInt();
                        final int channel = in_block.channel;
                        this.in_sequence_number.setIntAndInc(syncnumber);
                        answer = new OutputBlock(ACK, syncnumber, channel, 0);
                        answer.set_crc();
                        s = in_block.total_size();
                        this.inBuffer.subList(0, s).clear();

                        break;
                    case DATA:
                        Log.d(TAG, "Received DATA");

                        // Only the expected sequence is delivered, which keeps payload order
                        // across all channels.
                        if (this.in_sequence_number.getInt() == in_block.seq_num
                                .getInt()) {
                            this.in_sequence_number.postIncrement();
                            // A frame for a closed channel is still ACKed and counted, but its
                            // bytes are dropped.
                            if ((1 << in_block.channel & this.channel_mask) > 0) {
                                final int trsize = in_block.data_size();

                                for (int j = 0; trsize > j; j++) {
                                    final byte in_data = in_block.data[j];
                                    this.inQueue.get(in_block.channel).add(
                                            in_data);

                                }
                            }
                            answer = new OutputBlock(ACK,
                                    in_block.seq_num.getInt(),
                                    in_block.channel, 0);
                            answer.set_crc();
                        } else if (in_block.seq_num.getInt() == this.in_sequence_number
                                .returnDecValue()) {
                            Log.d(TAG, "dublicate message");
                            answer = new OutputBlock(ACK,
                                    in_block.seq_num.getInt(),
                                    in_block.channel, 0);
                            answer.set_crc();
                        } else {
                            // Any other gap asks the sender to resynchronize.
                            answer = new OutputBlock(NEEDSYNC,
                                    in_block.seq_num.getInt(),
                                    in_block.channel, 0);
                            answer.set_crc();
                        }
                        s = in_block.total_size();
                        this.inBuffer.subList(0, s).clear();

                        break;
                    case ACK:
                        final int ack_seq_num = in_block.seq_num.getInt();
                        s = in_block.total_size();
                        this.inBuffer.subList(0, s).clear();
                        // A stale or unmatched ACK is ignored: no reply, and the head stays
                        // queued.
                        if (this.outQueue.isEmpty()
                                || this.outQueue.getFirst().seq_num.getInt() != ack_seq_num) {
                            continue;
                        }
                        Log.d(TAG, "Received ACK");
                        this.outQueue.removeFirst();
                        this.stopTimer();
                        this.wait_for_ack = false;

                        this.sendBlock();
                        break;
                    case NAK:
                        Log.d(TAG, "Received NAK");
                        // The NAK's sequence number is not checked; the current head is resent.
                        this.stopTimer();
                        this.wait_for_ack = false;
                        s = in_block.total_size();
                        this.inBuffer.subList(0, s).clear();
                        this.sendBlock();

                        break;
                    case NEEDSYNC:
                        Log.d(TAG, "Received NEEDSYNC");
                        // The new SYNC and all queued frames are renumbered in a row. With the
                        // counter at 10 and queue [D8, D9], this gives [SYNC10, D11, D12] and
                        // leaves the counter at 13. The peer's SYNC handler then expects 11.
                        final OutputBlock needsync = new OutputBlock(SYNC, 0, 0,
                                0);

                        this.outQueue.addFirst(needsync);
                        for (final OutputBlock o : this.outQueue) {
                            o.seq_num
                                    .setInt(this.out_sequence_number
                                            .postIncrement());
                        }
                        this.stopTimer();
                        this.wait_for_ack = false;
                        s = in_block.total_size();
                        this.inBuffer.subList(0, s).clear();

                        this.sendBlock();

                        break;
                }
            }
            // Replies go out right away and never enter outQueue, so they are not retransmitted.
            if (answer != null) {
                this.send_msg(answer.get_raw_block());
            }
        }
    }

    /**
     * Fills the buffer with up to its length in received bytes and returns the count, or zero or
     * below when there is none.
     */
    protected abstract int recv_msg(byte[] bb);

    /**
     * Sends the queue head again or for the first time; an empty queue leaves wait_for_ack
     * unchanged.
     */
    public void sendBlock() {
        if (this.outQueue.isEmpty()) {
            return;
        }
        final OutputBlock block = this.outQueue.getFirst();
        block.set_crc();
        this.startTimer();
        this.wait_for_ack = true;
        this.send_msg(block.get_raw_block());
    }

    /**
     * The result is ignored here; a failed send is recovered only by a NAK or another call to
     * sendBlock.
     */
    protected abstract boolean send_msg(byte[] bb);

    protected abstract void startTimer();

    protected abstract void stopTimer();

    /**
     * Returns false for an invalid or closed channel or a null buffer. The bytes are queued, not
     * yet delivered, when true is returned.
     */
    public boolean write(final int ch, final byte[] buffer) {
        if (ch < 0 || ch > INQUEUE_SIZE - 1) {
            return false;
        } else if ((this.channel_mask & 1 << ch) == 0) {
            return false;
        }

        if (buffer == null || buffer.length < 0) {
            return false;
        } else if (buffer.length == 0) {
            // nothing to write
            return true;
        }

        int totalWritten = 0;
        while (buffer.length > totalWritten) {
            // Cuts the buffer into frames of at most MAX_DATA_SIZE, e.g. 2500 bytes become 1002,
            // 1002 and 496 with consecutive sequence numbers.
            final int dataSize = (buffer.length - totalWritten) > MAX_DATA_SIZE ? MAX_DATA_SIZE
                    : buffer.length - totalWritten;

            final OutputBlock block = new OutputBlock(DATA,
                    this.out_sequence_number.postIncrement(), ch, dataSize);
            block.data = Arrays.copyOfRange(buffer, totalWritten,
                    totalWritten + dataSize);
            this.outQueue.addLast(block);
            totalWritten += dataSize;
        }
        // If a frame is already awaiting ACK, the new frames are sent later from the ACK handler.
        if (!this.wait_for_ack) {
            this.sendBlock();

        }
        return true;
    }
}
