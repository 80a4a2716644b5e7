package com.solralio.vmf;

import java.util.Arrays;

/**
 * Class responsible for handling of all VMF COMM related messages. It acts
 * as dispatcher between incoming messages and native API calls for VMF COMM
 * functionality.
 */
class VMFComm {

	private static final int SO_SNDTIMEO = 4101;
	private static final int SO_RCVTIMEO = 4102;
	private static final String TAG = "VMFComm";
	
	/* Socket native functions wrapper */
	private NSocket nativeSocket = new NSocket();

	/**
	 * Mapping between standard and Linux socket options values for timers.
	 */
	private int getSocketOptionNameMapping(int standardNativeSocketOption) {

		int result = standardNativeSocketOption;

		switch (standardNativeSocketOption) {
		case SO_SNDTIMEO:
			result = 21;
			break;
		case SO_RCVTIMEO:
			result = 20;
			break;
		}

		return result;
	}

	/**
	 * General level mapping. In use by both standard and Linux socket options
	 * versions.
	 */
	private int getSocketLevelMapping(int level) {

		return 1;
	}

	/**
	 * VMF COMM close function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComClose(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal;

		try {
			int socket = decoder.getInt();

			retVal = nativeSocket.close(socket);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			retVal = -1;
		}

		// Binary native function wrapper to VMF output success/error codes
		if (retVal < 0) {
			retVal = -2;
		}

		encoder.encode(retVal);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM connect function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComConnect(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal;

		try {
			int socket = decoder.getInt();
			int addrLen = decoder.getInt();
			int pFamily = decoder.getInt();
			byte[] pData = decoder.getOctetString();

			Log.d(TAG, "vmfComSocket socket: " + socket);
			Log.d(TAG, "vmfComSocket addrLen: " + addrLen);
			Log.d(TAG, "vmfComSocket family: " + pFamily);
			Log.d(TAG, "vmfComSocket data: " + Arrays.toString(pData));

			retVal = nativeSocket.connect(socket, pFamily, pData, addrLen);

			// Binary native function wrapper to VMF output success/error codes
			if (retVal < 0) {
				retVal = -2;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			retVal = -1;
		}

		encoder.encode(retVal);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM recv function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComRecv(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal = -1;

		try {
			int socket = decoder.getInt();
			int len = decoder.getInt();
			int flags = decoder.getInt();

			byte[] pBuf = new byte[len];
			retVal = nativeSocket.recv(socket, pBuf, len, flags);

			// Binary native function wrapper to VMF output success/error codes
			if (retVal < 0) {
				retVal = -2;
			}

			encoder.encode(retVal);

			if (retVal >= 0) {
				encoder.encodeOctetString(Arrays.copyOf(pBuf, retVal));
			}

		} catch (Exception e) {
			encoder.encode(retVal);
			Log.e(TAG, e.getMessage());
		}

		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM send function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComSend(Message msgIn, Message msgOut) {

		Log.d(TAG, "vmfComSend IN: " + new String(msgIn.getData()));

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal;

		try {
			int socket = decoder.getInt();
			byte[] pBuf = decoder.getOctetString();
			int bufLen = pBuf.length;
			retVal = nativeSocket.send(socket, pBuf, bufLen, 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			retVal = -1;
		}

		// Binary native function wrapper to VMF output success/error codes
		if (retVal < 0) {
			retVal = -2;
		}

		encoder.encode(retVal);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());

		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM set socket option function handler. Calls correspoding native
	 * function and form returning message based on feedback from the native
	 * call
	 */
	private int vmfComSetSockOpt(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal;

		try {
			int socket = decoder.getInt();
			int level = getSocketLevelMapping(decoder.getInt());
			int optName = getSocketOptionNameMapping(decoder.getInt());
			byte[] optVal = decoder.getOctetString();
			int optLen = decoder.getInt();

			Log.d(TAG, "vmfComSetSockOpt socket: " + socket);
			Log.d(TAG, "vmfComSetSockOpt level: " + level);
			Log.d(TAG, "vmfComSetSockOpt optName: " + optName);
			Log.d(TAG, "vmfComSetSockOpt data: " + Arrays.toString(optVal));

			retVal = nativeSocket.setsockopt(socket, level, optName, optVal,
					optLen);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			retVal = -1;
		}

		// Binary native function wrapper to VMF output success/error codes
		if (retVal < 0) {
			retVal = -2;
		}

		encoder.encode(retVal);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());

		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM shutdown function handler.
	 */
	private int vmfComShutdown(Message msgIn, Message msgOut) {

		Encoder encoder = new Encoder();

		encoder.encode(0);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		encoder.close();

		return 0;
	}

	/**
	 * VMF COMM socket function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComSocket(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal = -1;

		try {
			int domain = decoder.getInt();
			int type = decoder.getInt();
			int protocol = decoder.getInt();

			Log.d(TAG, "vmfComSocket domain: " + domain);
			Log.d(TAG, "vmfComSocket type: " + type);
			Log.d(TAG, "vmfComSocket protocol: " + protocol);

			retVal = nativeSocket.socket(domain, type, protocol);

			// Binary native function wrapper to VMF output success/error codes
			if (retVal < 0) {
				retVal = -2;
			}

			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			encoder.encode(retVal);
			vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());
		}

		decoder.close();
		encoder.close();

		return retVal;
	}

	/**
	 * VMF COMM test function handler. Calls correspoding native function and
	 * form returning message based on feedback from the native call
	 */
	private int vmfComTest(Message msgIn, Message msgOut) {

		Decoder decoder = new Decoder(msgIn.getData());
		Encoder encoder = new Encoder();
		int retVal;

		try {
			int socket = decoder.getInt();

			retVal = nativeSocket.test(socket);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			retVal = -1;
		}

		// Binary native function wrapper to VMF output success/error codes
		if (retVal < 0) {
			retVal = -2;
		}

		encoder.encode(retVal);
		vmfFillMessage(msgIn, msgOut, encoder.getEncodedData());

		decoder.close();
		encoder.close();

		return retVal;
	}
/*---------------------------------------------------------*/
	private void vmfFillMessage(Message msgIn, Message msgOut, byte[] data) {

		msgOut.setDestinationId(msgIn.getSourceId());
		msgOut.setSourceId(msgIn.getDestinationId());
		msgOut.setType(msgIn.getType());
		msgOut.setInstruction(msgIn.getInstruction());
		msgOut.setData(data);
	}
	
	
   /**
	 * Main VMF COMM internal dispatcher entry point
	 * 
	 * @return result of the instruction handler, or -5 for an unknown
	 *         instruction
	 */
	public int process(Message msgIn, Message msgOut) {

		int retVal = -5;

		switch (msgIn.getInstruction()) {

		case Constants.VMF_COM_INSTRUCTION.VMF_COM_SOCKET:
			retVal = vmfComSocket(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_CONNECT:
			retVal = vmfComConnect(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_TEST:
			retVal = vmfComTest(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_SEND:
			retVal = vmfComSend(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_RECV:
			retVal = vmfComRecv(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_STATUS:
			retVal = -1;
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_CLOSE:
			retVal = vmfComClose(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_SET_SOCKOPT:
			retVal = vmfComSetSockOpt(msgIn, msgOut);
			break;
		case Constants.VMF_COM_INSTRUCTION.VMF_COM_SHUTDOWN:
			retVal = vmfComShutdown(msgIn, msgOut);
			break;
		default:
			break;
		}

		return retVal;
	}
}
