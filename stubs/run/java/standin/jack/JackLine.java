/*
 * E105 audio-jack reader stand-in, used by runs and tests: the audio jack as the reader's modem sees it
 * (replaces the sled's analog front end). It hears what the app plays (ShadowJackAudioTrack hands over
 * each write), turns the samples into symbols with the project's own BitFramer and SymbolDecoder and
 * frames them (SOF, type, length, data, 16-bit sum). Link level, as the sled does it: an iJack block
 * with a good CRC is ACKed (type 0, 06) and handed to the reader (JackReader), a bad one gets no answer;
 * ACK/NAK frames end the reader's own wait; wake-up, volume, uplink rate, protocol query, echo and
 * increment-and-echo are answered here. What the reader says is encoded with the project's own
 * SymbolEncoder (8b/10b, MSB first, half-step edges) at the uplink rate and volume the app set, and
 * played into the phone's microphone: this class is the source of Robolectric's ShadowAudioRecord. While
 * the reader is quiet the microphone hears silence, five times faster than real time (the app's handshakes
 * with its decoding thread and its thread joins wait for the next block).
 */
package standin.jack;

import android.media.AudioRecord;

import com.solralio.ijack.analogcomms.BitFramer;
import com.solralio.ijack.analogcomms.Ksym;
import com.solralio.ijack.analogcomms.Kval;
import com.solralio.ijack.analogcomms.Symbol;
import com.solralio.ijack.analogcomms.SymbolDecoder;
import com.solralio.ijack.analogcomms.SymbolEncoder;
import com.solralio.vmf.ijack.IJackMessage;
import com.solralio.vmf.ijack.IJackMessageBlock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAudioRecord;

final class JackLine implements ShadowAudioRecord.AudioRecordSource {
	static final int SAMPLE_RATE = 44100;
	/** Largest payload the sled takes in one frame, reported to the protocol query. */
	private static final int MAX_PAYLOAD = 1024;
	private static final long SECOND = 1000000000L;
	/** How much faster than real time silence reaches the app. */
	private static final int QUIET_SPEEDUP = 5;

	private static volatile JackLine current;

	private final JackReader reader;

	// what the app plays: 4 samples per bit at full scale
	private final Object hearing = new Object();
	private final BitFramer framer = new BitFramer(4, 10000);
	private final SymbolDecoder decoder = new SymbolDecoder();
	private final Symbol symbol = new Symbol();
	private boolean[] bits = new boolean[0];
	private int frameState = -4;
	private int frameType;
	private int frameLength;
	private int frameSum;
	private int frameSumRead;
	private byte[] frameData;
	// iJack blocks of the command being received
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private int nextBlock;
	// the block whose ACK was lost, and how many repeats of a block were heard
	private boolean dropAck;
	private byte[] unacked;
	private int repeats;

	// what the reader says
	private final SymbolEncoder encoder = new SymbolEncoder();
	private volatile int samplesPerBit = 4;
	private volatile int amplitude = 48 * 512;
	private final BlockingQueue<Byte> acks = new LinkedBlockingQueue<Byte>();
	private final ArrayDeque<short[]> microphone = new ArrayDeque<short[]>();
	private int microphonePos;
	private AudioRecord recording;
	private long lastRead;

	private JackLine(JackReader reader) {
		this.reader = reader;
	}

	/** Puts a new line between the app and the reader and makes it the microphone's source. */
	static JackLine connect(JackReader reader) {
		final JackLine line = new JackLine(reader);
		current = line;
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				line.listen(record);
				return line;
			}
		});
		return line;
	}

	/** Samples the app writes to its AudioTrack. */
	static void hear(short[] samples, int offset, int count) {
		JackLine line = current;
		if (line != null)
			line.decode(Arrays.copyOfRange(samples, offset, offset + count));
	}

	void dropNextAck() {
		synchronized (hearing) {
			dropAck = true;
		}
	}

	int repeats() {
		synchronized (hearing) {
			return repeats;
		}
	}

	// ---- receiving ---------------------------------------------------------------------------

	private void decode(short[] samples) {
		synchronized (hearing) {
			if (bits.length < samples.length + 16)
				bits = new boolean[samples.length + 16];
			int n = framer.GetBitsEdge(samples, bits);
			for (int i = 0; i < n; i++)
				if (decoder.AddBit(symbol, bits[i]))
					frame(symbol);
		}
	}

	/** Frames symbols as the modem sends them: SOF, type, length LSB/MSB, data, sum LSB/MSB. */
	private void frame(Symbol s) {
		if (s.IsK) {
			if (s.Data == Kval.SOF)
				frameState = -3;
			return;
		}
		if (s.IsError) {
			frameState = -4;
			return;
		}
		int value = s.Data & 0xFF;
		if (frameState == -4)
			return;
		if (frameState == -3) {
			frameType = value;
			frameSum = value;
			frameState++;
		} else if (frameState == -2) {
			frameLength = value;
			frameSum += value;
			frameState++;
		} else if (frameState == -1) {
			frameLength += value << 8;
			frameSum += value;
			frameData = new byte[frameLength];
			frameState++;
		} else if (frameState < frameLength) {
			frameData[frameState++] = (byte) value;
			frameSum += value;
		} else if (frameState == frameLength) {
			frameSumRead = value;
			frameState++;
		} else {
			frameSumRead += value << 8;
			frameState = -4;
			if (frameSumRead == (frameSum & 0xFFFF))
				received(frameType, frameData);
		}
	}

	private void received(int type, byte[] data) {
		switch (type) {
		case 0:
			if (data.length == 1 && (data[0] == IJackMessageBlock.VMF_ACK || data[0] == IJackMessageBlock.VMF_NAK)) {
				acks.offer(data[0]);
				return;
			}
			IJackMessageBlock block = new IJackMessageBlock(data);
			if (data.length < 7 || data[0] != IJackMessageBlock.VMF_STX || !block.isValid())
				return;
			if (dropAck) {
				dropAck = false;
				unacked = data;
			} else {
				say(0, new byte[] { IJackMessageBlock.VMF_ACK }, 0);
				boolean repeat = Arrays.equals(data, unacked);
				unacked = null;
				if (repeat) {
					// the sender did not hear the first ACK: this is the same block again
					repeats++;
					return;
				}
			}
			block(block);
			break;
		case 1: // sled volume
			if (data.length > 0)
				amplitude = Math.min(32000, (data[0] & 0xFF) * 512);
			break;
		case 2: // echo
			say(2, data, 0);
			break;
		case 3: // increment and echo
			byte[] echo = data.clone();
			for (int i = 0; i < echo.length; i++)
				echo[i]++;
			say(3, echo, 0);
			break;
		case 5: // uplink rate, in units of 4 samples per bit
			if (data.length > 0 && data[0] > 0)
				samplesPerBit = 4 * data[0];
			break;
		case 7: // protocol query: version 2 and the largest payload
			say(7, new byte[] { 0, 2, (byte) (MAX_PAYLOAD >> 8), (byte) MAX_PAYLOAD }, 0);
			break;
		case 0xFF: // wake-up: a new link starts
			command.reset();
			nextBlock = 0;
			break;
		default:
			break;
		}
	}

	/** Joins the blocks of one command (number 0, 1... the last ending in ETX) and hands it over. */
	private void block(IJackMessageBlock block) {
		byte[] data = block.getData();
		if (!block.isComplete())
			return;
		int number = block.decodeBlockNumber();
		if (number == 0) {
			command.reset();
			nextBlock = 0;
		}
		if (number != nextBlock)
			return;
		byte[] payload = block.getInternalData();
		command.write(payload, 0, payload.length);
		nextBlock++;
		if (data[data.length - 3] == IJackMessageBlock.VMF_ETX) {
			byte[] apdu = command.toByteArray();
			command.reset();
			nextBlock = 0;
			reader.command(apdu);
		}
	}

	// ---- sending ------------------------------------------------------------------------------

	/**
	 * Sends one reader message as iJack blocks, each as a data frame that waits 500 ms for the app's
	 * ACK and goes again (with one more resync symbol) up to 3 times. False when a block got no ACK.
	 */
	boolean send(byte[] message) {
		for (IJackMessageBlock block : new IJackMessage(message)) {
			boolean acked = false;
			acks.clear();
			for (int attempt = 0; attempt < 3 && !acked; attempt++) {
				say(0, block.getData(), attempt);
				try {
					Byte answer = acks.poll(500, TimeUnit.MILLISECONDS);
					acked = answer != null && answer == IJackMessageBlock.VMF_ACK;
				} catch (InterruptedException e) {
					return false;
				}
			}
			if (!acked)
				return false;
		}
		return true;
	}

	/** Plays one modem frame into the microphone; nothing is heard while the app is not recording. */
	private void say(int type, byte[] message, int extraResync) {
		short[] samples = encode(type, message, extraResync);
		synchronized (microphone) {
			if (recording == null || System.nanoTime() - lastRead > SECOND)
				return;
			microphone.add(samples);
			microphone.notifyAll();
		}
	}

	/** Silence, resync symbols, SOF, type, length, data and sum, then silence. */
	private short[] encode(int type, byte[] message, int extraResync) {
		int rate = samplesPerBit;
		int level = amplitude;
		int resync = 2 + extraResync;
		int symbols = resync + 1 + 3 + message.length + 2;
		int head = 16 * rate;
		short[] samples = new short[head + symbols * 10 * rate + 64 * rate];
		int[] at = { head, 0 };
		synchronized (encoder) {
			for (int i = 0; i < resync; i++)
				symbol(samples, at, encoder.Encode(181), rate, level);
			try {
				symbol(samples, at, encoder.Encode(Ksym.SOF), rate, level);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			int sum = 0;
			int[] header = { type & 0xFF, message.length & 0xFF, (message.length >> 8) & 0xFF };
			for (int value : header) {
				sum += value;
				symbol(samples, at, encoder.Encode(value), rate, level);
			}
			for (byte b : message) {
				sum += b & 0xFF;
				symbol(samples, at, encoder.Encode(b & 0xFF), rate, level);
			}
			symbol(samples, at, encoder.Encode(sum & 0xFF), rate, level);
			symbol(samples, at, encoder.Encode((sum >> 8) & 0xFF), rate, level);
		}
		return samples;
	}

	/** One 10-bit symbol, bit 9 first, each bit held for rate samples with a half-step edge. */
	private static void symbol(short[] samples, int[] at, int code, int rate, int level) {
		for (int bit = 9; bit >= 0; bit--) {
			int a = ((code >> bit) & 1) != 0 ? level : -level;
			for (int i = 0; i < rate; i++) {
				samples[at[0]++] = (short) ((at[1] + a) / 2);
				at[1] = a;
			}
		}
	}

	// ---- the microphone (ShadowAudioRecord source) ---------------------------------------------

	private void listen(AudioRecord record) {
		synchronized (microphone) {
			if (record != recording) {
				// a new recording starts: nothing said before it is heard
				recording = record;
				microphone.clear();
				microphonePos = 0;
				lastRead = System.nanoTime();
			}
		}
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		synchronized (microphone) {
			long deadline = lastRead + sizeInShorts * SECOND / SAMPLE_RATE / QUIET_SPEEDUP;
			long now = System.nanoTime();
			while (microphone.isEmpty() && now < deadline) {
				try {
					microphone.wait(Math.max(1, (deadline - now) / 1000000));
				} catch (InterruptedException e) {
					break;
				}
				now = System.nanoTime();
			}
			int filled = 0;
			while (filled < sizeInShorts && !microphone.isEmpty()) {
				short[] head = microphone.peek();
				int n = Math.min(sizeInShorts - filled, head.length - microphonePos);
				System.arraycopy(head, microphonePos, audioData, offsetInShorts + filled, n);
				filled += n;
				microphonePos += n;
				if (microphonePos == head.length) {
					microphone.poll();
					microphonePos = 0;
				}
			}
			Arrays.fill(audioData, offsetInShorts + filled, offsetInShorts + sizeInShorts, (short) 0);
			lastRead = System.nanoTime();
		}
		return sizeInShorts;
	}
}
