/*
 * Acquirer host stand-in used by runs and tests (not part of the app): builds the EMV table blocks
 * the host hands out in the 0800/061 table download, from the AID, CAPK and EMVTERM lines of its
 * data file.
 * - ABECS readers (D150, ICMP, MOBIPIN; op 11): one ABECS table record per block. AID record
 *   (table '1', 284 chars): LLL, '1', acquirer "01", index, AID length (bytes, 2 digits), AID (32,
 *   '0'-padded), application type (2), label (16), "03", app versions (3x4), country (3), currency
 *   (3), exponent (1), merchant id (15), MCC (4), terminal id (8), capabilities (6), additional
 *   capabilities (10), terminal type (2), TAC default/denial/online (3x10), floor limit (8), TCC
 *   (1), contactless flags and limits (1+1+8+8+8+4), RFU (1), TDOL (40), DDOL (40), ARCs "Y1Z1Y3Z3".
 *   CA key record (table '2', 567 chars): LLL, '2', acquirer, index, RID (10), key index (2),
 *   exponent length (1), exponent (6), modulus length (3), modulus (496, '0'-padded), checksum
 *   status '1', SHA-1 checksum (40).
 * - E105 (op 6): records LLLL + TT + data, LLLL = length of data; data = hex BER-TLV template F0 +
 *   16 hex check characters (first 8 bytes of SHA-1 of the TLV text). TT 01 terminal parameters,
 *   02 application (AID), 03 CA public key. Records are packed into blocks of at most BLOCO chars.
 */
package acquirer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtil;

final class EmvTables {
	private EmvTables() {
	}

	static List<String> abecs(HostData d, HostData.Merchant m, HostData.Terminal t) {
		List<String> out = new ArrayList<>();
		int index = 1;
		for (HostData.Aid a : d.aids) {
			String body = "1" + "01" + two(index++) + two(a.aid.length() / 2) + right(a.aid, '0', 32) + a.type
					+ right(a.label, ' ', 16) + "03" + right(a.version, '0', 4) + "0000" + "0000"
					+ d.emvTerm[0].substring(1) + d.emvTerm[1].substring(1) + "2" + right(m.estb, ' ', 15)
					+ right(m.mcc, '0', 4) + right(t.term, ' ', 8) + d.emvTerm[2] + d.emvTerm[3] + d.emvTerm[4]
					+ a.tacDefault + a.tacDenial + a.tacOnline + left(a.floor, 8) + "R" + "0" + "0" + "00000000"
					+ "00000000" + "00000000" + "0000" + "0" + right(a.tdol, '0', 40) + right(a.ddol, '0', 40)
					+ "Y1Z1Y3Z3";
			out.add(left("" + (body.length() + 3), 3) + body);
		}
		index = 1;
		for (HostData.Capk k : d.capks) {
			String body = "2" + "01" + two(index++) + k.rid + k.index + (k.exponent.length() / 2)
					+ right(k.exponent, '0', 6) + left("" + k.modulus.length() / 2, 3) + right(k.modulus, '0', 496)
					+ "1" + checksum(k);
			out.add(left("" + (body.length() + 3), 3) + body);
		}
		return out;
	}

	static List<String> e105(HostData d, HostData.Merchant m, HostData.Terminal t) {
		List<String> records = new ArrayList<>();
		records.add(record("01", tlv("9F1A", d.emvTerm[0]) + tlv("5F2A", d.emvTerm[1]) + tlv("5F36", "02")
				+ tlv("9F33", d.emvTerm[2]) + tlv("9F40", d.emvTerm[3]) + tlv("9F35", d.emvTerm[4])
				+ tlv("9F15", right(m.mcc, '0', 4)) + tlv("9F16", ascii(right(m.estb, ' ', 15)))
				+ tlv("9F1C", ascii(right(t.term, ' ', 8)))));
		for (HostData.Aid a : d.aids)
			records.add(record("02", tlv("4F", a.aid) + tlv("50", ascii(a.label.trim())) + tlv("9F09", a.version)
					+ tlv("DF01", a.type) + tlv("DF11", a.tacDefault) + tlv("DF12", a.tacOnline)
					+ tlv("DF13", a.tacDenial) + tlv("9F1B", String.format("%08X", Long.parseLong(a.floor)))
					+ tlv("97", a.tdol) + tlv("DF14", a.ddol)));
		for (HostData.Capk k : d.capks)
			records.add(record("03", tlv("9F06", k.rid) + tlv("9F22", k.index) + tlv("DF04", k.exponent)
					+ tlv("DF02", k.modulus) + tlv("DF03", checksum(k))));
		int max = (int) d.num("BLOCO", 900);
		List<String> blocks = new ArrayList<>();
		StringBuilder block = new StringBuilder();
		for (String r : records) {
			if (block.length() > 0 && block.length() + r.length() > max) {
				blocks.add(block.toString());
				block.setLength(0);
			}
			block.append(r);
		}
		if (block.length() > 0)
			blocks.add(block.toString());
		return blocks;
	}

	private static String record(String type, String content) {
		String tlv = tlv("F0", content);
		String data = tlv + sha1(tlv.getBytes(StandardCharsets.US_ASCII)).substring(0, 16);
		return left("" + data.length(), 4) + type + data;
	}

	/** BER-TLV in hex text, with the long length form above 127 bytes. */
	static String tlv(String tag, String valueHex) {
		int n = valueHex.length() / 2;
		String len = n < 0x80 ? String.format("%02X", n) : n < 0x100 ? String.format("81%02X", n) : String.format("82%04X", n);
		return tag + len + valueHex;
	}

	private static String checksum(HostData.Capk k) {
		return sha1(hexBytes(k.rid + k.index + k.modulus + k.exponent));
	}

	static String sha1(byte[] data) {
		try {
			return StringUtil.toHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] hexBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static String ascii(String s) {
		return StringUtil.toHex(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static String two(int n) {
		return String.format("%02d", n);
	}

	static String left(String s, int width) {
		return s.length() >= width ? s.substring(s.length() - width) : "0".repeat(width - s.length()) + s;
	}

	static String right(String s, char pad, int width) {
		return s.length() >= width ? s.substring(0, width) : s + String.valueOf(pad).repeat(width - s.length());
	}
}
