/*
 * Connects an optional Printer client to a message-based protocol. process() reads the instruction
 * number of an incoming Message and routes it to a handler. The handler decodes arguments from the
 * message data, calls the printer and encodes the integer result into msgOut. vmfFillMessage then
 * addresses that reply back to the sender. The public connect, disconnect, isConnected and print
 * methods report -2, or false, while no client is set; setPrinter can replace the client at any
 * time.
 */
package com.solralio.vmf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solralio.vmf.api.VMF;

import java.util.Arrays;

class VMFBTPrinter {

	private static final String TAG = "VMFBTPrinter";

	private Printer client;
	
	/**
	 * When set, text commands from instruction 1 go to this listener instead of being printed.
	 */
	private VMF.PrinterDataListener listener;

	public VMFBTPrinter(Printer client) {
		this.client = client;
	}

	public int connect(Activity activity, VMF.ConnectionListener listener) {
		if (client == null)
			return -2;
		return client.vmfPrtConnect(activity, listener);
	}

	public int disconnect() {
		if (client == null)
			return -2;
		return client.vmfPrtDisconnect();
	}

	public String getVersionLib() {
		return client.vmfPrtGetVersionLib();
	}

	public boolean isConnected() {
		if (client == null)
			return false;
		return client.vmfPrtIsConnected();
	}

	public int print(byte[] data) {
		if (client == null)
			return -2;
		return client.vmfPrtSendRawData(data);
	}

	/**
	 * Returns -5 and leaves msgOut unfilled for any instruction outside 1 to 10. Otherwise it
	 * returns the handler's own result; for example, instruction 6 returns the printer status
	 * code.
	 */
	protected int process(Message msgIn, Message msgOut) {

		int retVal = -5;

		switch (msgIn.getInstruction()) {

		case 1:
			retVal = vmfSendPrinterCommand(msgIn, msgOut);
			break;
		case 2:
			retVal = vmfPrtSendRawData(msgIn, msgOut);
			break;
		case 3:
			retVal = vmfPrtImage(msgIn, msgOut);
			break;
		case 4:
			retVal = vmfPrtStoreImage(msgIn, msgOut);
			break;
		case 5:
			retVal = vmfPrtSelectFont(msgIn, msgOut);
			break;
		case 6:
			retVal = vmfPrtGetStatus(msgIn, msgOut);
			break;
		case 7:
			retVal = vmfPrtSetProperty(msgIn, msgOut);
			break;
		case 8:
			retVal = vmfPrtGetProperty(msgIn, msgOut);
			break;
		case 9:
			retVal = vmfPrtReset(msgIn, msgOut);
			break;
		case 10:
			retVal = vmfPrtSelfTest(msgIn, msgOut);
			break;

		}

		return retVal;
	}

	public void setPrinter(Printer client) {
		this.client = client;
	}
	
	public void setPrinterListener(VMF.PrinterDataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Always fills msgOut, even on failure. It gives -4 for empty data or a decode error, 0 when
	 * the listener takes the bytes, the printer's result when connected, and -200 when there is
	 * neither a listener nor a connection.
	 */
	private int vmfSendPrinterCommand(Message msgIn, Message msgOut) {

		int ret = 0;

		Encoder encoder = new Encoder();

		// check message data
		byte[] data = msgIn.getData();
		if (data == null || data.length <= 0) {
			ret = -4;
		} else {
			Decoder decoder = new Decoder(data);

			try {
				data = decoder.getOctetString();
				if (listener != null) {
					listener.onReceive(data);
				} else if (isConnected()) {
					// The bytes become a String in the platform default charset before they reach
					// the printer.
					ret = client.vmfPrtText(new String(data));
				} else {
					ret = -200;
				}
			} catch (Exception e) {
				ret = -4;
			}

		}

		encoder.encode(ret);
		
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		encoder.close();

		return ret;
	}
	
	private int vmfPrtSendRawData(Message msgIn, Message msgOut) {

		// The -1 stays as the result if decoding or the printer call throws; msgOut is then left
		// unfilled. The other handlers below behave the same way.
		int bytesNum = -1;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			byte[] data = decoder.getOctetString();
			bytesNum = client.vmfPrtSendRawData(data);

			encoder.encode(bytesNum);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return bytesNum;
	}
	
	private int vmfPrtImage(Message msgIn, Message msgOut) {

		int retVal = -1;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			byte[] bytes = decoder.getOctetString();
			// BitmapFactory returns null for bytes it cannot decode, and that null is passed to
			// the printer as is.
			Bitmap bitmapImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			retVal = client.vmfPrtImage(bitmapImg);
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}
	
	private int vmfPrtStoreImage(Message msgIn, Message msgOut) {

		int retVal = -1;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			// The arguments are read in order, the image number and then the image bytes, so the
			// sender must encode them in the same order.
			int imgNumber = decoder.getInt();
			byte[] bytes = decoder.getOctetString();
			Bitmap bitmapImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			retVal = client.vmfPrtStoreImage(imgNumber, bitmapImg);
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}
	
	private int vmfPrtSelectFont(Message msgIn, Message msgOut) {

		int retVal = -1;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			int fontSize = decoder.getInt();
			int procentage = decoder.getInt();
			retVal = client.vmfPrtSelectFont(fontSize, procentage);
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}
	
	private int vmfPrtGetStatus(Message msgIn, Message msgOut) {
		int retVal = -1;

		Encoder encoder = new Encoder();

		try {
			retVal = client.vmfPrtGetStatus();
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		encoder.close();

		return retVal;
	}
	
	private int vmfPrtSetProperty(Message msgIn, Message msgOut) {

		int retVal = -1;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			int propertyIndex = decoder.getInt();
			byte[] tmpData = decoder.getOctetString();
			// Drops the last byte, treated as a trailing terminator: the 4 bytes of "abc\0" become
			// "abc". An empty octet string makes the length -1, which throws, so -1 is returned
			// with no reply.
			byte[] data = Arrays.copyOf(tmpData, tmpData.length - 1);
			// The index selects the property by enum ordinal; an out-of-range index throws and
			// ends in the catch.
			retVal = client.vmfPrtSetProperty(Printer.PrinterProperty.values()[propertyIndex], new String(data));
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}
	
	private int vmfPrtGetProperty(Message msgIn, Message msgOut) {

		int retVal = -4;

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();

		try {
			int propertyIndex = decoder.getInt();
			// maxLength is the caller's buffer size, and it must include room for the terminating
			// NUL.
			int maxLength = decoder.getInt();

			StringBuffer output = new StringBuffer("");
			retVal = client.vmfPrtGetProperty(Printer.PrinterProperty.values()[propertyIndex], output);
			
			if(retVal == 0){
				
				String value = output.toString();
				// The value needs its byte length plus one for the NUL. Example: "abc" needs 4, so
				// a maxLength of 3 gives -6 and a maxLength of 4 succeeds.
				if(value == null || (value.getBytes().length + 1) > maxLength){
					if (value == null) {
						retVal = -4;
					} else {
						retVal = -6;
					}
					encoder.encode(retVal);
				} else {
					// On success the reply is the status 0 followed by the value as an octet
					// string ending in NUL.
					encoder.encode(0);
					
					value = value + '\0';
					byte[] tmpData = value.getBytes();
					encoder.encodeOctetString(Arrays.copyOf(tmpData, tmpData.length));
				}
				
			} else {
				// the printer's own error code is sent back, the caller gets -4
				encoder.encode(retVal);
				retVal = -4;
			}
			
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}
	
	private int vmfPrtReset(Message msgIn, Message msgOut) {
		int retVal = -1;

		Encoder encoder = new Encoder();

		try {
			retVal = client.vmfPrtReset();
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		encoder.close();

		return retVal;
	}
	
	private int vmfPrtSelfTest(Message msgIn, Message msgOut) {
		int retVal = -1;

		Encoder encoder = new Encoder();

		try {
			retVal = client.vmfPrtSelfTest();
			
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		encoder.close();

		return retVal;
	}
	
	/**
	 * Swaps source and destination ids so the reply returns to the sender. Type and instruction
	 * are echoed, which lets the sender match the reply to its request.
	 */
	private void vmfFillMessage(Message msgIn, Message msgOut, byte[] data) {
		msgOut.setDestinationId(msgIn.getSourceId());
		msgOut.setSourceId(msgIn.getDestinationId());
		msgOut.setType(msgIn.getType());
		msgOut.setInstruction(msgIn.getInstruction());

		msgOut.setData(data);
	}

}
