package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Engine of every host exchange. A subclass builds the request, parses the answer and builds the
 * confirmation; execute runs the exchange with the acquirer's host and leaves the result in
 * terminal.status: 1 approved, 2 declined (tag 10 = response code), 20 local error and 30
 * communication or format error (tag 11 = text).
 *
 * Each message travels as its 5-character header followed by IsoMessage.pack(), with no length
 * prefix; the answer is read until it unpacks completely. Every message uses a connection of its
 * own.
 *
 * The static side holds the registered stores, the reader model code and the factory of
 * transaction data.
 */
public abstract class BaseTransaction {
	public static ConfigStore configStore;
	public static AuthorizationStore records;
	public static RejectionStore rejectionStore;
	// reader model code: 044 E105, 047 D150, 057 MOBIPIN, 064 ICMP, 071 MOBIPIN5
	public static String modelCode = "";

	// application version as MmmPP: "10000" is 1.00.00
	private static final String VERSION = "10000";
	// largest answer accepted from the host
	private static final int MAX_ANSWER = 65536;

	protected PaymentTerminal terminal;
	private final Map<IsoMessage, String> headers = new IdentityHashMap<IsoMessage, String>();
	// the last message from newMessage
	private IsoMessage building;
	// set once the chip card has taken the host's approval
	private boolean cardCompleted;

	public static void register(ConfigStore store) {
		configStore = store;
	}

	public static void register(AuthorizationStore store) {
		records = store;
	}

	public static void register(RejectionStore store) {
		rejectionStore = store;
	}

	public static PaymentTerminal create() {
		PaymentTerminal data = new PaymentTerminal();
		data.rejectionStore = rejectionStore;
		return data;
	}

	public static String getVersion() {
		return VERSION;
	}

	// left-pads with zeros to length (longer text is cut)
	public static String pad(String text, int length) {
		return StringUtil.padLeft(text, length);
	}

	// right-pads with padder to length (longer text is cut)
	public static String pad(String text, char padder, int length) {
		return StringUtil.padRight(text, padder, length);
	}

	protected static String repeat(char c, int count) {
		return pad("", c, count);
	}

	protected abstract IsoMessage buildRequest();

	// builds the confirmation of an approved request, or returns null when none is sent
	protected abstract IsoMessage buildConfirm(IsoMessage response, IsoMessage request);

	// checks the approved answer against the request and builds the receipt in terminal.receipt
	protected abstract boolean processResponse(IsoMessage response, IsoMessage request);

	public abstract String getTypeName();

	public abstract String getLabel();

	// called after an approved exchange
	public abstract void concluir();

	protected boolean needsConfirmation() {
		return true;
	}

	// whether a pending undo (BRS.PEND) is sent before this transaction's financial message
	protected boolean allowsRetry() {
		return true;
	}

	protected String getAhstKey() {
		return getParam("AHST");
	}

	protected int getAprtKey() {
		return lookupKey("APRT");
	}

	protected final String getParam(String key) {
		return configStore.get("BRS", key);
	}

	protected final void saveParam(String key, String value) {
		configStore.put("BRS", key, value);
	}

	protected final int readConfigInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(getParam(key).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	// a setting read as a number, with no default
	protected final int lookupKey(String key) {
		return Integer.parseInt(getParam(key).trim());
	}

	// sets the 5-character header sent ahead of the message
	protected final void setHeader(IsoMessage message, String header) {
		headers.put(message, header);
	}

	// puts the identification of the device (tag 72) in field 125 of the message being built
	protected final void applyTags() {
		if (building != null) building.setField(125, terminal.getTagValue(72));
	}

	// EMV data element from the card: tag, length (hex) and value, or "" when the card gave none
	protected final String tlv(String tag) {
		String value = terminal.getConfig(tag);
		if (value.equals("")) return "";
		int length = value.length() / 2;
		return tag + (length > 127 ? "81" : "") + String.format(Locale.US, "%02X", length) + value;
	}

	// tail of field 62: each part with a 2-digit length ahead of it
	protected final String formatTail(String first, String second, String third) {
		return part(first) + part(second) + part(third);
	}

	private static String part(String value) {
		if (value == null) value = "";
		return pad(String.valueOf(value.length()), 2) + value;
	}

	// a message with the field table only
	private static IsoMessage emptyMessage() {
		IsoMessage message = new IsoMessage();
		// field 1: bitmap as ASCII hex
		message.defineField(1, "bitmap", 0, 0, 16);
		message.defineField(2, "PAN", 0, 2, 19);
		message.defineField(3, "processing code", 0, 0, 6);
		message.defineField(4, "amount", 0, 0, 12);
		message.defineField(7, "transmission date time", 0, 0, 10);
		message.defineField(11, "STAN", 0, 0, 6);
		message.defineField(12, "local time", 0, 0, 6);
		message.defineField(13, "local date", 0, 0, 4);
		message.defineField(14, "expiry", 0, 0, 4);
		message.defineField(15, "settlement date", 0, 0, 4);
		message.defineField(22, "entry mode", 0, 0, 3);
		message.defineField(23, "PAN sequence", 0, 0, 3);
		message.defineField(32, "network code", 0, 2, 11);
		message.defineField(38, "authorization code", 0, 0, 6);
		message.defineField(39, "response code", 0, 0, 2);
		message.defineField(41, "terminal", 0, 0, 8);
		message.defineField(42, "establishment", 0, 0, 15);
		message.defineField(44, "holder name", 0, 2, 25);
		message.defineField(45, "track 1", 0, 2, 76);
		message.defineField(49, "currency", 0, 0, 3);
		message.defineField(52, "PIN block", 0, 0, 16);
		message.defineField(53, "security information", 0, 0, 16);
		message.defineField(55, "ICC data", 0, 3, 999);
		message.defineField(62, "private 62", 0, 3, 999);
		message.defineField(63, "terminal information", 0, 3, 999);
		message.defineField(67, "installments", 0, 0, 2);
		message.defineField(70, "network management code", 0, 0, 3);
		message.defineField(122, "security code", 0, 3, 999);
		message.defineField(123, "days", 0, 3, 999);
		message.defineField(125, "device", 0, 3, 999);
		message.defineField(126, "debit date", 0, 3, 999);
		message.defineField(127, "key", 0, 3, 999);
		return message;
	}

	/**
	 * A new request with the field table and the common fields: STAN from NSUTERM (which moves on),
	 * network, terminal, establishment, local time and terminal information.
	 */
	protected final IsoMessage newMessage() {
		IsoMessage message = emptyMessage();
		String stan = getParam("NSUTERM");
		int next = readConfigInt("NSUTERM", 1);
		if (stan.equals("")) stan = "000001";
		saveParam("NSUTERM", pad(String.valueOf(next >= 999999 ? 1 : next + 1), 6));
		message.setField(11, pad(stan, 6));
		message.setField(12, new SimpleDateFormat("HHmmss", Locale.US).format(new Date()));
		message.setField(32, getParam("REDE"));
		message.setField(41, getParam("TERM"));
		message.setField(42, getParam("ESTB"));
		// 50 characters: master key code, communication type, equipment type, 5 reserved, POS
		// version (20) and serial (18)
		message.setField(63, pad(getParam("PIDK"), 2) + pad(getParam("EFCM"), 2) + pad(modelCode, 3) + pad("", 5)
				+ pad(getVersion(), ' ', 20) + pad(terminal.getTagValue(72), ' ', 18));
		building = message;
		return message;
	}

	public boolean execute(ExecutionContext ctx) {
		// a chip card completed on an earlier pass can't authorise again: that pass's failure stands
		if (cardCompleted) return false;
		terminal.status = 0;
		headers.clear();
		IsoMessage request;
		try {
			request = buildRequest();
		} catch (RuntimeException e) {
			return fail(20, "Dados da transação inválidos");
		}

		// the previous transaction left without confirmation is undone first
		if (!request.messageType.equals("0800") && allowsRetry() && !getParam("PEND").equals("")) {
			if (!undoPending(ctx)) return false;
		}

		IsoMessage response = exchange(request, ctx);
		if (response == null) return false;

		String code = response.getField(39);
		if (!code.equals("")) terminal.putTagValue(10, code);
		boolean chip = terminal.getTagValue(1).equals("051") || terminal.getTagValue(1).equals("059");
		boolean sale = request.messageType.equals("9100") || request.messageType.equals("0200");
		if (terminal.rejectionStore == null) terminal.rejectionStore = rejectionStore;
		if (!code.equals("") && !code.equals("00")) {
			// the card is told of the decline too
			if (chip) completeCard(code, response);
			if (sale) terminal.saveRejection(request, response);
			terminal.status = 2;
			report(ctx, 101, code);
			return false;
		}

		boolean valid;
		try {
			valid = processResponse(response, request);
		} catch (RuntimeException e) {
			valid = false;
		}
		if (!valid) return fail(30, "Erro no formato da resposta");

		// until the confirmation reaches the host the approval stays pending: "date;nsu;proc;amount;entry"
		String key = response.getField(127);
		key = key.length() > 16 ? key.substring(0, 16) : key;
		if (needsConfirmation()) {
			saveParam("PEND", pad(key, ' ', 16).substring(0, 8) + ";" + pad(key, ' ', 16).substring(8, 16).trim() + ";"
					+ request.getField(3) + ";" + request.getField(4) + ";" + request.getField(22));
		}

		if (chip && !completeCard(code, response)) {
			// approved by the host, refused by the card: stored under the card's code
			response.setField(39, "Z1");
			terminal.saveRejection(request, response);
			if (needsConfirmation()) undoPending(ctx);
			terminal.status = 2;
			terminal.putTagValue(10, "Z1");
			report(ctx, 101, "Z1");
			return false;
		}
		cardCompleted = chip;

		if (needsConfirmation()) {
			IsoMessage confirmation = buildConfirm(response, request);
			if (confirmation != null && exchange(confirmation, ctx) == null) return false;
			saveParam("PEND", null);
		}

		if (sale) {
			TreeMap<String, String> fields = new TreeMap<String, String>();
			fields.put("VLR", response.getField(4));
			fields.put("PAN", terminal.getTagValue(3));
			fields.put("TXN", getTypeName());
			fields.put("TPC", productCode(terminal.getTagValue(71).equals("") ? terminal.getTagValue(3) : terminal.getTagValue(71)));
			fields.put("CDH", terminal.getTagValue(6));
			fields.put("CPR", request.getField(3));
			if (records != null) records.save(new AuthorizationRecord("BRS", key, fields,
					terminal.receipt == null ? "" : terminal.receipt.toString()));
			saveParam("ULTNSU", key);
			if (!terminal.getTagValue(72).equals("")) saveParam("UPIN", terminal.getTagValue(72));
		}

		terminal.status = 1;
		report(ctx, 100, terminal.getTagValue(7).equals("") ? response.getField(38) : terminal.getTagValue(7));
		concluir();
		return true;
	}

	private boolean fail(int status, String text) {
		terminal.status = status;
		terminal.putTagValue(11, text);
		return false;
	}

	private static void report(ExecutionContext ctx, int code, String text) {
		if (ctx != null) ctx.showStatus(code, text);
	}

	// sends the undo of BRS.PEND; any answer from the host clears it
	private boolean undoPending(ExecutionContext ctx) {
		PaymentTerminal data = create();
		data.putTagValue(72, terminal.getTagValue(72));
		UndoTransaction undo = new UndoTransaction();
		undo.prepareUndo(data);
		undo.execute(ctx);
		if (data.status == 1 || data.status == 2) {
			saveParam("PEND", null);
			return true;
		}
		return fail(30, data.getTagValue(11));
	}

	// gives the host's answer to the chip card; false when the card refuses the transaction
	private boolean completeCard(String code, IsoMessage response) {
		CardReader reader = terminal.reader != null ? terminal.reader : AppState.reader;
		if (reader == null) return true;
		CardReader.CardInfo card = new CardReader.CardInfo();
		try {
			if (reader.finalizeTransaction(code, response.getField(55), card) != 0) return false;
			if (card.emvData != null) terminal.loadConfig(card.emvData);
		} catch (RuntimeException e) {
			return false;
		}
		// cryptogram information data: 00 in the two top bits is an AAC, the card's refusal
		String cid = terminal.getConfig("9F27");
		return cid.length() < 2 || (Integer.parseInt(cid.substring(0, 2), 16) & 0xC0) != 0;
	}

	// product code of the card from the BIN table (TBIN0, TBIN1... as "prefix;code"); the longest prefix wins
	static String productCode(String pan) {
		String found = "";
		int length = 0;
		for (int n = 0; ; n++) {
			String entry = configStore.get("BRS", "TBIN" + n);
			int separator = entry.indexOf(';');
			if (separator < 0) return found;
			String prefix = entry.substring(0, separator);
			if (pan.startsWith(prefix) && prefix.length() >= length) {
				found = entry.substring(separator + 1);
				length = prefix.length();
			}
		}
	}

	/**
	 * Sends one message on a connection of its own and reads the answer. Returns null with status
	 * 30 and the text in tag 11 when the host cannot be reached or the answer is malformed.
	 */
	private IsoMessage exchange(IsoMessage message, ExecutionContext ctx) {
		String host;
		int port;
		try {
			host = getAhstKey();
			port = getAprtKey();
		} catch (RuntimeException e) {
			fail(30, "Endereço do servidor não configurado");
			return null;
		}
		String header = headers.remove(message);
		Socket socket = new Socket();
		boolean connected = false;
		try {
			report(ctx, 3, "ao servidor");
			socket.connect(new InetSocketAddress(host, port), readConfigInt("TIMC", 20) * 1000);
			connected = true;
			socket.setSoTimeout(readConfigInt("TIMR", 25) * 1000);
			Socket channel = socket;
			if (getParam("SSL").equals("1")) {
				SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
				SSLParameters params = secure.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				secure.setSSLParameters(params);
				secure.startHandshake();
				channel = secure;
			}

			report(ctx, 4, getLabel());
			byte[] head = pad(header == null ? "00000" : header, ' ', 5).getBytes("US-ASCII");
			byte[] body = message.pack();
			byte[] frame = Arrays.copyOf(head, head.length + body.length);
			System.arraycopy(body, 0, frame, head.length, body.length);
			OutputStream out = channel.getOutputStream();
			out.write(frame);
			out.flush();

			report(ctx, 5, "");
			InputStream in = channel.getInputStream();
			byte[] buffer = new byte[2048];
			int length = 0;
			int result = 2;
			IsoMessage response = null;
			while (result == 2) {
				if (length == buffer.length) {
					if (length >= MAX_ANSWER) break;
					buffer = Arrays.copyOf(buffer, buffer.length * 2);
				}
				int count = in.read(buffer, length, buffer.length - length);
				if (count < 0) {
					fail(30, "Conexão encerrada pelo servidor");
					return null;
				}
				if (length == 0) report(ctx, 6, "");
				length += count;
				if (length > head.length) {
					response = emptyMessage();
					result = response.unpack(Arrays.copyOfRange(buffer, head.length, length), length - head.length);
				}
			}
			if (result != 0) {
				fail(30, "Erro no formato da resposta");
				return null;
			}
			return response;
		} catch (SocketTimeoutException e) {
			fail(30, connected ? "Tempo de resposta esgotado" : "Não foi possível conectar ao servidor");
		} catch (IOException e) {
			fail(30, connected ? "Falha na comunicação com o servidor" : "Não foi possível conectar ao servidor");
		} catch (RuntimeException e) {
			fail(30, "Erro no formato da resposta");
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
}
