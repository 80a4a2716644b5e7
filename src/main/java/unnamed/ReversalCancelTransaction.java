/*
 * Cancels an earlier authorization. execute finds the stored record keyed by terminal tags 16 and
 * 17 and copies its "CPR" and "VLR" values into tags 31 and 5. It then runs the base exchange, and
 * buildRequest turns those tags into a 0400 message. processResponse accepts only a 0410 reply
 * that echoes the request's key fields, and it builds the cancellation receipt from that reply.
 * prepareReprint binds the terminal that every other method reads, so it must be called before
 * execute.
 */
package unnamed;

import java.util.Locale;
import java.util.Vector;

public final class ReversalCancelTransaction extends BaseTransaction {
	@Override
	protected final IsoMessage buildRequest() {
		IsoMessage message = newMessage();
		setHeader(message, "00001");
		message.setField(12, null);
		message.messageType = "0400";
		message.setField(3, terminal.getTagValue(31));
		message.setField(4, terminal.getTagValue(5));
		message.setField(49, terminal.getTagValue(9));
		// Field 127 is tag 16 followed by tag 17, the same key execute uses to find the record.
		message.setField(127, terminal.getTagValue(16)
				+ terminal.getTagValue(17));
		return message;
	}

	@Override
	protected final IsoMessage buildConfirm(IsoMessage resp,
			IsoMessage request) {
		return null;
	}

	@Override
	protected final boolean needsConfirmation() {
		return false;
	}

	@Override
	public final boolean execute(ExecutionContext ctx) {
		// If no record matches, the terminal gets status 20 and a message in tag 11, and no
		// exchange is attempted.
		AuthorizationRecord record = records.findRecord("BRS", terminal
				.getTagValue(16) + terminal.getTagValue(17));
		if (record == null) {
			terminal.status = 20;
			terminal.putTagValue(11,
					"Transação inexistente");
			return false;
		}
		terminal.putTagValue(31, record.fields.get("CPR"));
		terminal.putTagValue(5, record.fields.get("VLR"));
		// Attempts run up to "MAXTENT" times, or 3 when it is unset, but only while each failure
		// leaves status 30. Any other failure stops the loop at once.
		int attempts = readConfigInt("MAXTENT", 3);
		for (int attempt = 1; attempt <= attempts; attempt++) {
			if (super.execute(ctx)) {
				return true;
			}
			if (terminal.status != 30) {
				break;
			}
		}
		return false;
	}

	public final boolean prepareReprint(PaymentTerminal terminal) {
		this.terminal = terminal;
		return true;
	}

	@Override
	protected final boolean processResponse(IsoMessage response, IsoMessage request) {
		if (response.messageType.equals("0410")) {
			// Any mismatch in fields 3, 4, 11, 32, 41 or 42 rejects the reply before a receipt is
			// built.
			if (!request.getField(3).equals(response.getField(3))
					|| !request.getField(4).equals(response.getField(4))
					|| !request.getField(11).equals(response.getField(11))
					|| !request.getField(32).equals(response.getField(32))
					|| !request.getField(41).equals(response.getField(41))
					|| !request.getField(42).equals(response.getField(42))) {
				return false;
			}
			if (response.getField(127).equals("")) {
				return false;
			}
			Vector<String> situations = new Vector<String>();
			situations.add("^DPAYNET");
			situations.add("DEMONSTRATIVO DE CANCELAMENTO");
			situations.add("");
			situations.add("^R------------- REIMPRESSAO ------------");
			situations.add("^R");
			situations.add("^D" + getParam("NOMEEMP"));
			{
				String cgc = getParam("CNPJ");
				// Example: "12345678000190" prints as "CNPJ: 12.345.678/0001-90". An 11-character
				// value gets CPF punctuation, and any other length is printed unformatted.
				if (cgc.length() == 14) {
					cgc = "CNPJ: " + cgc.substring(0, 2) + "."
							+ cgc.substring(2, 5) + "." + cgc.substring(5, 8)
							+ "/" + cgc.substring(8, 12) + "-"
							+ cgc.substring(12, 14);
				} else if (cgc.length() == 11) {
					cgc = "CPF: " + cgc.substring(0, 3) + "."
							+ cgc.substring(3, 6) + "." + cgc.substring(6, 9)
							+ "-" + cgc.substring(9, 11);
				} else {
					cgc = "CNPJ/CPF: " + cgc;
				}
				situations.add(cgc);
			}
			situations.add(getParam("CIDADE"));
			situations.add(getParam("REDE") + " " + getParam("ESTB") + " " + getParam("TERM"));
			situations.add("");
			{
				// Field 127 must hold at least 16 characters: a year, month and day in the first
				// 8, then an 8-character NSU.
				String year = response.getField(127).substring(0, 4);
				String month = response.getField(127).substring(4, 6);
				String day = response.getField(127).substring(6, 8);
				String date = String.format(Locale.US, "%s/%s/%s", day, month,
						year);
				String nsu = response.getField(127).substring(8, 16);
				situations.add("^DDATA DO CANCELAMENTO: " + date);
				situations.add("^DNSU EXBANK: " + nsu);
			}
			{
				String amountStr = response.getField(4);
				// The first 10 digits are whole units with leading zeros dropped, and the last 2
				// are cents, so "000000012345" becomes "123,45".
				amountStr = String.valueOf(Integer.parseInt(amountStr.substring(
						0, 10)))
						+ ","
						+ amountStr.substring(10, 12);
				situations.add("^DVALOR: " + amountStr);
			}
			situations.add("");
			{
				String originalDate = terminal.getTagValue(16);
				situations.add(
						"DATA OPERAÇÃO CANCELADA: "
								+ originalDate.substring(6, 8)
								+ "/"
								+ originalDate.substring(4, 6)
								+ "/"
								+ originalDate.substring(0, 4));
				situations.add("NSU OPERACAO CANCELADA: "
						+ terminal.getTagValue(17));
			}
			situations.add("");
			situations.add(getParam("MSGCOMP1"));
			situations.add(getParam("MSGCOMP2"));
			situations.add("^V");
			terminal.receipt = new PrintReceipt(situations, true);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final String getTypeName() {
		return "Estorno";
	}

	@Override
	public final String getLabel() {
		return "Estorno";
	}

	@Override
	public final void concluir() {
	}

}
