/*
 * Drives a Bluetooth receipt printer by turning text, images, property requests and status queries
 * into ESC-prefixed command bytes sent through a BTClient. Writes go straight to the client and
 * return its integer status. Queries go through execute, which clears the shared
 * PrinterDataReceiver buffer, sends the command, waits a fixed 1750 ms and reads whatever replies
 * have built up. Most public vmfPrt entry points return -200 before doing any work when the client
 * is not connected. Text given to vmfPrtText may embed ESC...$ sequences, which are parsed and
 * dispatched to the command helpers, and bitmaps are packed row by row into bit rasters before
 * being sent in 1000-byte chunks.
 */
package com.solralio.vmf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.solralio.vmf.api.VMF;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

class BTPrinter implements Printer {
	private static final String PRT_LIB_VERSION = "2.0.2";
	private static final String TAG = "BTPrinter";
	private static final int MAX_WIDTH = 384; // image max width supported by printer

	/**
	 * Owns the Bluetooth link; every command and data write goes through it.
	 */
	private BTClient client = null;
	/**
	 * Replies from the printer build up here until execute clears them for the next query.
	 */
	private PrinterDataReceiver receiverListener = null;

	/**
	 * Registers the receiver before any connection, so replies to the first query are captured.
	 */
	public BTPrinter() {
		this.client = new BTClient();
		this.receiverListener = new PrinterDataReceiver();
		this.client.setDataReceiverListener(this.receiverListener);
	}

	/**
	 * Pads the image with white on the left and top by drawing it onto a new canvas. The width is
	 * capped at MAX_WIDTH, so pixels pushed past it are cropped: a 300-pixel image with xOffset
	 * 100 yields a 384-pixel-wide bitmap that drops its last 16 columns. The height is not capped.
	 */
	private Bitmap addOffsetToImage(Bitmap image, int xOffset, int yOffset) {
		int width = (xOffset + image.getWidth()) > MAX_WIDTH ? MAX_WIDTH
				: (xOffset + image.getWidth());
		Bitmap returnBitmap = Bitmap.createBitmap(width, yOffset
				+ image.getHeight(), image.getConfig());
		Canvas canvas = new Canvas(returnBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(image, xOffset, yOffset, null);
		return returnBitmap;
	}

	/**
	 * Prefixes ESC (0x1B) to the format string and encodes the result with the platform default
	 * charset, so buildCommand("b%d;", 3) gives ESC followed by "b3;".
	 */
	private byte[] buildCommand(String command, Object... args) {
		String formatedCommand = String.format("\u001b" + command, args);
		return formatedCommand.getBytes();
	}

	/**
	 * Sends a string of characters to the printer using ISO-8859-1 encoding.
	 * 
	 * @param text text to send
	 * @return success or error
	 */
	public int sendString(String text) {
		// Characters that ISO-8859-1 cannot hold are encoded as '?'. The client's status is
		// returned, or -2 if the charset is unavailable.
		try {
			return client.sendData(text.getBytes("ISO-8859-1")); // sets text in Latin-1 code page
		} catch (UnsupportedEncodingException e) {
		}
		return -2;
	}

	/**
	 * The buffer is cleared first so that only replies to this command are returned. There is no
	 * end-of-reply marker, so the fixed sleep decides how much of the reply is collected. Null
	 * means nothing arrived in that time or the wait was interrupted.
	 */
	private byte[] execute(byte[] command) {
		receiverListener.clearDataBuffer();
		client.sendData(command);
		try {
			Thread.sleep(1750L);
			return receiverListener.data;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
			Log.e(TAG, "Interrupted while waiting for a response", e);
		}
		return null;
	}

	/**
	 * Sends BAT; and parses the reply. It returns null when nothing came back, and "0" for the
	 * field when the reply did not have the expected five lines.
	 */
	private String getBatteryStatus(PrinterProperty property) {
		String response = null;
		byte[] data = execute(buildCommand("BAT;"));
		if (data != null) {
			BateryStatus batteryStatus = new BateryStatus(data);
			if (property == PrinterProperty.BATTERY_CAPACITY)
				response = String.valueOf(batteryStatus.getRemaining());
			else if (property == PrinterProperty.BATTERY_VOLTAGE)
				response = String.valueOf(batteryStatus.getVoltage());
			else if (property == PrinterProperty.BATTERY_TEMPERATURE)
				response = String.valueOf(batteryStatus.getTemperature());
			Log.d(TAG, "Battery Status: " + batteryStatus.toString());
		}
		return response;
	}

	private String getBluetoothFirmwareVersion() {
		String response = null;
		byte[] data = execute(buildCommand("v"));
		if (data != null) {
			response = new String(data);
		}
		return response;
	}

	/**
	 * Returns the HSV value component, from 0 to 1, which sendPrinterImageFormat compares against
	 * 0.5 to decide whether a pixel prints.
	 */
	private float getBrightness(Bitmap bitmap, int xPos, int yPos) {
		return getColorHSV(bitmap, xPos, yPos, 2);
	}

	private float getColorHSV(Bitmap bitmap, int xPos, int yPos, int colorIndex) {
		float[] hsv = new float[3];
		Color.colorToHSV(bitmap.getPixel(xPos, yPos), hsv);
		return hsv[colorIndex];
	}

	@SuppressLint("DefaultLocale")
	private String getFirmwareVersion() {
		String response = null;
		byte[] data = execute(buildCommand("CS;"));
		if (data != null) {
			response = new String(data);
		}
		return response;
	}

	/**
	 * Only the first reply byte is decoded as status flags; null means no reply within the wait.
	 */
	private PrinterStatusInfo getPrinterStatus() {
		byte[] data = execute(buildCommand("d"));
		if (data != null) {
			PrinterStatusInfo status = new PrinterStatusInfo(data[0]);
			Log.d(TAG, "Printer Status: " + status.toString());
			return status;
		}
		return null;
	}

	/**
	 * Handles the text between ESC and '$' passed on by vmfPrtText. Any exception, such as a
	 * non-numeric argument or an empty command, is swallowed and reported as 0, and unknown
	 * command letters also give 0.
	 */
	private int processCommand(String command) {
		int status = 0;

		// the first character selects the command, the rest holds its arguments
		try {
			switch (command.charAt(0)) {
			case 'D':
				status = setDoubleWidthMode();
				break;

			case 'd':
				status = cancelDoubleWidthMode();
				break;

			// Takes "F<a>,<b>" and calls setFont(b, a): "F2,8" gives factY 2 and factX 8, so
			// setFont(8, 2).
			case 'F':
				int factX = Integer
						.parseInt(command.substring(command.indexOf(",") + 1));
				int factY = Integer.parseInt(command.substring(1,
						command.indexOf(",")));
				status = setFont(factX, factY);
				break;

			case 'L':
				status = ejectLines(Integer.parseInt(command.substring(1)));
				break;

			case 'l':
				// positive moves paper forward, negative moves it back
				int lines = Integer.parseInt(command.substring(1));
				// Zero falls into the else branch and sends a reverse of 0 lines.
				if (lines > 0) {
					status = forwardPaper(lines);
				} else {
					status = reversePaper(lines * -1);
				}
				break;

			// Only "*N" is recognised; it prints the logo at index 0.
			case '*':
				if (command.charAt(1) == 'N') {
					status = printLogo(0);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Packs the bitmap into one byte per group of pixels, row by row, setting a pixel's bit when
	 * its brightness is at most 0.5. With logo true (the printImage path) groups hold six pixels,
	 * bit 6 is a marker, and bit 7 is set when the group holds an odd number of dark pixels. With
	 * logo false (setLogo) groups hold eight pixels and the marker shifts out of the byte. The
	 * first pixel of a group lands in the highest data bit.
	 */
	private int sendPrinterImageFormat(Bitmap image, int width, int height, boolean logo) {
		int bitShift = 0xFF;
		byte colorFlag = (byte) (logo ? 0x80 : 0x00);
		
		byte _totalToSet = 0x00;
		byte _distedBySize = (byte) (logo ? 6 : 8);

		ByteArrayOutputStream rasters = new ByteArrayOutputStream();
		for (int yPos = 0; yPos < height; yPos++) {
			boolean colorBit = false;
			// Starting at 2 rather than 1 leaves the marker bit with one empty slot below it,
			// which the first pixel fills.
			_totalToSet = 2;
			for (int xPos = 0; xPos < width; xPos++) {
				if (getBrightness(image, xPos, yPos) <= 0.5) {
					_totalToSet += 1;
					// Toggled on each dark pixel, so it ends as the parity of dark pixels in the
					// current group.
					colorBit = !colorBit;
				}
				// Shifts left before the group is full: in a six-pixel group, x = 0 gives 5 and x
				// = 5 gives 0, which closes the byte.
				int _shifted = _distedBySize - xPos % _distedBySize - 1;
				// A short final group is shifted left so its pixels stay left-aligned: with width
				// 10 in eight-pixel groups, pixels 8 and 9 land in bits 7 and 6 and the rest are
				// zero.
				if (((xPos + 1) == width) && (_shifted > 0)) {
					_totalToSet = (byte) (_totalToSet << _shifted);
				}
				// For a six-pixel group of dark, light, light, light, light, dark, the marker plus
				// bits 100001 give 0x61. The two dark pixels leave colorBit false, so 0x61 is
				// written without 0x80.
				if ((_shifted == 0) || (xPos == (width - 1))) {
					if (colorBit)
						_totalToSet = (byte) (_totalToSet | colorFlag);
					rasters.write(_totalToSet);
					// Reset to 1 so that the shift below turns it into 2, the same start value the
					// next group needs.
					_totalToSet = 1;
					colorBit = false;
				}
				_totalToSet = (byte) (_totalToSet << 1);
			}
			// In the six-pixel mode, each row ends with 0x21 when the image is narrower than
			// MAX_WIDTH, and the last row always ends with 0xA9. A full-width image gets only the
			// final 0xA9.
			if (logo && ((width < MAX_WIDTH) || ((yPos + 1) == height))) {
				if ((yPos + 1) == height)
					rasters.write((byte) (0xA9 & (bitShift)));
				else
					rasters.write((byte) (0x21 & (bitShift)));
			}
		}
		// Goes through sendData, so rasters over 1000 bytes are split into paced chunks.
		return sendData(rasters.toByteArray());
	}

	/**
	 * Sends the value unchanged; vmfPrtSetProperty has already mapped it to 24, 32 or 42.
	 */
	private int setCharactersPerLine(int charactersPerLine) {
		return client.sendData(buildCommand("F%d;",
				charactersPerLine));
	}

	/**
	 * Values outside 0..255 return -4; the rest are clamped to 18..48, so 10 sends 18 and 60 sends
	 * 48.
	 */
	private int setLineHeight(int lineHeight) {
		if (lineHeight < 0 || lineHeight > 255) {
			return -4;
		}

		if (lineHeight < 18) {
			lineHeight = 18;
		} else if (lineHeight > 48) {
			lineHeight = 48;
		}
		return client.sendData(buildCommand("a%d;",
				lineHeight));
	}

	/**
	 * Sends the raw control byte 31 with no ESC prefix; setDoubleWidthMode sends 30 the same way.
	 */
	public int cancelDoubleWidthMode() {
		byte[] command = { 31 };
		return client.sendData(command);
	}

	/**
	 * Rejects counts outside 0..255 with -4 before sending b<n>;.
	 */
	public int ejectLines(int lines) {
		if (lines < 0 || lines > 255) {
			return -4;
		}
		return client.sendData(buildCommand("b%d;",
				lines));
	}

	public int enterGraphicsMode() {
		return client.sendData(buildCommand("g"));
	}

	/**
	 * Sends nothing and always reports success.
	 */
	public int exitGraphicsMode() {
		return 0;
	}

	/**
	 * forwardPaper and reversePaper share the b command and differ only in the second argument, 1
	 * or 2. Neither checks the line count.
	 */
	public int forwardPaper(int lines) {
		return client.sendData(buildCommand("b%d,1;",
				lines));
	}

	/**
	 * Queries w0; and returns only the fifth character of the reply, so "abcd5xyz" yields "5". A
	 * reply of four characters or fewer yields an empty string, and no reply yields null.
	 */
	public String getLineWeight() {
		byte[] data = execute(buildCommand("w0;"));
		if (data == null) {
			return null;
		}
		String response = new String(data);
		if (response.length() > 4) {
			response = response.substring(4, 4 + 1);
		} else {
			response = "";
		}
		return response;
	}

	public String getPrinterID() {
		String response = null;
		byte[] data = execute(buildCommand("i"));
		if (data != null) {
			response = new String(data);
			Log.d(TAG, "Printer ID: " + response);
		}
		return response;
	}

	/**
	 * Returns -4 for a null image or one wider than MAX_WIDTH. Negative offsets are ignored.
	 * Because padding caps the width, an over-wide image with a positive offset is cropped rather
	 * than rejected. Graphics mode is entered first, and the raster is sent only if that succeeds.
	 */
	public int printImage(Bitmap image, int xOffset, int yOffset) {
		int status = 0;
		if (image == null) {
			return -4;
		}
		if (xOffset > 0 || yOffset > 0) {
			image = addOffsetToImage(image, xOffset, yOffset);
		}
		int width = image.getWidth();
		if (width > MAX_WIDTH) {
			return -4;
		}
		int height = image.getHeight();
		status = enterGraphicsMode();
		if (status == 0) {
			status = sendPrinterImageFormat(image, width, height, true);
		}
		return status;
	}

	public int printLogo(int index) {
		return client.sendData(buildCommand("GP0,%d;", index));
	}

	public int reversePaper(int lines) {
		return client.sendData(buildCommand("b%d,2;",
				lines));
	}

	/**
	 * Splits payloads over 1000 bytes into chunks with a 357 ms pause after each, so 2500 bytes go
	 * out as 1000, 1000 and 500. Only the last chunk's status is returned.
	 */
	public int sendData(byte[] data) {
		if (data.length > 1000) {
			int offset = 0;
			int status = -2;
			byte[] chuckArray = null;

			for (int i = 0; i * 1000 < data.length; i++) {
				offset = (i * 1000);
				int tamToCopy = ((data.length - offset) < 1000) ? (data.length - offset)
						: 1000;
				chuckArray = new byte[tamToCopy];
				System.arraycopy(data, offset, chuckArray, 0, tamToCopy);
				status = client.sendData(chuckArray);
				try {
					Thread.sleep(357L);
				} catch (InterruptedException e) {
					Log.e("vmfPrtText()", "InterruptedException: " + e);
				}
			}
			return status;
		} else {
			return client.sendData(data);
		}
	}

	public int setCountry(int country) {
		return client.sendData(buildCommand("h%d;", country));
	}

	public int setDoubleWidthMode() {
		byte[] command = { 30 };
		return client.sendData(command);
	}

	/**
	 * Returns -4 unless both arguments are in 0..255, then clamps pixelsBetweenDots to 1..8 and
	 * charactersPerInch to at most 64. Both numbers are written back to back with no separator, so
	 * (8, 12) sends ESC "l812;".
	 */
	public int setFont(int pixelsBetweenDots, int charactersPerInch) {
		int status = 0;

		if ((pixelsBetweenDots < 0 || pixelsBetweenDots > 255)
				|| (charactersPerInch < 0 || charactersPerInch > 255)) {
			return -4;
		}

		if (pixelsBetweenDots < 1)
			pixelsBetweenDots = 1;
		else if (pixelsBetweenDots > 8)
			pixelsBetweenDots = 8;

		if (charactersPerInch > 64)
			charactersPerInch = 64;

		status = client.sendData(buildCommand("l%d%d;",
				pixelsBetweenDots, charactersPerInch));
		return status;
	}

	public int setLineAttribute(int lineAttribute) {
		return client.sendData(buildCommand("f%d;",
				lineAttribute));
	}

	/**
	 * Accepts 0..31 (anything else returns -4), then clamps to 1..9, so 0 becomes 1 and 20 becomes
	 * 9.
	 */
	public int setLineWeight(int weight) {
		int status = 0;
		if ((weight < 0 || weight > 31)) {
			return -4;
		}
		if (weight <= 0) {
			weight = 1;
		} else if (weight > 9) {
			weight = 9;
		}
		// Polls vmfPrtGetStatus with no delay until it returns something other than 1, and only
		// then sends the new weight.
		while (vmfPrtGetStatus() == 1)
			;
		status = client.sendData(buildCommand("w%d;",
				weight));
		return status;
	}

	/**
	 * Accepts widths from 16 to MAX_WIDTH and heights from 16 to 240, otherwise returns -4. The
	 * GL2 header carrying the size is sent first, and the eight-pixels-per-byte raster follows
	 * only if the header was accepted.
	 */
	public int setLogo(Bitmap image) {
		int status = -4;
		if (image == null)
			return status;

		int width = image.getWidth();
		int height = image.getHeight();
		if ((width <= MAX_WIDTH) && (width >= 16)) {
			if (height <= 240) {
				if(height < 16)
					return status;
				
				status = client.sendData(buildCommand("GL2,0,%d,%d;",
						width, height));

				if (status == 0) { // image header send, send bytes
					status = sendPrinterImageFormat(image, width, height, false);
				}
			}
		}
		return status;
	}

	/**
	 * Pads or trims the name to exactly 16 characters. A shorter name gets "-" and then zeros, so
	 * "ABC" becomes "ABC-000000000000"; a longer one keeps its first 16 characters. The name
	 * follows "NAM;" with no terminator.
	 */
	public int setName(String name) {
		StringBuilder strBld = new StringBuilder(name);

		if (strBld.length() < 16) {
			strBld.append("-");
			while (strBld.length() < 16)
				strBld.append(0);
		}
		String strConv = strBld.substring(0, 16);

		// sets the printer name
		return client.sendData(buildCommand("NAM;%s", strConv));
	}
	
	public int setRightMargin(int right) {
	    return client.sendData(buildCommand("e%d;", right));
	}

	public void setPrinterListener(VMF.PrinterDataListener listener) {
		// not supported
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtConnect(android.app.Activity,
	 * com.solralio.vmf.api.VMF.ConnectionListener)
	 */
	@Override
	public int vmfPrtConnect(Activity activity, VMF.ConnectionListener listener) {
		// When already connected, it returns 0 without registering the new listener. Otherwise
		// earlier listeners are dropped, so only this one hears about the new connection.
		if (!client.isConnected()) {
		    client.removeConnectionListeners();
			client.addConnectionListener(listener);
			return client.connect(activity, Constants.VMF_BT_NAMES.PRINTER);
		} else
			return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtDisconnect()
	 */
	@Override
	public int vmfPrtDisconnect() {
		if (client.isConnected())
			return client.disconnect();
		else
			return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solralio.vmf.Printer#vmfPrtGetProperty(com.solralio.vmf.Printer.PrinterProperty
	 * , java.lang.StringBuffer)
	 */
	@Override
	public int vmfPrtGetProperty(PrinterProperty property, StringBuffer value) {
		// Dispatches to a query helper for the property; unlisted properties leave the response
		// null. A null response gives -200 if the link dropped during the query and -201
		// otherwise. On success the text is appended to value rather than replacing its contents.
		String response = null;
		if (!client.isConnected())
			return -200;

		if ((property == PrinterProperty.BATTERY_CAPACITY)
				|| (property == PrinterProperty.BATTERY_VOLTAGE)
				|| (property == PrinterProperty.BATTERY_TEMPERATURE)) {
			response = getBatteryStatus(property);
		} else if (property == PrinterProperty.FIRMWARE_VERSION_PRINTER) {
			response = getFirmwareVersion();
		} else if (property == PrinterProperty.FIRMWARE_VERSION_BT_MODULE) {
			response = getBluetoothFirmwareVersion();
		} else if (property == PrinterProperty.PRINTER_TYPE) {
			response = "VFI_BT_PRINTER";
		} else if (property == PrinterProperty.CONTRAST) {
			response = getLineWeight();
		}

		if (response != null) {
			value.append(response);
			return 0;
		} else {
			if (!client.isConnected())
				return -200;
			else
				return -201;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtGetStatus()
	 */
	@Override
	public int vmfPrtGetStatus() {
		// Returns 0 when the status byte has no flags set. The checks run in sequence and each
		// overwrites the last, so the priority is firmware corrupt (-204), then mechanism failure
		// (-2), paper out (-202) and busy (-201); a byte of 0x41 gives -2.
		int result = 0;

		if (!client.isConnected()) {
			return -200;
		}

		PrinterStatusInfo status = getPrinterStatus();
		if (status == null) {
			if (!client.isConnected()) {
				result = -200;
			} else {
				result = -201;
			}
		} else {
			if (status.busy)
				// Printer is busy
				result = -201;

			if (status.paperOut)
				// Paper out
				result = -202;

			if (status.mechanismFailure)
				// Mechanism failure
				result = -2;

			if (status.firmwareCorrupt)
				// Firmware corrupt
				result = -204;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtGetVersionLib()
	 */
	@Override
	public String vmfPrtGetVersionLib() {
		return PRT_LIB_VERSION;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtImage(android.graphics.Bitmap)
	 */
	@Override
	public int vmfPrtImage(Bitmap image) {
		if (!client.isConnected()) {
			return -200;
		}
		return printImage(image, 0, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtIsConnected()
	 */
	@Override
	public boolean vmfPrtIsConnected() {
		return client != null ? client.isConnected() : false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtReset()
	 */
	@Override
	public int vmfPrtReset() {
		if (!client.isConnected()) {
			return -200;
		}

		// After a successful reset, the line weight is set back to 1; the status of that call is
		// not returned.
		int result = client.sendData(buildCommand("c"));
		if (result == 0) {
			setLineWeight(1);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtSelectFont(int, int)
	 */
	@Override
	public int vmfPrtSelectFont(int pixelsBetweenDots, int charactersPerInch) {
		if (!client.isConnected()) {
			return -200;
		}

		// charactersPerInch is passed as setFont's first parameter and pixelsBetweenDots as its
		// second.
		return setFont(charactersPerInch, pixelsBetweenDots);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtSelfTest()
	 */
	@Override
	public int vmfPrtSelfTest() {
		if (!client.isConnected()) {
			return -200;
		}
		return client.sendData(buildCommand("s"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtSendRawData(byte[])
	 */
	@Override
	public int vmfPrtSendRawData(byte[] rawData) {
		if (!client.isConnected()) {
			return -200;
		}

		if (rawData == null) {
			return -4;
		}

		// Same chunking as sendData but with a 1732 ms pause. The loop runs length / 1000 + 1
		// times, and the zero-size check stops it when the length is an exact multiple, so 2000
		// bytes send two chunks. Only the last chunk's status is returned.
		int status = -2;
		if (client != null) {
			if (client.isConnected()) {
				if (rawData.length > 1000) {
					int offset = 0;
					byte[] chuckArray = null;
					for (int i = 0; i <= rawData.length / 1000; i++) {
						offset = (i * 1000);
						int tamToCopy = ((rawData.length - offset) < 1000) ? (rawData.length - offset)
								: 1000;
						if (tamToCopy == 0) {
							break;
						}

						chuckArray = new byte[tamToCopy];
						System.arraycopy(rawData, offset, chuckArray, 0,
								tamToCopy);
						status = client.sendData(chuckArray);
						try {
							Thread.sleep(1732L);
						} catch (InterruptedException e) {
							Log.e("vmfPrtSendRawData()", "InterruptedException: "
									+ e);
						}
					}
				} else {
					status = client.sendData(rawData);
				}
			}
		}
		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solralio.vmf.Printer#vmfPrtSetProperty(com.solralio.vmf.Printer.PrinterProperty
	 * , java.lang.String)
	 */
	@Override
	public int vmfPrtSetProperty(PrinterProperty property, String value) {
		if (!client.isConnected()) {
			return -200;
		}

		// Stays -2 when an exception other than NumberFormatException is caught; an unsupported
		// property returns -1.
		int result = -2;
		if (property == PrinterProperty.CONTRAST) {
			try {
				// Only 0..31 reaches setLineWeight, which then clamps further to 1..9.
				if (Integer.parseInt(value) >= 0) {
					if (Integer.parseInt(value) <= 31) {
						result = setLineWeight(Integer.parseInt(value));
					} else {
						result = -4;
					}
				} else {
					result = -4;
				}
			} catch (NumberFormatException e) {
				result = -4;
				Log.e(TAG,
						"NumberFormatException while trying to set contrast: "
								+ e.getMessage());
			} catch (Exception e) {
				Log.e(TAG,
						"Exception while trying to set contrast: "
								+ e.getMessage());
			}
		} else if (property == PrinterProperty.CHARACTER_PER_LINE) {
			try {
				int inputValue = Integer.parseInt(value);
				// Maps any value in 0..255 to one of three widths, so 30 becomes 32 and 100
				// becomes 42. Values outside that range return -4 directly.
				if (inputValue >= 0 && inputValue <= 24) {
					inputValue = 24; 
				} else if (inputValue >= 25 && inputValue <= 32) {
					inputValue = 32; 
				} else if (inputValue >= 33 && inputValue <= 255) {
					inputValue = 42; 
				} else {
					return -4;
				}
				result = setCharactersPerLine(inputValue);
			} catch (NumberFormatException e) {
				result = -4;
				Log.e(TAG,
						"Error while trying to set characters per line: "
								+ e.getMessage());
			} catch (Exception e) {
				Log.e(TAG,
						"Exception while trying to set contrast: "
								+ e.getMessage());
			}
		} else if (property == PrinterProperty.LINE_HEIGHT) {
			try {
				int inputValue = Integer.parseInt(value);
				// 0..18 become 18 and 19..255 are capped at 48, so the value always passes
				// setLineHeight's own range check and clamp unchanged.
				if (inputValue >= 0 && inputValue <= 18) {
					inputValue = 18; 
				} else if (inputValue > 18 && inputValue <= 255) {
					inputValue = Math.min(inputValue, 48); 
				} else {
					return -4;
				}
				result = setLineHeight(inputValue);
			} catch (NumberFormatException e) {
				result = -4;
				Log.e(TAG,
						"Error while trying to set line height: "
								+ e.getMessage());
			} catch (Exception e) {
				Log.e(TAG,
						"Exception while trying to set contrast: "
								+ e.getMessage());
			}
		} else {
			result = -1;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtStoreImage(int,
	 * android.graphics.Bitmap)
	 */
	@Override
	public int vmfPrtStoreImage(int index, Bitmap image) {
		if (!client.isConnected()) {
			return -200;
		}
		return setLogo(image);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solralio.vmf.Printer#vmfPrtText(java.lang.String)
	 */
	@Override
	public int vmfPrtText(String text) {
		if (!client.isConnected()) {
			return -200;
		}

		if (text == null) {
			return -4;
		}

		// Tries to isolate the string from commands and ASCII text.
		String actData = "";
		boolean isCommand = false;
		int result = 0;
		// Scans once, splitting the text into plain runs and commands. ESC opens a command, '$'
		// closes it and hands it to processCommand, and a plain run is sent when the next ESC
		// arrives. For "AB" ESC "L3$CD" it sends "AB", calls ejectLines(3) and leaves "CD" for the
		// tail below. A '$' outside a command is ordinary text, and the first non-zero result ends
		// the scan.
		for (int i = 0; i < text.length(); i++) {
			char chr = text.charAt(i);

			if ((chr == '$') && isCommand) {
				result = processCommand(actData);
				// clean data char storage.
				actData = "";
				isCommand = false;
			} else if (chr == '\u001b') {
				if (!actData.isEmpty() && !isCommand) {
					result = sendString(actData);
				}
				actData = "";
				isCommand = true;
			} else {
				actData += chr;
			}

			if (result != 0) {
				return result;
			}
		}

		// A command still open at the end, with no closing '$', is not sent. Long trailing text
		// goes out in 1000-character pieces with a 1732 ms pause after each, and only the last
		// piece's result is returned.
		if (!actData.isEmpty() && !isCommand) {
			if (actData.length() > 1000) {
				int offset = 0;
				int tamToCopy = 1000;
				for (int i = 0; i <= actData.length() / 1000; i++) {
					offset = (i * 1000);
					tamToCopy = ((actData.length() - offset) < 1000) ? (actData
							.length() - offset)
							: 1000;
					String subString = actData.substring(offset, offset
							+ tamToCopy);
					result = sendString(subString);
					try {
						Thread.sleep(1732L);
					} catch (InterruptedException e) {
						Log.e("vmfPrtText()", "InterruptedException: " + e);
					}
				}
			} else {
				result = sendString(actData);
			}
		}
		return result;
	}

	/**
	 * Collects the data returned by the printer.
	 */
	class PrinterDataReceiver implements BTClient.DataReceiverListener {

		/**
		 * Shared between the Bluetooth callback and execute; null means nothing has arrived since
		 * the last clear.
		 */
		private byte[] data = null;

		private PrinterDataReceiver() {
		}

		public void clearDataBuffer() {
			if (data != null) {
				data = null;
			}
		}

		@Override
		public void onReceived(byte[] data) {
			// Appends each chunk, so a reply split across several callbacks is returned whole.
			if (this.data == null) {
				this.data = data;
			} else {
				byte[] newByteArray = new byte[this.data.length + data.length];
				System.arraycopy(this.data, 0, newByteArray, 0, this.data.length);
				System.arraycopy(data, 0, newByteArray, this.data.length, data.length);
				this.data = newByteArray;
			}
			Log.d(TAG, "Received printer data: " + new String(data));
		}
	}

	/**
	 * Parses the BAT; reply, which must be exactly five newline-separated "label: value" lines in
	 * the order remaining, voltage, current, temperature, full. Any other line count leaves all
	 * five fields at 0.
	 */
	class BateryStatus {
		private int remaining;
		private int voltage;
		private int currentFlow;
		private int temperature;
		private int full;

		private BateryStatus(byte[] data) {
			String[] lines = new String(data).split("\n");
			if (lines.length == 5) {
				this.remaining = getValue(lines[0]);
				this.voltage = getValue(lines[1]);
				this.currentFlow = getValue(lines[2]);
				this.temperature = getValue(lines[3]);
				this.full = getValue(lines[4]);
			}
		}

		/**
		 * Returns 0 unless the line splits into exactly two parts on ':'. A non-numeric value
		 * throws NumberFormatException out of the constructor and through getBatteryStatus.
		 */
		private int getValue(String data) {
			String[] splitedData = data.split(":");
			if (splitedData.length == 2) {
				return Integer.parseInt(splitedData[1].trim());
			}
			return 0;
		}

		public int getCurrentFlow() {
			return currentFlow;
		}

		public int getFull() {
			return full;
		}

		public int getRemaining() {
			return remaining;
		}

		public int getTemperature() {
			return temperature;
		}

		public int getVoltage() {
			return voltage;
		}

		@Override
		public String toString() {
			return "remaining: "+getRemaining()+"\n" +
					"voltage: "+getVoltage()+"\n" +
					"currentFlow: "+getCurrentFlow()+"\n" +
					"termperature: "+getTemperature()+"\n" +
					"full: "+getFull()+"\n"; 
		}
	}

	/**
	 * Decodes the single status byte: bits 0, 1, 2 and 6 mean busy, paper out, firmware corrupt
	 * and mechanism failure.
	 */
	class PrinterStatusInfo {
		private boolean busy;
		private boolean paperOut;
		private boolean firmwareCorrupt;
		private boolean mechanismFailure;

		PrinterStatusInfo(byte data) {
			busy = isBitSet(data, 0);
			paperOut = isBitSet(data, 1);
			firmwareCorrupt = isBitSet(data, 2);
			mechanismFailure = isBitSet(data, 6);
		}

		/**
		 * Meaningful for bit numbers 0..7 only; bitNum 6, for example, gives the mask 0x40.
		 */
		private boolean isBitSet(byte arg, int bitNum) {
			byte bit_mask = (byte) (1 << bitNum);
			return ((arg & bit_mask) != 0);
		}
	}

}
