/*
 * Undoes a pending operation described by the "PEND" parameter, split on ';' into up to five
 * parts. Missing parts become empty strings. The parts fill a 0420 message: the first two joined
 * form field 62, then come the processing code, the amount padded to 12 characters and the entry
 * mode. Any reply is accepted, and the message is never confirmed or retried.
 */
package unnamed;

final class UndoTransaction extends BaseTransaction {
	@Override
	protected final IsoMessage buildRequest() {
		String[] field = getParam("PEND").split(";");
		String firstPart = field.length > 0 ? field[0] : "";
		String secondPart = field.length > 1 ? field[1] : "";
		String cdgTransc = field.length > 2 ? field[2] : "";
		String cmpOper = field.length > 3 ? field[3] : "";
		String entryMode = field.length > 4 ? field[4] : "";
		IsoMessage message = newMessage();
		setHeader(message, "00001");
		message.setField(125, null);
		message.setField(12, null);
		message.messageType = "0420";
		message.setField(3, cdgTransc);
		message.setField(4, pad(cmpOper, 12));
		message.setField(22, entryMode);
		// Field 49 defaults to "986" when "MOEDA" has no value under "BRS".
		message.setField(49, configStore.getOrDefault("BRS", "MOEDA", "986"));
		message.setField(62, firstPart + secondPart);
		return message;
	}

	@Override
	protected final IsoMessage buildConfirm(IsoMessage response,
			IsoMessage request) {
		return null;
	}

	@Override
	protected final boolean needsConfirmation() {
		return false;
	}

	public final boolean prepareUndo(PaymentTerminal terminal) {
		this.terminal = terminal;
		return true;
	}

	@Override
	protected final boolean processResponse(IsoMessage response, IsoMessage request) {
		// Any reply counts as success, whatever its type or fields.
		return true;
	}

	@Override
	public final String getTypeName() {
		return "Desfazimento";
	}

	@Override
	protected final boolean allowsRetry() {
		return false;
	}

	@Override
	public final String getLabel() {
		return "Desfazimento";
	}

	@Override
	public final void concluir() {
	}

}
