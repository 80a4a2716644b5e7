/*
 * Acquirer host stand-in used by runs and tests (not part of the app): one message of the host
 * protocol as the stand-in reads and writes it. Frame = 5 ASCII header characters + ISO-8583-like
 * ASCII message (4-char MTI, ASCII-hex bitmap of 16 or 32 characters, fixed fields space-padded,
 * variable fields with an ASCII decimal length prefix of 2 or 3 digits). There is no frame length:
 * the message is read field by field until the bitmap says it is complete.
 */
package acquirer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class HostMessage {
	/** Fixed length of each field (0 = variable or undefined). */
	private static final int[] FIXED = new int[129];
	/** Length-prefix digits of each variable field (2 = LL, 3 = LLL). */
	private static final int[] DIGITS = new int[129];

	static {
		int[][] fixed = { { 3, 6 }, { 4, 12 }, { 7, 10 }, { 11, 6 }, { 12, 6 }, { 13, 4 }, { 14, 4 }, { 15, 4 },
				{ 22, 3 }, { 23, 3 }, { 38, 6 }, { 39, 2 }, { 41, 8 }, { 42, 15 }, { 49, 3 }, { 52, 16 }, { 53, 16 },
				{ 67, 2 }, { 70, 3 } };
		for (int[] f : fixed)
			FIXED[f[0]] = f[1];
		for (int n : new int[] { 2, 32, 44, 45 })
			DIGITS[n] = 2;
		for (int n : new int[] { 55, 62, 63, 122, 123, 125, 126, 127 })
			DIGITS[n] = 3;
	}

	/** Raised when the bitmap or a length prefix is not valid; carries what was read so far. */
	static final class BadFrame extends IOException {
		final HostMessage partial;

		BadFrame(HostMessage partial, String why) {
			super(why);
			this.partial = partial;
		}
	}

	String header;
	String mti;
	private final String[] field = new String[129];

	HostMessage(String header, String mti) {
		this.header = header;
		this.mti = mti;
	}

	/** The field's text, "" when absent (fixed fields keep their padding). */
	String get(int n) {
		return field[n] == null ? "" : field[n];
	}

	boolean has(int n) {
		return field[n] != null;
	}

	/** Sets a field; null or "" removes it. Only fields of the table are ever sent. */
	HostMessage set(int n, String value) {
		field[n] = (value == null || value.isEmpty() || (FIXED[n] == 0 && DIGITS[n] == 0)) ? null : value;
		return this;
	}

	/** Copies the listed fields from another message when present there. */
	HostMessage copy(HostMessage from, int... fields) {
		for (int n : fields)
			set(n, from.field[n]);
		return this;
	}

	/**
	 * Reads one frame. Returns null when the stream ends before a frame starts; throws EOFException
	 * when it ends inside one and BadFrame on a bad bitmap or length prefix.
	 */
	static HostMessage read(InputStream in) throws IOException {
		int first = in.read();
		if (first < 0)
			return null;
		String header = (char) first + text(in, 4);
		HostMessage m = new HostMessage(header, text(in, 4));
		long[] bitmap = new long[2];
		bitmap[0] = hex(m, text(in, 16));
		int maps = (bitmap[0] < 0) ? 2 : 1;
		if (maps == 2)
			bitmap[1] = hex(m, text(in, 16));
		for (int n = 2; n <= 64 * maps; n++) {
			if ((bitmap[(n - 1) / 64] & (1L << (63 - (n - 1) % 64))) == 0 || n == 65)
				continue;
			int length = FIXED[n];
			if (DIGITS[n] > 0) {
				String prefix = text(in, DIGITS[n]);
				if (!prefix.matches("\\d+"))
					throw new BadFrame(m, "length prefix of field " + n + ": " + prefix);
				length = Integer.parseInt(prefix);
			}
			// A field outside the table is read as empty, as the app's parser does.
			m.field[n] = text(in, length);
		}
		return m;
	}

	private static long hex(HostMessage m, String s) throws BadFrame {
		if (!s.matches("[0-9A-Fa-f]{16}"))
			throw new BadFrame(m, "bitmap " + s);
		return Long.parseUnsignedLong(s, 16);
	}

	private static String text(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0; got < n;) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				throw new EOFException("frame cut after " + got + " of " + n + " bytes");
			got += r;
		}
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** Header + MTI + bitmap + fields, as bytes. */
	byte[] pack() {
		long[] bitmap = new long[2];
		StringBuilder body = new StringBuilder();
		for (int n = 2; n <= 128; n++) {
			String v = field[n];
			if (v == null)
				continue;
			bitmap[(n - 1) / 64] |= 1L << (63 - (n - 1) % 64);
			if (DIGITS[n] > 0) {
				String len = String.valueOf(v.length());
				body.append("0".repeat(DIGITS[n] - len.length())).append(len).append(v);
			} else {
				body.append(v.length() >= FIXED[n] ? v.substring(0, FIXED[n]) : v + " ".repeat(FIXED[n] - v.length()));
			}
		}
		if (bitmap[1] != 0)
			bitmap[0] |= 1L << 63;
		StringBuilder out = new StringBuilder(header).append(mti).append(String.format("%016X", bitmap[0]));
		if (bitmap[1] != 0)
			out.append(String.format("%016X", bitmap[1]));
		return out.append(body).toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	void write(OutputStream out) throws IOException {
		out.write(pack());
		out.flush();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(header + " " + mti);
		for (int n = 2; n <= 128; n++)
			if (field[n] != null)
				s.append(" [").append(n).append("]").append(field[n]);
		return s.toString();
	}
}
