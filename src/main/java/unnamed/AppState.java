/*
 * Static fields hold what the reader setup and the transaction screens share: the current
 * transaction and terminal, the card reader, the card data read so far, the open screens and the
 * retry counters. Any class reads and writes them directly.
 */
package unnamed;

import java.util.Vector;

// shared static state of the reader setup and the transaction screens
public final class AppState {
	public static PaymentTerminal transaction;
	public static String cardHolderName = "";
	public static String maskedCardNumber = "";
	public static String cardAid = "";
	public static String applicationLabel = "";
	public static int status;
	public static BaseTransaction terminal;
	public static String productCode;
	public static ConnectionHandle connection; 
	public static CardReaderSetup setupController;
	public static br.com.quaneren.veromobile.gui.Processando processingScreen;
	public static br.com.quaneren.veromobile.gui.Cartao cardScreen;
	public static br.com.quaneren.veromobile.gui.CartaoSenha passwordScreen;
	public static br.com.quaneren.veromobile.gui.SelecaoAplicacao appSelectionScreen;
	public static boolean enabled = true;
	public static Vector<CardReader.DataItem> savedReaders;
	public static CardReader reader;
	public static boolean cancelled = false;
	public static int retryCount = 0;
	public static int attempts = 0;
	
	/**
	 * Leaves reader, enabled and attempts as they are, so a reader that is already connected stays
	 * in use after a reset.
	 */
	public static void reset() {
		AppState.transaction = null;
		AppState.cardHolderName = "";
		AppState.maskedCardNumber = "";
		AppState.cardAid = "";
		AppState.applicationLabel = "";
		AppState.terminal = null;
		AppState.productCode = "";
		AppState.status = 0;
		AppState.savedReaders = null;
		AppState.cardScreen = null;
		AppState.passwordScreen = null;
		AppState.processingScreen = null;
		AppState.appSelectionScreen = null;
		AppState.connection = null;
		AppState.setupController = null;
		AppState.cancelled = false;
		AppState.retryCount = 0;
	}
}
