/*
 * Run/test helper for the MOBIPIN / MOBIPIN5 reader stand-in (not part of the app). The device
 * itself is played by stubs/native/ppc900.c, the stand-in of the vendor's libppc900.so that the
 * build compiles into target/test-classes/res/libppc900.so, where br.com.alvonia.pinpad.PPC finds
 * it. This class does the Java side under Robolectric: it pairs a Bluetooth device whose RFCOMM
 * socket connects (standin.bt.BtPinpad's, a fresh one after each the app closes), so that
 * PinPadController's link comes up, and sets the system properties the library reads: the model
 * it reports and an error code for its next call (the card it presents is the property "card", as
 * for the other reader stand-ins).
 */
package standin.ppc;

import android.bluetooth.BluetoothDevice;

import java.io.File;

import standin.bt.BtPinpad;

public final class PpcPinpad {
	/** Model the library reports: "MP5" is a MOBIPIN5, any other a MOBIPIN. */
	public static final String MOBIPIN5 = "MP5";
	public static final String MOBIPIN = "MP3";

	private PpcPinpad() {
	}

	/**
	 * Pairs a PIN pad at mac with the phone: Bluetooth on and permitted, the device bonded under
	 * the name "Alvonia <model>", its socket connecting, again after the app closed it. Points the
	 * library at stubs/cards.properties unless "cards.file" is set already. Returns the device.
	 */
	public static BluetoothDevice install(String mac) {
		if (System.getProperty("cards.file") == null)
			System.setProperty("cards.file", new File("stubs/cards.properties").getAbsolutePath());
		return BtPinpad.install("Alvonia " + System.getProperty("ppc.model", MOBIPIN5), mac);
	}

	/** The model the reader reports from now on (MOBIPIN5 or MOBIPIN). */
	public static void model(String model) {
		System.setProperty("ppc.model", model);
	}

	/** The next call into the library returns code and does nothing. */
	public static void failNext(long code) {
		System.setProperty("ppc.fail", Long.toString(code));
	}

	/** The next call of the native named (e.g. "GetEMVCard") returns code and does nothing. */
	public static void failNext(String nativeName, long code) {
		System.setProperty("ppc.fail", nativeName + ":" + code);
	}

	/** Back to the defaults: card "chip", model MP5, no error pending. */
	public static void reset() {
		System.clearProperty("card");
		System.clearProperty("ppc.model");
		System.clearProperty("ppc.fail");
	}
}
