package unnamed;

import java.util.Vector;

/**
 * The int methods return 0 on success. D150Driver uses 31 for failures, 12 when its session window
 * has passed, and 1 for "nothing yet".
 */
public interface CardReader {
	int open();
	int startTransaction(int transactionKey, String value);
	int encryptData(int transactionKey, String data, Vector<String> device_output);
	/**
	 * In D150Driver, verifyPin, readCard and getPanData are polled repeatedly for as long as they
	 * return 1.
	 */
	int verifyPin(CardInfo cardInfo, CardReadListener readListener);
	int readCard(CardInfo cardInfo, CardReadCallback readCallback);
	int getPanData(CardNumberInfo cardInfo);
	int close(String message);
	int getHolderInfo(String message, AccountInfo cardInfo);
	int getTerminalStatus(String message, ConfigInfo cardInfo);
	int sendAuthorization(String amount, String otherAmount, byte offlineAllowed, String responseMessage, String merchantName, String merchantAddress);
	int finalizeTransaction(String responseCode, String issuerScript, CardInfo data);
	int requestCardRead(String displayMessage, String emvTags, String transactionValue);
	void disconnect();
	boolean isConnected();
	int getTableStatus();
	int initTables(String data);
	boolean isReady();
	int cancel();
	int loadAid(String aidData);
	int removeCard(String message);

	/* ==========================================================

		Common support structures and formats for card readers:

	========================================================== */


	/**
	 * Structure descriptor for the card data used by the reader.
	 */
	public static final class CardInfo
	{
		/**
		 * The card type.
		 */
		public int cardType;

		/**
		 * Track 1 card data.
		 */
		public String track1;

		/**
		 * Track 2 card data.
		 */
		public String track2;

		/**
		 * Cardholder PAN
		 */
		public String pan;

		/**
		 * Cardholder's PAN, masked for security reasons.
		 */
		public String maskedPan;

		/**
		 * Cardholder's name
		 */
		public String cardHolderName;

		/**
		 * PAN sequence number
		 */
		public String sequenceNumber;

		/**
		 * Card expiry date.
		 */
		public String expiry;

		/**
		 * The service code
		 */
		public String serviceCode;

		/**
		 * The application type code
		 */
		public String appType;

		/**
		 * The product code
		 */
		public String productCode;

		/**
		 * The reader message
		 */
		public String message;

		/**
		 * The AID code.
		 */
		public String aidCode;

		public int cardStatus;

		public int emvDecision;

		/**
		 * BaseTerminal counts the PIN digits typed here.
		 */
		public int counter;

		/**
		 * True if the cardholder must sign.
		 */
		public boolean pinRequired;

		/**
		 * True if the PIN block has been filled.
		 */
		public boolean hasPinData;
		/**
		 * D150Driver sets pinBlock and keySerialNumber only when hasPinData is true.
		 */
		public String pinBlock;
		public String keySerialNumber;
		public String emvTags;
		/**
		 * Hex text with two characters per byte.
		 */
		public String emvData;
	}

	public static final class ConfigInfo
	{
		/**
		 * Raw text from the GTS reply, which D150Driver reuses inside GCR.
		 */
		public String timestamp;

		public String terminalId;
		public String merchantId;
		public String vendorName;
		public String modelName;

		public String firmwareVersion;
		public String kernelVersion;
		public String serialNumber;

		public String date;
		public String time;

		/**
		 * Only BaseTerminal fills these, from tags 9F33, 9F40, 5F2A, 5F36 and 9F1E.
		 */
		public String capabilities;
		public String options;
		public String keyA;
		public String keyB;
		public String description;
	}

	public static final class AccountInfo
	{
		public int tamperStatus;
		public int batteryLevel;

		public boolean supported;

		public String manufacturer;
		public String deviceId;
		public String modelName;
		public String firmwareVersion;
		public String emvL2Version;
		public String applicationVersion2;
		public String serialNumber;

	}

	public static final class CardNumberInfo
	{
		/**
		 * D150Driver fills this with the first 16 characters of the GPN data.
		 */
		public String pinBlock;
		public String keySerialNumber;
		public int counter;
	}

	public static final class DataItem
	{
		public String label;
		public String value;
	}

	public static interface CardReadListener
	{
		void onPinError(boolean lastTry);

		void onPinBlocked();

		/**
		 * Called after each recognised PIN notice, including right after onPinError or
		 * onPinBlocked.
		 */
		void onPinDone();
	}
	/**
	 * Callbacks used while a card is being read.
	 */
	public static interface CardReadCallback
	{
		byte selectApplication(Vector<DataItem> emvData);

		/**
		 * This method will be called when the reader sends a notice message while a card is being read.
		 */
		void onNotice();

		/**
		 * This method will be called once a card is read by the terminal.
		 * @param details The card information read.
		 */
		void onCardRead(CardInfo details);
	}
}
