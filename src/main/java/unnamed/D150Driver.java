package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import unnamed.CardReader.AccountInfo;
import unnamed.CardReader.CardInfo;
import unnamed.CardReader.CardNumberInfo;
import unnamed.CardReader.CardReadCallback;
import unnamed.CardReader.CardReadListener;
import unnamed.CardReader.ConfigInfo;

/**
 * This class represents a Bluetooth card reader. Its methods provide access to the functions
 * available in the reader.<br/>
 * <li/>Use this class only after successfully connecting to the reader, using the {@link #handleResponse(String, ConnectionListener) handleResponse()} method
 * <li/>After connecting, the reader must be opened by calling the {@link #open() open()} method.
 * <li/>After opened, the reader will be available to interact with cards calling the {@link #requestCardRead(String, String, String) requestCardRead()} method.
 */
public final class D150Driver extends AbstractResponseHandler
{
	/**
	 * These formatters use the default locale and device clock; dateFormat feeds TLI, while
	 * shortDateFormat and timeFormat feed GCR.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
	/**
	 * This is the standard Bluetooth Serial Port Profile UUID, used for both RFCOMM connects in
	 * handleResponse.
	 */
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private int sessionTimeout;
	private int commandTimeout;
	/**
	 * sessionStartTime and sessionTimeout are set by requestCardRead and limit how long readCard
	 * keeps polling.
	 */
	private long sessionStartTime;
	/**
	 * lastCommandTime and commandTimeout are set by startTransaction and limit how long getPanData
	 * keeps polling.
	 */
	private long lastCommandTime;
	private boolean connected;
	private boolean sessionOpen;
	/**
	 * cardNumber, track2 and lastCardSequence cache the last card read for startTransaction and
	 * verifyPin; readCard clears them before parsing.
	 */
	private String cardNumber;
	private String track2;
	private String lastCardSequence;
	private BluetoothDevice device;
	private InputStream input;
	private OutputStream output;
	private BluetoothSocket socket;
	/**
	 * sendAuthorization sets this value, and verifyPin measures sessionTimeout from it.
	 */
	private long operationStartTime;

	/**
	 * The MAC address of the reader to which this object is connected to. This field is automatically set
	 * by the {@link #handleResponse(String, ConnectionListener) handleResponse()} method.
	 */
	public String macAddress;

	/**
	 * Polls available() every 10 ms instead of blocking in read(), so a silent reader cannot hold
	 * the caller past timeout. Returns 0 to 255, or -1 when time runs out.
	 */
	private int readByte(int timeout) throws IOException
	{
		long limit = System.currentTimeMillis() + timeout;

		while (true)
		{
			if (System.currentTimeMillis() > limit) break;
			
			if (input.available() > 0)
				return input.read();

			try
			{
				Thread.sleep(10);
			}
			catch (Exception ex) {}
		}

		return -1;
	}

	/**
	 * CRC-16 with polynomial 0x1021 and initial value 0, most significant bit first. Bytes above
	 * 0x7F sign-extend, but those extra high bits never shift down into bit 15 and are masked off
	 * at the end, so the result matches unsigned input.
	 */
	private static int crc16(byte[] buffer, int offset, int length)
	{
		int crc = 0;
		int pos = offset;

		for(int i = 0; i < length; i++)
		{
			int value = buffer[pos++];
			value *= 256;

			for (int j = 0; j < 8; j++)
			{
				if (((crc ^ value) & 0x8000) != 0)
					crc = (crc << 1) ^ 0x1021;
				else
					crc <<= 1;

				value <<= 1;
			}
		}

		return (crc & 0xFFFF);
	}

	private String readResponse() throws IOException, TimeoutException
	{
		return readFrame(5000);
	}

	/**
	 * A frame on the wire is 0x16, a body ending in 0x17, then a 2-byte CRC, high byte first, over
	 * the body including 0x17. Bytes before 0x16 are discarded. timeout only bounds the wait for
	 * 0x16; the body gets its own 5 s and each CRC byte 1 s.
	 */
	private String readFrame(int timeout) throws IOException, TimeoutException
	{
		int b;
		boolean readEnded = false;

		long limit = System.currentTimeMillis() + timeout;

		while (true)
		{
			if (System.currentTimeMillis() > limit) break;
			
			b = readByte(timeout);

			if (b < 0)
				continue;

			if (b == 0x16)
			{
				readEnded = true;
				break;
			}
		}

		if (!readEnded)
			throw new TimeoutException("Read Timeout Exception");

		String frame;
		ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
		
		if (!readFrameBody(frameBuffer))
			throw new IOException("Incomplete frame");

		b = readByte(1000);
		if (b < 0)
			throw new IOException("Incomplete frame");

		int crc = b << 8;
		b = readByte(1000);
		if (b < 0)
			throw new IOException("Incomplete frame");

		crc += b;
		
		byte[] buffer = frameBuffer.toByteArray();
		if (crc16(buffer, 0, buffer.length) != crc)
			throw new IOException("CRC check fail");

		// The reader gets 0x06 only after the CRC matches.
		writeByte(0x06);

		// Drops the trailing 0x17. The text starts with the 3-letter code, followed by a 3-digit
		// return code at offsets 3 to 5.
		frame = new String(buffer, 0, buffer.length - 1);
		return frame;
	}

	private void writeByte(int b) throws IOException
	{
		output.write(b);
	}

	/**
	 * Example: sendCommand("OPN", "") sends 0x16 'O' 'P' 'N' '0' '0' '0' 0x17 and two CRC bytes.
	 * Each field gets a 3-digit length prefix, so a field must stay under 1000 bytes.
	 */
	private void sendCommand(String code, String... data) throws IOException
	{ 
		try
		{
			byte[] fieldBuffer;
			byte[] commandBuffer = code.getBytes("ascii");

			// Montar o frame de envio
			int crc;
			int commandRetries = 0;
			ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();

			payloadBuffer.write(0x16);
			payloadBuffer.write(commandBuffer);

			for (String field : data)
			{
				fieldBuffer = field.getBytes("ascii");
				payloadBuffer.write(String.format(Locale.getDefault(), "%03d", fieldBuffer.length).getBytes("ascii"));
				payloadBuffer.write(fieldBuffer);
			}

			payloadBuffer.write(0x17);
			commandBuffer = payloadBuffer.toByteArray();

			// The CRC skips the leading 0x16 but covers 0x17, matching the check in readFrame.
			crc = crc16(commandBuffer, 1, commandBuffer.length - 1);
			payloadBuffer.write(crc >> 8 & 0xFF);
			payloadBuffer.write(crc & 0xFF);

			// Resends the whole frame up to 3 times, waiting up to 30 s each time for 0x06.
			while (true)
			{
				output.write(payloadBuffer.toByteArray());
				
				if (readByte(30000) == 0x06)
					break;
				
				if (++commandRetries == 3)
					throw new IOException("Communication error");
			}
		}
		catch (Exception ex)
		{
			// Every failure here, including running out of retries, reaches the caller as this
			// same IOException.
			throw new IOException("Invalid command");
		}
	}

	/**
	 * Copies bytes up to and including the first 0x17; returns false if none arrives within 5 s.
	 */
	private boolean readFrameBody(ByteArrayOutputStream data) throws IOException
	{
		int b;
		long limit = System.currentTimeMillis() + 5000;
		
		while (System.currentTimeMillis() <= limit)
		{
			b = readByte(5000);

			if (b < 0)
				continue;

			data.write(b);

			if (b == 0x17)
				return true;
		}

		return false;
	}

	private int resetState() {
		connected = false;
		sessionOpen = false;
		
		return 1;
	}

	/**
	 * The response must be at least 6 characters long; callers check this first.
	 */
	private static int parseReturnCode(String response) {
		return Integer.parseInt(response.substring(3, 6));
	}

	/**
	 * Opens a session with the reader. This method must be used after {@link #handleResponse(String, ConnectionListener) handleResponse()}.
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int open() {
		try
		{
			String s;

			// open starts with cancel so the reader is idle; if cancel fails, its code is returned
			// and OPN is never sent.
			int rc = cancel();
			if (rc != 0) return rc;

			sendCommand("OPN", "");
			s = readFrame(5000);

			if (s.startsWith("OPN"))
			{
				if (s.length() < 6)
					return 31;

				rc = parseReturnCode(s);
				// Code 14 is accepted like 0, and both mark the session open.
				if (rc == 0 || rc == 14)
				{
					sessionOpen = true;
					return 0;
				}

				return rc;
			}
		}
		catch (Exception ex) {}

		// An exception or a reply with another code prefix gives 31.
		return 31;
	}

	/**
	 * Only sends GPN and returns 0 once it is sent. The reply is collected by polling getPanData
	 * within the 60 s window started here.
	 */
	@Override
	public int startTransaction(int transactionKey, String amount) {
		try
		{
			// Setar o timeout
			lastCommandTime = System.currentTimeMillis();
			commandTimeout = 60000;

			String data;
			String card = StringUtil.padRight(cardNumber, ' ', 19);

			data = transactionKey + "1400000000000000000000000000000000";
			// The two-digit length counts the number without padding, while the field itself is
			// always 19 wide.
			data += String.format(Locale.getDefault(), "%02d", card.trim().length());
			data += card;
			data += "1";
			data += String.format(Locale.getDefault(), "%02d", 4);
			data += String.format(Locale.getDefault(), "%02d", 12);
			data += StringUtil.padRight(amount, ' ', 32);

			sendCommand("GPN", data);
		}
		catch (Exception ex)
		{
			return 31;
		}

		return 0;
	}

	/**
	 * Encrypts a data, using the reader's transaction key.
	 *
	 * @param transactionKey The index of the transaction key used to encrypt the data
	 * @param data The data to be encrypted
	 * @param output The output vector to hold the encrypted data
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int encryptData(int transactionKey, String data, Vector<String> output) {
		try
		{
			String resp;
			int rc;
			// Pads with 'F' to a multiple of 8 characters before hex encoding. Example: 13
			// characters become 16, then 32 hex digits, sent with the length "32" without zero
			// padding.
			int mod = data.length() % 8;
			String data2 = mod != 0 ? StringUtil.padRight(data, 'F', data.length() + 8 - mod) : data;
			String params = StringUtil.toHex(data2.getBytes());

			// Encodar os dados
			sendCommand("ENB", transactionKey + "14" + String.valueOf(params.length()) + params);

			resp = readResponse();
			rc = parseReturnCode(resp);

			if (rc != 0)
				return rc;

			// On success, output gets two entries: the reply data from offset 9 and a fixed run of
			// 20 zeros. Nothing is added on failure.
			output.add(resp.substring(9));
			output.add("00000000000000000000");

			return rc;
		}
		catch (Exception ex)
		{
			return 31;
		}
	}

	/**
	 * Waits for the PIN verification result, reporting PIN messages from the reader to the listener.
	 *
	 * @param cardInfo The card information, to receive recovered details
	 * @param listener The PIN verification listener
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int verifyPin(CardInfo cardInfo, CardReadListener listener) {
		// Polled after sendAuthorization. Returns 12 once sessionTimeout has passed since
		// sendAuthorization, and 1 when no frame arrives within 100 ms or a notice was handled.
		// Otherwise it returns the GOC result.
		try
		{
			String s;

			try
			{
				if (System.currentTimeMillis() - operationStartTime > sessionTimeout)
					return 12;

				s = readFrame(100);
			}
			catch (TimeoutException ignored)
			{
				return 1;
			}

			if (s.startsWith("NTM"))
			{
				if (parseReturnCode(s) != 0)
					return 1;

				// An NTM frame holds the text length at offsets 6 to 8 and the text from offset 9.
				String ntm = s.substring(9, Integer.parseInt(s.substring(6, 9)) + 9).trim();

				// solicitando senha
				if (ntm.equals("AGUARDE A SENHA"))
				{ }
				// senha invalida
				else if (ntm.equals("SENHA INVALIDA"))
					listener.onPinError(false);
				// proximo erro bloqueia a senha
				else if (ntm.equals("PROXIMO ERRO BLOQUEIA SENHA"))
					listener.onPinError(true);
				// senha bloqueada
				else if (ntm.equals("SENHA BLOQUEADA"))
					listener.onPinBlocked();
				else
					return 1;

				// onPinDone follows every recognised notice, including the plain waiting one.
				// Unrecognised text returns 1 with no callback.
				listener.onPinDone();
				return 1;
			}

			if (s.startsWith("GOC"))
			{
				if (s.length() < 6)
					return 31;

				int rc = parseReturnCode(s);
				if (rc == 0)
				{
					// GOC layout: decision at 9, signature flag at 10, PIN flag at 14. PIN block at
					// 15 to 30 and KSN at 31 to 50 are read only when flagged. A 3-digit EMV byte
					// count at 51 to 53 precedes the hex from 54, so "012" gives 24 hex
					// characters.
					cardInfo.emvDecision = Integer.parseInt(s.substring(9, 10));
					cardInfo.pinRequired = s.charAt(10) == '1';
					cardInfo.hasPinData = s.charAt(14) == '1';

					if (cardInfo.hasPinData)
					{
						cardInfo.pinBlock = s.substring(15, 31);
						cardInfo.keySerialNumber = s.substring(31, 51);
					}

					cardInfo.emvData = s.substring(54, Integer.parseInt(s.substring(51, 54)) * 2 + 54);
					// These values come from the cache filled by readCard, and track 1 is always
					// empty.
					cardInfo.track2 = track2;
					cardInfo.pan = cardNumber;
					cardInfo.maskedPan = cardNumber;
					cardInfo.track1 = "";
					cardInfo.expiry = lastCardSequence;

					// A 16-digit number keeps its first 6 and last 4 digits, with 6 X in between.
					if (cardInfo.maskedPan != null && cardInfo.maskedPan.length() > 6)
						cardInfo.maskedPan = cardInfo.maskedPan.substring(0, 6) + StringUtil.padRight("", 'X', cardInfo.maskedPan.length() - 10) + cardInfo.maskedPan.substring(cardInfo.maskedPan.length() - 4, cardInfo.maskedPan.length());
				}

				return rc;
			}
		}
		catch (Exception ex) {}

		return 31;
	}

	/**
	 * Waits for the card read result. Notice messages from the reader are reported to the {@link CardReadCallback CardReadCallback}.
	 *
	 * @param cardInfo The output information about the user card
	 * @param readCallback The card read callback, listening for card events
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int readCard(CardInfo cardInfo, CardReadCallback readCallback)
	{
		// Polled after requestCardRead. Returns 12 once 60 s have passed since requestCardRead,
		// and 1 when no frame arrives or a notice was handled.
		try
		{
			String s;
			String track1;

			int rc;
			int nToRead;

			// Cleared first so that a failed read cannot leave a previous card's data for
			// verifyPin.
			track2 = null;
			cardNumber = null;
			lastCardSequence = null;

			try
			{
				if (System.currentTimeMillis() - sessionStartTime > sessionTimeout)
					return 12;

				s = readFrame(100);
			}
			catch (TimeoutException ignored)
			{
				return 1;
			}

			if (s.startsWith("NTM"))
			{
				// As in verifyPin, the text length is at offsets 6 to 8 and the text starts at 9.
				cardInfo.message = s.substring(9, Integer.parseInt(s.substring(6, 9)) + 9).trim();

				if (readCallback != null)
					readCallback.onNotice();

				return 1;
			}

			if (s.startsWith("GCR"))
			{
				if (s.length() < 6)
					return 31;

				rc = parseReturnCode(s);
				if (rc == 0)
				{
					// Header
					cardInfo.cardType = Integer.parseInt(s.substring(9, 11));
					cardInfo.cardStatus = 0;

					cardInfo.appType = s.substring(12, 14);
					cardInfo.aidCode = s.substring(16, 18);

					// Any code other than "00" is mapped through the table that loadAid fills.
					if (!cardInfo.aidCode.equals("00"))
						cardInfo.aidCode = BaseTransaction.configStore.get("BRS", "MOBIPINAID_" + cardInfo.aidCode);

					// Dados do cartao
					nToRead = Integer.parseInt(s.substring(18, 20));
					// GCR layout: track1 length at 18 to 19 with data from 20, and track2 length
					// at 96 to 97 with data from 98.
					track1 = s.substring(20, nToRead + 20);

					nToRead = Integer.parseInt(s.substring(96, 98));
					cardInfo.track2 = s.substring(98, nToRead + 98);
					track2 = cardInfo.track2;

					// Extrair o PAN
					int separator = cardInfo.track2.indexOf("=");

					// In track2 the PAN comes before '=', and the 4-character expiry date
					// follows it.
					if (separator != -1)
					{
						cardInfo.maskedPan = cardInfo.track2.substring(0, separator);
						// For numbers starting with 53041, the cached number is rebuilt from "0",
						// track2 from index 2 up to the separator, and the character at index 36.
						// A track2 shorter than 37 characters ends in 31.
						cardNumber = cardInfo.maskedPan;
						
						// Cartoes com prefixo 53041: remontar o PAN a partir do track2
						if (cardNumber.startsWith("53041"))
							cardNumber = "0" + cardInfo.track2.substring(2, separator) + cardInfo.track2.charAt(36);

						// Extrair a validade
						cardInfo.expiry = cardInfo.track2.substring(separator + 1, separator + 5);
					}
					else if (cardInfo.cardType == 0)
						return 31;

					// Quebrar o campo do track1 em alguns outros
					int fieldStart, fieldEnd;

					// Keeps the text between the first two '^'. Without a second '^' the field is
					// not set here and is later filled from offset 284.
					fieldStart = track1.indexOf("^") + 1;
					fieldEnd = track1.indexOf("^", fieldStart);
					if (fieldEnd != -1)
					{
						cardInfo.cardHolderName = track1.substring(fieldStart, fieldEnd);
					}


					// The fixed-offset PAN, with its length at 242 to 243 and data from 244, is
					// used only when track2 gave none.
					nToRead = Integer.parseInt(s.substring(242, 244));
					if (cardInfo.maskedPan == null)
					{
						cardInfo.maskedPan = s.substring(244, nToRead + 244);
						cardNumber = cardInfo.maskedPan;
					}
					cardInfo.sequenceNumber = s.substring(263, 265);
					cardInfo.message = s.substring(265, 281).trim();
					cardInfo.serviceCode = s.substring(281, 284);
					// "000" means the reply has no service code, so the three characters after the
					// expiry date in track2 are used instead.
					if (cardInfo.serviceCode.equals("000"))
						cardInfo.serviceCode = cardInfo.track2.substring(separator + 5, separator + 8);

					if (cardInfo.cardHolderName == null)
						cardInfo.cardHolderName = s.substring(284, 310).trim();
					// An all-zero expiry date is replaced by offsets 310 to 315.
					if (cardInfo.expiry.replaceAll("0", "").equals(""))
						cardInfo.expiry = s.substring(310, 316).trim();

					cardInfo.pan = cardNumber;
					lastCardSequence = cardInfo.expiry;

				}

				// Masking happens after the number is cached, so cardNumber keeps the unmasked
				// value.
				if (cardInfo.maskedPan != null && cardInfo.maskedPan.length() > 6)
					cardInfo.maskedPan = cardInfo.maskedPan.substring(0, 6) + StringUtil.padRight("", 'X', cardInfo.maskedPan.length() - 10) + cardInfo.maskedPan.substring(cardInfo.maskedPan.length() - 4, cardInfo.maskedPan.length());

				return rc;
			}

		}
		catch (Exception ignored) {}

		return 31;
	}

	/**
	 * Reads the PAN data sent by the reader.
	 *
	 * @param cardInfo The card information, to receive recovered details
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int getPanData(CardNumberInfo cardInfo)
	{
		// Polled after startTransaction, with 12 returned once its 60 s have passed. The first 16
		// characters of the data are the PAN and the rest is cardholder data. A frame that is not
		// GPN is consumed and gives 31.
		try
		{
			try
			{
				if (System.currentTimeMillis() - lastCommandTime > commandTimeout)
					return 12;

				String s = readFrame(100);
				
				if (s.startsWith("GPN"))
				{
					if (s.length() < 6)
						return 31;

					int rc = parseReturnCode(s);
					if (rc != 0)
						return rc;

					s = s.substring(9);

					cardInfo.pinBlock = s.substring(0, 16);
					cardInfo.keySerialNumber = s.substring(16);

					return rc;
				}
			}
			catch (TimeoutException ignored)
			{
				return 1;
			}
		}
		catch (Exception ignored) {}
		
		return 31;
	}

	/**
	 * Finishes an already open session with the reader. Use this method only if all card operations were finished.
	 *
	 * @param message The message to be displayed on the reader
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int close(String message)
	{
		try
		{
			String s;
			// The results of cancel and removeCard are ignored. Passing "" rather than null sends
			// an empty removal text instead of the default.
			cancel();
			removeCard("");
			Thread.sleep(100);

			sendCommand("CLO", message);
			s = readFrame(5000);
			
			if (s.startsWith("CLO"))
			{
				if (s.length() < 6)
					return 31;

				int rc = parseReturnCode(s);
				if (rc == 0)
					sessionOpen = false;

				return rc;
			}

			return 31;
		}
		catch (Exception ex) {}

		// An exception forces sessionOpen to false, while a reply that is not CLO leaves it
		// unchanged.
		sessionOpen = false;
		return 31;
	}

	/**
	 * Retrieves the cardholder details.
	 *
	 * @param message The message to be displayed on the reader
	 * @param cardInfo The account information, to receive recovered details
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int getHolderInfo(String message, AccountInfo cardInfo)
	{
		try
		{
			sendCommand("GIN", message);

			String s;
			s = readFrame(5000);

			if (s.startsWith("GIN"))
			{
				if (s.length() < 6)
					return 31;

				int rc = parseReturnCode(s);
				if (rc != 0)
					return rc;

				// Fixed-width fields start at offset 9, so a reply shorter than 109 characters
				// ends in 31. batteryLevel is always set to 100.
				s = s.substring(9);
				cardInfo.manufacturer = s.substring(0, 20).trim();
				cardInfo.modelName = s.substring(20, 40).trim();
				cardInfo.firmwareVersion = s.substring(40, 60).trim();
				cardInfo.emvL2Version = s.substring(60, 64).trim();
				cardInfo.applicationVersion2 = s.substring(64, 80).trim();
				cardInfo.serialNumber = s.substring(80, 100).trim();
				cardInfo.batteryLevel = 100;

				return rc;
			}
		}
		catch (Exception ex) {}

		return 31;
	}

	/**
	 * Retrieves the reader's status.
	 *
	 * @param message The message to be displayed on the reader
	 * @param cardInfo The configuration information, to receive recovered details
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int getTerminalStatus(String message, ConfigInfo cardInfo)
	{
		try
		{
			sendCommand("GTS", message);

			String s;
			s = readFrame(5000);

			if (s.startsWith("GTS"))
			{
				if (s.length() < 6)
					return 31;

				int rc = parseReturnCode(s);
				if (rc != 0)
					return rc;

				// The raw remainder is kept, and requestCardRead inserts it unchanged into GCR.
				cardInfo.timestamp = s.substring(9);
				return rc;
			}
		}
		catch (Exception ex) {}

		return 31;
	}

	/**
	 * Send card data to the reader (after the card was read).
	 *
	 * @param amount First field, padded to 12 positions
	 * @param otherAmount Second field, padded to 12 positions
	 * @param offlineAllowed Flag sent to the reader as a number
	 * @param responseMessage Not sent to the reader
	 * @param merchantName Field padded to 8 positions
	 * @param merchantAddress Field padded to 8 positions
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int sendAuthorization(String amount, String otherAmount, byte offlineAllowed, String responseMessage, String merchantName, String merchantAddress)
	{
		try
		{
			// Starts the window that verifyPin measures.
			operationStartTime = System.currentTimeMillis();
			
			String data = "";
			data += StringUtil.padLeft(amount, 12);
			data += StringUtil.padLeft(otherAmount, 12);
			data += "0";
			data += "0";
			data += "0";
			// The byte is appended as a decimal number.
			data += offlineAllowed; // Autorizacao offline permitida?
			data += "14";
			data += "00000000000000000000000000000000";
			data += "1";
			data += StringUtil.padLeft(merchantName, 8);
			data += String.format(Locale.getDefault(), "%02d", 0);
			data += StringUtil.padLeft(merchantAddress, 8);
			data += String.format(Locale.getDefault(), "%02d", 0);
			data += "000";

			// The tag list is prefixed with its byte count, half its hex length, as 3 digits. The
			// reply is not read here because verifyPin collects GOC, and responseMessage is never
			// sent.
			sendCommand("GOC", data,
					String.format(Locale.getDefault(), "%03d", "848295579C9F109F1A9F269F279F369F379A9F025F2A5F249F349F159F335F289F359F459B9F125F349F4C9F0D9F0E9F0F8E".length() / 2)
					+ "848295579C9F109F1A9F269F279F369F379A9F025F2A5F249F349F159F335F289F359F459B9F125F349F4C9F0D9F0E9F0F8E",
					"000");
		}
		catch (Exception ex)
		{
			return 31;
		}

		return 0;
	}

	/**
	 * Finalizes the EMVCO transaction.
	 *
	 * @param responseCode The host's response code
	 * @param issuerScript Card issuer script, in hexadecimal
	 * @param data Card data to receive recovered EMVCO tags
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int finalizeTransaction(String responseCode, String issuerScript, CardInfo data)
	{
		try
		{
			String params = "";

			params += "0";
			params += "0";
			params += responseCode; // Mensagem de resposta
			// Example: the script "9F1A0276" gives "004".
			params += String.format(Locale.getDefault(), "%03d", issuerScript.length() / 2); // Tamanho do script
			params += issuerScript;
			params += "000";

			sendCommand("FNC", params, String.format(Locale.getDefault(), "%03d", "959F379F279F269F10".length() / 2) + "959F379F279F269F10");
			String s = readResponse();

			if (s.startsWith("FNC"))
			{
				if (s.length() < 6)
					return 31;

				int rc = parseReturnCode(s);
				if (rc == 0)
				{
					// FNC reply: decision digit at 9, a 3-digit EMV byte count at 10 to 12, and
					// the hex data from 13.
					data.emvDecision = Character.getNumericValue(s.charAt(9));
					data.emvData = s.substring(13, Integer.parseInt(s.substring(10, 13)) * 2 + 13);
				}

				return rc;
			}
		}
		catch (IOException ex)
		{
			// Only I/O failures and timeouts are mapped to codes here; a malformed reply that
			// fails parsing throws to the caller.
			return 31;
		}
		catch (TimeoutException e)
		{
			return 12;
		}

		return 31;
	}

	/**
	 * Request a card from the reader.
	 *
	 * @param displayMessage The message to be displayed on the reader ("00" when empty)
	 * @param emvTags The tags sent with the read command
	 * @param transactionValue The transaction value, padded to 12 positions
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int requestCardRead(String displayMessage, String emvTags, String transactionValue)
	{
		try
		{
			// Calcular os parametros
			sessionStartTime = System.currentTimeMillis();
			// Starts the 60 s window used by both readCard and verifyPin.
			sessionTimeout = 60000;

			if (displayMessage == null || displayMessage.equals(""))
				displayMessage = "00";

			String data = StringUtil.padLeft(transactionValue, 12);
			Date today = new Date();
			String date = shortDateFormat.format(today);
			String time = timeFormat.format(today);
			ConfigInfo configInfo = new ConfigInfo();
			// GTS is sent first; its return code is ignored and its status is embedded in GCR.
			getTerminalStatus(displayMessage, configInfo);

			// Each tag is counted as 4 hex characters, so 12 characters give "03".
			int len = emvTags.length() / 4;
			String tagString = String.format(Locale.getDefault(), "%02d", len);

			// Pedir um comando de leitura
			sendCommand("GCR", displayMessage + "99" + data + date + time + configInfo.timestamp + tagString + emvTags);
		}
		catch (Exception ex)
		{
			return 31;
		}

		return 0;
	}

	/**
	 * Forcibly disconnects from the reader. After the disconnection, the object will become useless.
	 */
	@Override
	public void disconnect()
	{
		// isReady needs both a connection and an open session.
		if (isReady())
			close("");
		
		// The socket is closed whether or not it still reports a connection.
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (Exception ignored) {}
		}
		
		socket = null;
		device = null;
		resetState();
	}

	/**
	 * Connects to the reader with the given MAC address and reports the result to the listener.
	 */
	@Override
	public void handleResponse(String macAddres, ConnectionListener listener)
	{
		macAddress = macAddres;
		// This call is outside the try, so an invalid address throws to the caller and the
		// listener is never called.
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

		if (device != null)
		{
			try
			{
				// Connecting to a device that is not bonded starts pairing; in that case the code
				// waits 10 s and connects a fresh socket.
				boolean bondChanged = (device.getBondState() == BluetoothDevice.BOND_BONDED);

				socket = device.createRfcommSocketToServiceRecord(sppUuid);
				socket.connect();

				input = socket.getInputStream();
				output = socket.getOutputStream();

				if(!bondChanged)
				{
					Thread.sleep(10000);
					device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

					if (device == null)
					{
						// resetState returns 1, so every connection failure is reported to the
						// listener as 1.
						report(listener, resetState());
						return;
					}

					socket.close();
					socket = device.createRfcommSocketToServiceRecord(sppUuid);
					socket.connect();

					input = socket.getInputStream();
					output = socket.getOutputStream();
				}

				Thread.sleep(2000);

				// The address is stored under BRS/MACPINPAD only after a successful connect.
				BaseTransaction.configStore.put("BRS", "MACPINPAD", macAddress);
				connected = true;
				report(listener, 0);
				return;
			}
			catch (Exception ex)
			{
				if (socket != null)
					try { socket.close(); }
					catch (Exception ignored) {}

				socket = null;
			}
		}

		report(listener, resetState());
	}

	@Override
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Gets the card tables status.
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int getTableStatus()
	{
		try
		{
			String s;
			sendCommand("TLE", "");
			s = readFrame(5000);

			if (s.startsWith("TLE"))
			{
				if (s.length() < 6)
					return 31;

				return parseReturnCode(s);
			}
		}
		catch (Exception ignored) {}

		return 31;
	}

	/**
	 * Inits card tables.
	 *
	 * @param data The card table to be written on the reader
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int initTables(String data)
	{
		try
		{
			String s;
			// Appends today's date as ddMMyyyy followed by "00".
			sendCommand("TLI", data + dateFormat.format(new Date()) + "00");
			s = readResponse();

			if (s.startsWith("TLI"))
			{
				if (s.length() < 6)
					return 31;

				return parseReturnCode(s);
			}
		}
		catch (Exception ignored) {}

		return 31;
	}

	@Override
	public boolean isReady()
	{
		return connected && sessionOpen;
	}

	/**
	 * Ask the reader to cancel all its operations.
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int cancel()
	{
		try
		{
			// Sends a single raw byte with no frame or CRC; success requires one specific reply
			// byte within 1 s.
			writeByte(0x18);
			if (readByte(1000) == 0x04)
				return 0;
		}
		catch (IOException ignored) {}

		return 31;
	}

	/**
	 * Loads a AID into the reader.
	 *
	 * @param aidData The AID data to be loaded
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int loadAid(String aidData)
	{
		try
		{
			String s;

			// When character 3 is '1', the value from offset 10 is cached under the 2-character
			// code at 6 to 7 for readCard. Its byte count sits at 8 to 9, so "07" means 14 hex
			// characters.
			if (aidData.charAt(3) == '1')
			{
				int len = Integer.parseInt(aidData.substring(8, 10));
				BaseTransaction.configStore.put("BRS", "MOBIPINAID_" + aidData.substring(6, 8), aidData.substring(10, len * 2 + 10));
			}

			sendCommand("TLR", "01" + aidData);
			s = readResponse();

			if (s.startsWith("TLR"))
			{
				if (s.length() < 6)
					return 31;

				return parseReturnCode(s);
			}
		}
		catch (Exception ignored) {}

		return 31;
	}

	/**
	 * Asks the reader to have the card removed and waits until it confirms.
	 *
	 * @param message The message to be displayed on the reader
	 *
	 * @return 0 on success or an error code
	 */
	@Override
	public int removeCard(String message)
	{
		String s;

		// The default applies only to null; an empty string is sent as it is.
		if (message == null)
			message = "    RETIRE        O CARTAO      ";

		try
		{
			sendCommand("RMC", message);
		}
		catch (Exception ignored) {
			return 31;
		}

		// Has no overall time limit. It loops until an RMC reply with code 0; notices are skipped,
		// and nonzero codes and timeouts keep it waiting. An I/O error or any other frame returns
		// 31.
		while (true)
		{
			try
			{
				do
				{
					s = readFrame(100);
				}
				while (s.startsWith("NTM"));

				if (s.startsWith("RMC"))
				{
					if (s.length() < 6)
						return 31;

					int rc = parseReturnCode(s);
					if (rc == 0)
						break;
				}
				else
					return 31;
			}
			catch (IOException ignored) {
				return 31;
			}
			catch (TimeoutException ignored) {}
		}

		return 0;
	}
}
