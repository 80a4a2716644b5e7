/*
 * Bluetooth pinpad stand-in for the D150 / ICMP readers (replaces the ABECS pinpad on the Bluetooth
 * link), used by runs and tests: the card it presents and what the card computes. The card is read
 * from stubs/cards.properties (or the file in the system property "cards.file"), chosen by the system
 * property "card" (default "chip"). PIN blocks are ISO 9564 format 0 enciphered with triple DES
 * under the stand-in's fixed PIN key; cryptograms (9F26) are triple DES over a SHA-1 of the
 * transaction data under the card's fixed key. No real keys are involved.
 */
package standin.bt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.StringUtil;

final class BtCard {
	/** Fixed triple-DES keys (K1 K2, used as K1 K2 K1): the PIN key and the card's cryptogram key. */
	static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String CARD_KEY = "11223344556677888877665544332211";

	final String name;
	final boolean chip;
	final String pan, expiry, holder, service, pin, psn;
	final boolean refuse;
	private final Properties values;

	private BtCard(String name, Properties values) {
		this.name = name;
		this.values = values;
		chip = get("type").equals("chip");
		pan = get("pan");
		expiry = get("expiry");
		holder = get("holder");
		service = get("service");
		pin = get("pin");
		psn = get("psn").isEmpty() ? "00" : get("psn");
		refuse = get("refuse").equals("true");
	}

	/** The card the run configures (system property "card", default "chip"). */
	static BtCard current() {
		String name = System.getProperty("card", "chip");
		String file = System.getProperty("cards.file", "stubs/cards.properties");
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(file))) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cards file " + new File(file).getAbsolutePath(), e);
		}
		if (p.getProperty(name + ".pan") == null)
			throw new IllegalArgumentException("no card " + name + " in " + file);
		return new BtCard(name, p);
	}

	String get(String key) {
		return values.getProperty(name + "." + key, "").trim();
	}

	/** Track 2 (magnetic stripe, or the chip's track 2 equivalent): PAN=YYMM service discretionary. */
	String track2() {
		String t = pan + "=" + expiry + service + "0000000000";
		return t.length() > 37 ? t.substring(0, 37) : t;
	}

	String track1() {
		return "B" + pan + "^" + holder + "^" + expiry + service + "0000000000";
	}

	/** YYMMDD with the last day of the expiry month. */
	String expiryDate() {
		int yy = Integer.parseInt(expiry.substring(0, 2)), mm = Integer.parseInt(expiry.substring(2, 4));
		int last = mm == 2 ? (yy % 4 == 0 ? 29 : 28) : (mm == 4 || mm == 6 || mm == 9 || mm == 11) ? 30 : 31;
		return expiry + String.format("%02d", last);
	}

	/** ISO 9564 format 0 block of pin and the 12 PAN digits before the check digit, under the PIN key. */
	static String pinBlock(String pin, String pan) {
		String field = ("0" + Integer.toHexString(pin.length()).toUpperCase() + pin + "FFFFFFFFFFFFFFFF").substring(0, 16);
		String digits = pan.trim();
		String account = "0000" + digits.substring(digits.length() - 13, digits.length() - 1);
		byte[] a = hex(field), b = hex(account), clear = new byte[8];
		for (int i = 0; i < 8; i++)
			clear[i] = (byte) (a[i] ^ b[i]);
		return StringUtil.toHex(des(PIN_KEY, clear));
	}

	/** Application cryptogram (8 bytes) of the given kind (ARQC, TC, AAC) over the transaction data. */
	String cryptogram(String kind, String amount, int atc, String un, String date) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(kind + "|" + pan + "|" + psn + "|" + amount + "|" + atc + "|" + un + "|" + date).getBytes(StandardCharsets.US_ASCII));
			byte[] block = new byte[8];
			System.arraycopy(digest, 0, block, 0, 8);
			return StringUtil.toHex(des(CARD_KEY, block));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Triple DES (ECB, no padding) of data whose length is a multiple of 8, under a 16-byte key in hex. */
	static byte[] des(String key, byte[] data) {
		try {
			byte[] k = hex(key + key.substring(0, 16));
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
