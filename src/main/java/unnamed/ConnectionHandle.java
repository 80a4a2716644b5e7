package unnamed;

import android.app.Activity;
import android.content.Intent;

import br.com.quaneren.veromobile.gui.Cartao;
import br.com.quaneren.veromobile.gui.CartaoBandeiras;
import br.com.quaneren.veromobile.gui.CartaoBanricompras;
import br.com.quaneren.veromobile.gui.CartaoRefeisul;
import br.com.quaneren.veromobile.gui.CartaoSenha;
import br.com.quaneren.veromobile.gui.Erro;
import br.com.quaneren.veromobile.gui.ImpressaoComprovante2;
import br.com.quaneren.veromobile.gui.Leitor;
import br.com.quaneren.veromobile.gui.LeitorBluetooth;
import br.com.quaneren.veromobile.gui.ListaBluetooth;
import br.com.quaneren.veromobile.gui.Processando;
import br.com.quaneren.veromobile.gui.SelecaoAplicacao;
import br.com.quaneren.veromobile.gui.SelecaoPinpad;

import java.util.Locale;

/**
 * Card-present payment driver. The first proceed reads the card on the Cartao screen and opens the
 * brand menu of the card's family; the next proceed, from the last data screen, takes the PIN on
 * CartaoSenha, runs the host exchange on Processando and ends on ImpressaoComprovante2 or Erro.
 * Every screen is started for request 9999, so its result unwinds the screens below it.
 *
 * Reader calls block, so each step runs on a thread of its own and posts screen changes to the
 * activity's UI thread.
 */
public final class ConnectionHandle {
	// PIN encryption method given to the reader with the PIN and EMV steps (DUKPT)
	private static final int PIN_METHOD = 3;
	// two 16-character lines shown on the reader while the chip card is still inserted
	private static final String REMOVE_TEXT = "    RETIRE        O CARTAO      ";

	private static final int CARD = 0;
	private static final int PASSWORD = 1;
	private static final int PROCESSING = 2;

	/** Answer of SelecaoAplicacao: -1 not yet, 0 cancelled, i+1 the i-th application. */
	public volatile int selectedOption = -1;

	// set by cancel: the running step stops and opens no screen
	private volatile boolean aborted;
	// a step runs on its thread
	private volatile boolean busy;
	// the flow has ended (final screen opened or cancelled); later go-on calls do nothing
	private volatile boolean ended;
	// the card read by the first proceed, and its product code in the BIN table
	private CardReader.CardInfo card;
	private String productCode = "";
	// the card data being read, whose message holds the reader's notices
	private volatile CardReader.CardInfo reading;

	// reader callbacks arrive through the transaction
	private final PaymentTerminal.EventListener events = new PaymentTerminal.EventListener() {
		@Override
		public int onEvent(int event) {
			switch (event) {
			case EVENT_SEND_TAGS:
				return chooseApplication();
			case EVENT_START:
				showNotice();
				break;
			case EVENT_ERR_CALLBACK:
				prompt("Senha incorreta, digite novamente");
				break;
			case EVENT_START_CALLBACK:
				prompt("Senha incorreta. O próximo erro bloqueia a senha");
				break;
			case EVENT_CANCEL:
				prompt("Senha bloqueada");
				break;
			}
			return 0;
		}
	};

	/**
	 * Goes on from the given screen: reads the card the first time (after the reader screens when
	 * the reader is not connected), then authorises the sale.
	 */
	public void proceed(Activity a) {
		if (busy || ended) return;
		aborted = false;
		AppState.transaction.eventListener = events;
		if (card == null)
			read(a);
		else
			authorize(a);
	}

	/**
	 * Stops the reader step in progress and marks the transaction cancelled; the caller's result
	 * code unwinds the screens.
	 */
	public void cancel() {
		aborted = true;
		if (card == null || busy) ended = true;
		if (AppState.transaction != null) AppState.transaction.status = 40;
		final CardReader reader = AppState.reader;
		if (busy && reader != null) {
			new Thread(new Runnable() {
				public void run() {
					reader.cancel();
				}
			}).start();
		}
	}

	public void showProgress(final Activity a, final String text) {
		a.runOnUiThread(new Runnable() {
			public void run() {
				((MenuActivity) a).showProgress(text);
			}
		});
	}

	private void read(final Activity a) {
		final CardReader reader = AppState.reader;
		if (reader == null || !reader.isConnected()) {
			// the reader screens call proceed again once the reader is connected
			Intent intent;
			if (reader instanceof AbstractResponseHandler) {
				boolean saved = !BaseTransaction.configStore.get("BRS", "MACPINPAD").equals("");
				intent = new Intent(a, saved ? LeitorBluetooth.class : ListaBluetooth.class);
			} else if (reader == null) {
				// no reader model chosen yet
				intent = new Intent(a, SelecaoPinpad.class);
			} else {
				intent = new Intent(a, Leitor.class);
			}
			intent.putExtra("DESTINO", "PGT");
			a.startActivityForResult(intent, 9999);
			return;
		}

		busy = true;
		AppState.transaction.reader = reader;
		a.startActivityForResult(new Intent(a, Cartao.class), 9999);
		new Thread(new Runnable() {
			public void run() {
				Activity host = null;
				try {
					host = await(CARD, a);
					if (host == null) return;
					CardReader.CardInfo info = new CardReader.CardInfo();
					reading = info;
					int rc = reader.isReady() ? 0 : reader.open();
					if (rc == 0) rc = reader.requestCardRead("", "", AppState.transaction.getTagValue(5));
					if (rc == 0) {
						do {
							rc = reader.readCard(info, AppState.transaction);
						} while (rc == 1 && !aborted);
					}
					if (aborted) return;
					if (rc != 0) {
						fail(rc, "Não foi possível ler o cartão");
						end(host, Erro.class);
						return;
					}
					keep(info);
					open(host, productCode.equals("01") ? CartaoBanricompras.class
							: productCode.equals("02") ? CartaoRefeisul.class : CartaoBandeiras.class);
				} catch (RuntimeException e) {
					if (!aborted && host != null) {
						fail(16, "Não foi possível ler o cartão");
						end(host, Erro.class);
					}
				} finally {
					busy = false;
				}
			}
		}).start();
	}

	// fills the transaction's card tags and the card data the screens show
	private void keep(CardReader.CardInfo info) {
		PaymentTerminal t = AppState.transaction;
		boolean chip = info.cardType == 3;
		String pan = text(info.pan).equals("") ? text(info.maskedPan) : info.pan;
		String masked = pan.length() > 10
				? pan.substring(0, 6) + StringUtil.padRight("", 'X', pan.length() - 10) + pan.substring(pan.length() - 4) : pan;
		String expiry = text(info.expiry);

		// entry mode: 05 chip, 02 magnetic stripe; the last digit becomes 1 once a PIN block is captured
		t.putTagValue(1, chip ? "059" : "029");
		t.putTagValue(3, masked);
		t.putTagValue(71, pan);
		t.putTagValue(4, expiry.length() > 4 ? expiry.substring(0, 4) : expiry);
		t.putTagValue(55, text(info.track1));
		t.putTagValue(56, text(info.track2));
		t.putTagValue(6, text(info.cardHolderName).trim());
		t.putTagValue(34, String.valueOf(info.cardType));
		// application type: 01 credit (the brand menu hides debit), 02 debit (it hides credit)
		t.putTagValue(36, text(info.appType));
		// a swiped card asks for its security code on readers whose requests carry it (field 122)
		if (!chip && !(AppState.reader instanceof AbstractResponseHandler)) t.putTagValue(58, "1");
		if (chip) {
			t.putTagValue(42, text(info.sequenceNumber));
			t.putTagValue(43, text(info.message).trim());
			t.loadConfig(info.emvData);
		}

		productCode = BaseTransaction.productCode(pan);
		AppState.maskedCardNumber = MenuActivity.maskCardNumber(masked);
		AppState.productCode = productCode;
		AppState.cardAid = chip ? text(info.aidCode) : "";
		AppState.applicationLabel = chip ? text(info.message).trim() : "";
		AppState.cardHolderName = t.getTagValue(6);
		card = info;
	}

	/**
	 * A chip card always goes through the reader's EMV step, where the card decides whether the PIN is
	 * typed. A swiped card asks for the PIN when its service code requires or allows one (third digit
	 * 0, 3, 5, 6 or 7), and always for Banricompras and convênio cards (product codes 01 and 02).
	 */
	private void authorize(final Activity a) {
		final boolean chip = card.cardType == 3;
		String service = text(card.serviceCode);
		final boolean pin = chip || productCode.equals("01") || productCode.equals("02")
				|| (service.length() == 3 && "03567".indexOf(service.charAt(2)) >= 0);

		busy = true;
		if (pin) {
			AppState.passwordScreen = null;
			a.startActivityForResult(new Intent(a, CartaoSenha.class), 9999);
		}
		new Thread(new Runnable() {
			public void run() {
				Activity host = a;
				try {
					PaymentTerminal t = AppState.transaction;
					int rc = 0;
					if (pin) {
						host = await(PASSWORD, a);
						if (host == null) return;
						rc = chip ? checkCard(t) : capturePin(t);
						if (aborted) return;
					}
					ExecutionContext status = null;
					if (rc == 0) {
						Activity from = host;
						host = showProcessing(from);
						if (host == null) return;
						status = new Processando.StatusCallback((Processando) host);
						AppState.terminal.execute(status);
					}
					if (chip) {
						if (status != null)
							status.showStatus(99, "Retire o cartão");
						else
							prompt("Retire o cartão");
						AppState.reader.removeCard(REMOVE_TEXT);
					}
					end(host, t.status == 1 ? ImpressaoComprovante2.class : Erro.class);
				} catch (RuntimeException e) {
					if (!aborted) {
						AppState.transaction.status = 20;
						AppState.transaction.putTagValue(11, "Erro no processamento da transação");
						end(host, Erro.class);
					}
				} finally {
					busy = false;
				}
			}
		}).start();
	}

	// EMV step of a chip card: the card's decision, the PIN block and the EMV data; 0 when the sale goes to the host
	private int checkCard(PaymentTerminal t) {
		CardReader reader = AppState.reader;
		CardReader.CardInfo info = new CardReader.CardInfo();
		int rc = reader.sendAuthorization(t.getTagValue(5), "0", (byte) PIN_METHOD, "", "0", "0");
		if (rc == 0) {
			do {
				rc = reader.verifyPin(info, t);
				if (rc == 8 || rc == 9) typed(info.counter);
			} while ((rc == 1 || rc == 8 || rc == 9) && !aborted);
		}
		if (rc != 0) {
			fail(rc, "Falha no processamento do cartão");
			return rc;
		}
		t.loadConfig(info.emvData);
		if (info.hasPinData) {
			t.putTagValue(8, info.pinBlock);
			t.putTagValue(1, "051");
		}
		// decision 2 goes online; the card's own approval (0) or refusal (1) ends the sale here
		if (info.emvDecision != 2) {
			t.status = 2;
			t.putTagValue(10, info.emvDecision == 0 ? "Y1" : "Z1");
			return 1;
		}
		return 0;
	}

	// PIN block of a swiped card
	private int capturePin(PaymentTerminal t) {
		CardReader reader = AppState.reader;
		CardReader.CardNumberInfo info = new CardReader.CardNumberInfo();
		int rc = reader.startTransaction(PIN_METHOD, pinMessage(t.getTagValue(5)));
		if (rc == 0) {
			do {
				rc = reader.getPanData(info);
				if (rc == 8 || rc == 9) typed(info.counter);
			} while ((rc == 1 || rc == 8 || rc == 9) && !aborted);
		}
		if (rc != 0) {
			fail(rc, "Não foi possível ler a senha");
			return rc;
		}
		t.putTagValue(8, info.pinBlock);
		if (info.pinBlock != null) t.putTagValue(1, "021");
		return 0;
	}

	// two 16-character lines for the reader: the amount, then the PIN prompt
	private static String pinMessage(String amount) {
		String line = "";
		try {
			long cents = Long.parseLong(amount);
			if (cents > 0) line = String.format(Locale.US, "R$ %d,%02d", cents / 100, cents % 100);
		} catch (NumberFormatException e) {
		}
		return StringUtil.padRight(line, ' ', 16) + "SENHA:";
	}

	// opens Processando as the status display of the host exchange; null when cancelled first
	private Activity showProcessing(final Activity from) {
		AppState.processingScreen = null;
		from.runOnUiThread(new Runnable() {
			public void run() {
				if (aborted || from.isFinishing()) return;
				AppState.transaction.putTagValue(72, ((MenuActivity) from).getDeviceIdentifier());
				Intent intent = new Intent(from, Processando.class);
				intent.putExtra("MODO", "BXT");
				from.startActivityForResult(intent, 9999);
			}
		});
		return await(PROCESSING, from);
	}

	// lets the user pick the chip application on SelecaoAplicacao; returns the 1-based choice or 0
	private int chooseApplication() {
		selectedOption = -1;
		AppState.savedReaders = AppState.transaction.tags;
		final Activity host = AppState.cardScreen;
		if (host == null) return 0;
		host.runOnUiThread(new Runnable() {
			public void run() {
				if (aborted || host.isFinishing()) return;
				AppState.appSelectionScreen = null;
				host.startActivityForResult(new Intent(host, SelecaoAplicacao.class), 9999);
			}
		});
		while (selectedOption == -1 && !aborted) pause();
		int choice = aborted ? 0 : selectedOption;
		if (choice == 0) {
			aborted = true;
			ended = true;
			AppState.transaction.status = 40;
			host.runOnUiThread(new Runnable() {
				public void run() {
					closeSelection(Activity.RESULT_CANCELED);
				}
			});
		}
		return choice;
	}

	// closes SelecaoAplicacao; result 2 keeps the Cartao screen below it open
	private static void closeSelection(int result) {
		MenuActivity screen = AppState.appSelectionScreen;
		if (screen == null) return;
		AppState.appSelectionScreen = null;
		screen.dismissProgress();
		screen.setResult(result);
		screen.finish();
	}

	// shows the reader's notice on the Cartao screen
	private void showNotice() {
		final Cartao screen = AppState.cardScreen;
		CardReader.CardInfo info = reading;
		final String text = info == null ? "" : text(info.message).trim();
		if (screen == null || text.equals("")) return;
		screen.runOnUiThread(new Runnable() {
			public void run() {
				screen.showMessage(text);
			}
		});
	}

	// shows a text under the PIN prompt of CartaoSenha
	private static void prompt(final String text) {
		final CartaoSenha screen = AppState.passwordScreen;
		if (screen == null) return;
		screen.runOnUiThread(new Runnable() {
			public void run() {
				screen.instrucaoTexto.setText(text);
			}
		});
	}

	// one asterisk per PIN digit typed on readers that report them
	private static void typed(int count) {
		prompt(StringUtil.padRight("", '*', Math.max(count, 0)));
	}

	// status of a reader step that failed: 40 when cancelled on the reader, else 20 with the text in tag 11
	private static void fail(int rc, String text) {
		PaymentTerminal t = AppState.transaction;
		if (rc == 13) {
			t.status = 40;
			return;
		}
		t.status = 20;
		t.putTagValue(11, rc == 12 ? "Tempo esgotado, tente novamente" : text);
	}

	// opens the next screen from the given one, unless the flow was cancelled meanwhile
	private void open(final Activity host, final Class<?> screen) {
		host.runOnUiThread(new Runnable() {
			public void run() {
				if (aborted || host.isFinishing()) return;
				closeSelection(2);
				host.startActivityForResult(new Intent(host, screen), 9999);
			}
		});
	}

	// opens the last screen of the flow
	private void end(Activity host, Class<?> screen) {
		ended = true;
		open(host, screen);
	}

	// waits until the screen just started has registered itself in AppState; null when cancelled first
	private Activity await(int screen, Activity from) {
		while (!aborted && !from.isFinishing()) {
			Activity found = screen == CARD ? AppState.cardScreen
					: screen == PASSWORD ? AppState.passwordScreen : AppState.processingScreen;
			if (found != null) return found;
			pause();
		}
		return null;
	}

	private static void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
