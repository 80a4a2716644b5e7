/*
 * Carries messages between the app and a VX600 device over a Bluetooth byte stream, using a
 * VxBTProtocol link with '='-marker framing on top. Outgoing messages get an 8-byte header and go
 * to link channel 0 or 1. The link's frames return through writeData, which adds "=2" and doubles
 * every '=' before sendData. Incoming bytes enter processIncomingMessage, which strips a marker
 * header, unescapes the payload up to the next lone '=', feeds it to the link and drains complete
 * messages from link channels 1 and 0 to the listener.
 */
package com.solralio.vmf;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

class VxBTClient extends BTClient
{
	private static final String TAG = "VxBTClient";

	/**
	 * extractMessages casts the installed dataReceiverListener to this type before calling
	 * onReceived.
	 */
	interface CommandDataReceiverListener extends BTDataReceiverListener
	{
		/**
		 * msgType is the character value '4' for link channel 1 and '2' for any other channel.
		 */
		void onReceived(int msgType, Message msg);
	}

	// Using protocol of the VX600 device over BT
	private VxBTProtocol protocolStream = new VxBTProtocol(this);
	/**
	 * Start of the payload in the buffer being parsed; reset to 0 on every processIncomingMessage
	 * call.
	 */
	private int indexFrom;
	private int destChannel;
	/**
	 * Channel byte ('2' to '6') from the most recent "=N" header; it persists across calls.
	 */
	private int lastMsgCh;

	/**
	 * Escapes by writing each '=' twice, so {a,=,b} becomes a==b and a lone '=' can only be a
	 * frame marker.
	 */
	private void addMarker(byte[] src, ByteArrayOutputStream output)
	{
		for (int i = 0 ; i < src.length ; ++i) {
			if (src[i] == '=') {
				output.write(src[i]);
			}
			output.write(src[i]);
		}
	}

	/**
	 * Returns the index of the first '=' not paired with a following '=', or the length if there
	 * is none; "ab==c=d" gives 5, and a trailing '=' counts as a marker.
	 */
	private int findNextMarker(byte[] source) {
		for (int i = 0 ; i < source.length ; ++i) {
			if (source[i] == '=') {
				if ((i + 1) < source.length && source[i + 1] == '=') {
					++i;
				}
				else {
					return i;
				}
			}
		}
		return source.length;
	}

	/**
	 * Reverses addMarker by dropping the second byte of each "==" pair, so a==b becomes a=b.
	 */
	private void removeMarker(byte[] source, ByteArrayOutputStream output)
	{
		for (int i = 0 ; i < source.length ; ++i) {
			output.write(source[i]);
			if (source[i] == '=' && (i + 1) < source.length && source[i + 1] == '=') {
				++i;
			}
		}
	}

    /**
     * Returns 0 on success, -2 when not connected, when the link write fails or on IOException,
     * and -4 when the length is over 6144.
     */
    private int sendViaPwmLinkProtocol(Message cmd, int destCh)
    {
        int ret = 0;
        boolean errMsg = false;
        String error = "";
        if(!isConnected()) {
            error = "writeData: Bluetooth not connected yet!";
            errMsg = true;
            ret = -2;
		}
		else if(cmd.getLength() <= 6144) {
				ByteArrayOutputStream characters = new ByteArrayOutputStream();
                try {
                    // write(int) emits only the low 8 bits; these four bytes plus the 4-byte
                    // length make the 8-byte header that extractMessages requires.
                    characters.write(cmd.getDestinationId());
                    characters.write(cmd.getSourceId());
                    characters.write(cmd.getType());
                    characters.write(cmd.getInstruction());
                    // ByteBuffer is big-endian by default, so a length of 300 is sent as 00 00 01
                    // 2C.
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.putInt(cmd.getLength());
                    characters.write(buffer.array());
                    if (cmd.getData() != null)
                        characters.write(cmd.getData());

			        if(!protocolStream.write(destCh, characters.toByteArray())) {
		                ret = -2;
			        }
                    characters.close();
                }
                catch(IOException e) {
                    Log.e(TAG, "sendViaPwmLinkProtocol: Failed");
                    e.printStackTrace();
                    ret = -2;
                }
		}
		else {
			error = String.format("writeData: User data exceeds %d bytes length!", Constants.VMF_MAX_BUFFER_SIZE);
            errMsg = true;
            ret = -4;
		}
		if(errMsg) {
            Log.w(TAG, error);
        }
        return ret;
    }

	public void closeChannels()
	{
		protocolStream.closeChannel(0);
		protocolStream.closeChannel(1);
	}

	protected void extractMessages(int srcChannel) {
		Message cmd;
		int length;
		int channel = (srcChannel == 1) ? '4' : '2';

        while(0 < protocolStream.getDataSize(srcChannel)) {
			int dataSize = protocolStream.getDataSize(srcChannel);
			// Fewer than 8 bytes cannot hold a full header.
			if (dataSize < 8) {
				break;
			}
			int offset = 0;
			byte[] source = new byte[dataSize];
			// peek copies without consuming, so an incomplete message stays queued until more
			// bytes arrive.
			protocolStream.peek(srcChannel, source);
			while (offset + 8 <= source.length) {
				try {
					cmd = new Message(Arrays.copyOfRange(source, offset, source.length));
					length = cmd.getRawMessage().length;
					if (dataReceiverListener != null) {
						((CommandDataReceiverListener) dataReceiverListener).onReceived(channel, cmd);
					}
				} catch (Message.MessageIncomplete e) {
					// Returning leaves the partial message in the queue for a later call.
					return;
				}
				offset += length;
				byte[] buf = new byte[length];
				// Consumes exactly the parsed message's bytes, so the queue stays aligned with
				// offset.
				protocolStream.read(srcChannel, buf);
			}
		}
    }

	public boolean openChannels()
	{
		// && short-circuits, so channel 1 is opened only if channel 0 opened.
		return protocolStream.openChannel(0) &&
		protocolStream.openChannel(1);
	}

	@Override protected void processIncomingMessage(byte[] buffer) {
		indexFrom = 0;
		destChannel = lastMsgCh;

		if (buffer.length <= 0) {
			return;
		}
		// A lone '=' may be a header split across reads; returning here leaves readBuffer
		// untouched.
		if (buffer[0] == '=' && buffer.length == 1) {
			return;
		}

		if (buffer[0] == '=' && buffer.length > 1) {
			if (buffer[1] >= '2' && buffer[1] <= '6') { // msg channel
				destChannel = buffer[1];
				lastMsgCh = destChannel;
				indexFrom += 2;
			}
			else if (buffer[1] == '=') {
				// escaped '=' in the data, no header to skip
			}
			else if (buffer.length > 2) {
				// Error headers "=e0" to "=e7" are skipped; "=e7" is also answered by sending
				// "=o2".
				if (buffer[1] == 'e' && buffer[2] >= '0' && buffer[2] <= '7') { // error
					if (buffer[2] == '7') {
						sendData("=o2");
					}
					indexFrom += 3;
				}
				else if ((buffer[1] == 'o' && buffer[2] >= '2' && buffer[2] <= '6') ||
					(buffer[1] == 'c' && buffer[2] >= '2' && buffer[2] <= '6')) {
					indexFrom += 3;
				}
				else { // unexpected sequence after marker
					indexFrom++;
					Log.d(TAG, "BT protocol error 1");
				}
			}
			else { // marker without a complete sequence
				indexFrom++;
				Log.d(TAG, "BT protocol error 2");
			}
		}

		// The header used the whole buffer, so nothing is left to feed or keep.
		if (indexFrom >= buffer.length) {
			readBuffer.reset();
			return;
		}

		byte[] source = Arrays.copyOfRange(buffer, indexFrom, buffer.length);
		int ind = findNextMarker(source);

		// For "=2ab=3c", indexFrom is 2 and ind is 2, so "ab" is decoded and "=3c" remains.
		byte[] toDecode = Arrays.copyOfRange(buffer, indexFrom, indexFrom + ind);
		byte[] remaining = Arrays.copyOfRange(buffer, indexFrom + ind, buffer.length);
		ByteArrayOutputStream characters = new ByteArrayOutputStream();
		removeMarker(toDecode, characters);

		protocolStream.receiveBlock(characters.toByteArray());
		// Channel 1 is drained before channel 0.
		extractMessages(1);
		extractMessages(0);

		// Each call handles one segment and recurses on the rest, so recursion depth grows with
		// the number of markers in one buffer.
		readBuffer.reset();
		readBuffer.write(remaining, 0, remaining.length);
		processIncomingMessage(readBuffer.toByteArray());
	}

	public int writeCommandData(Message data) {
		return sendViaPwmLinkProtocol(data, 0);
	}

	/**
	 * Returns 0 or -2; VxBTProtocol.send_msg treats -2 as failure.
	 */
	public int writeData(byte[] data)
	{
		int ret = 0;
		ByteArrayOutputStream characters = new ByteArrayOutputStream();
		try {
			characters.write(data);
			byte[] tmp = characters.toByteArray();
			characters.reset();
			// "=2" is the channel header that processIncomingMessage recognises on the receiving
			// side.
			characters.write("=2".getBytes());
			addMarker(tmp, characters);
			sendData(characters.toByteArray());
            characters.close();
		}
		catch (IOException e) {
			Log.e(TAG, "writeData: Send Failed");
			e.printStackTrace();
			ret = -2;
		}
		return ret;
	}

	public int writeRemoteData(Message cmd)
	{
		return sendViaPwmLinkProtocol(cmd, 1);
	}

}
