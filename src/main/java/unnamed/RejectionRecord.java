package unnamed;

/**
 * One EMV rejection: a transaction the host approved and the chip card then refused. The fields are the
 * columns of MODPAGTO_REJEICOES.
 */
public final class RejectionRecord {
	// local date and time, "yyyy-MM-dd HH:mm:ss"
	public String transactionDate;
	public String terminal;
	public String applicationVersion1;
	public String applicationVersion2;
	public String emvL2Version;
	// last 4 digits of the card number
	public String pan;
	public String panSequence;
	// field 11 of the request
	public String originNsu;
	// NSU part of the answer's field 127
	public String authorization;
	// field 55 of the request
	public String tags;
	public String cvmList;
	public String iacDenial;
	public String iacDefault;
	public String iacOnline;
	public String tvr;
	public String tsi;
	public String terminalType;
	public String dac;
	public String iccDynamicNumber;
	// host response code (field 39)
	public String arc;
	// amount in cents
	public String amount;
}
