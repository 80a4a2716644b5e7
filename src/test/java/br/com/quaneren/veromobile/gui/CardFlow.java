package br.com.quaneren.veromobile.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.quaneren.veromobile.R;
import standin.bt.BtPinpad;
import unnamed.AbstractResponseHandler;
import unnamed.AppState;
import unnamed.AuthorizationRecord;
import unnamed.BaseTransaction;
import unnamed.CardReaderSetup;
import unnamed.D150Driver;
import unnamed.TestHost;

/**
 * Card-present flows on the acquirer and D150 pinpad stand-ins: the screens each step starts are created as Android
 * would, remembered with the screen that started them, and destroyed by close().
 */
final class CardFlow {
	private static final String MAC = "00:1B:10:A0:00:47";

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	private static final List<Activity> starters = new ArrayList<>();

	/** A D150 pinpad paired and set up with the host's tables, presenting `card`, on an initialised terminal. */
	static void pinpad(String card) throws InterruptedException {
		paired(card);
		Processando screen = open(null, Processando.class, new Intent().putExtra("MODO", "BXT"));
		AppState.reader = new D150Driver();
		BaseTransaction.modelCode = "047";
		CardReaderSetup setup = new CardReaderSetup();
		((AbstractResponseHandler) AppState.reader).handleResponse(MAC, status -> {
			if (status == 0)
				setup.startSetupAfterReset(screen);
		});
		TestHost.waitFor(screen::isFinishing, 60);
		AppState.reader.disconnect();
		AppState.reader = null;
	}

	/** A D150 pinpad paired and chosen as the reader, its tables not loaded (enough for a swiped card), on an initialised terminal. */
	static void paired(String card) {
		assertEquals(1, TestHost.initTerminal(TestHost.MERCHANT).status);
		BtPinpad.install("PINPAD D150", MAC);
		BtPinpad.card(card);
		BaseTransaction.configStore.put("BRS", "MODELOPINPAD", "D150");
		BaseTransaction.configStore.put("BRS", "MACPINPAD", MAC);
	}

	/** Creates and resumes a screen `from` started (null: none), as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		opened.add(screen);
		starters.add(from);
		return screen.setup().get();
	}

	/** Creates and resumes the screen `from` started last, once its background work has started it; fails if it is not a `type`. */
	static <T extends Activity> T then(Activity from, Class<T> type) throws InterruptedException {
		TestHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 30);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(from, type, intent);
	}

	/** The root menu's payment button and, for a Bluetooth reader, its connection screen, up to the card screen. */
	static Cartao cardScreen() throws InterruptedException {
		MenuVero vero = open(null, MenuVero.class, new Intent());
		vero.menuPagamentos(null);
		boolean bluetooth = shadowOf(vero).peekNextStartedActivity().getComponent().getClassName().equals(LeitorBluetooth.class.getName());
		return then(bluetooth ? then(vero, LeitorBluetooth.class) : vero, Cartao.class);
	}

	/** The root menu's payment button, the reader connection and the card read, up to the brand menu `type`. */
	static <T extends Activity> T brandMenu(Class<T> type) throws InterruptedException {
		return then(cardScreen(), type);
	}

	/** Types `cents` on the keypad of the CartaoValor that `from` opened and presses Confirmar. */
	static CartaoValor amount(Activity from, String cents) throws InterruptedException {
		CartaoValor screen = then(from, CartaoValor.class);
		int[] keys = {R.id.btNum0, R.id.btNum1, R.id.btNum2, R.id.btNum3, R.id.btNum4, R.id.btNum5, R.id.btNum6, R.id.btNum7,
				R.id.btNum8, R.id.btNum9};
		for (char c : cents.toCharArray())
			screen.findViewById(keys[c - '0']).performClick();
		screen.findViewById(R.id.btConfirm).performClick();
		return screen;
	}

	/** Picks `count` instalments (the screen starts at `min`) with + on the CartaoParcelas that `from` opened and presses Prosseguir. */
	static CartaoParcelas installments(Activity from, int count, int min) throws InterruptedException {
		CartaoParcelas screen = then(from, CartaoParcelas.class);
		for (int i = min; i < count; i++)
			screen.findViewById(R.id.btn_plus).performClick();
		screen.findViewById(R.id.ButtonProsseguir).performClick();
		return screen;
	}

	/** Follows the screens `from` opens next (PIN, processing) to the last one, which must be a `type`. */
	static <T extends Activity> T end(Activity from, Class<T> type) throws InterruptedException {
		Activity at = from;
		while (!(at instanceof Erro || at instanceof ImpressaoComprovante2)) {
			Activity now = at;
			TestHost.waitFor(() -> shadowOf(now).peekNextStartedActivity() != null, 30);
			Intent intent = shadowOf(at).peekNextStartedActivity();
			try {
				at = then(at, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(at.getClass().getSimpleName() + " (status " + AppState.transaction.status + " " + AppState.transaction.getTagValue(10)
				+ " " + AppState.transaction.getTagValue(11) + ")", type.isInstance(at));
		return type.cast(at);
	}

	/** Hands the result of each closed screen, from `top` down, to the screen that started it, as Android does; returns the first left open. */
	static Activity unwind(Activity top) {
		Activity at = top;
		while (at.isFinishing()) {
			Activity starter = starters.get(indexOf(at));
			if (starter == null)
				break;
			shadowOf(starter).receiveResult(at.getIntent(), shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
			at = starter;
		}
		return at;
	}

	private static int indexOf(Activity screen) {
		for (int i = 0; i < opened.size(); i++)
			if (opened.get(i).get() == screen)
				return i;
		throw new AssertionError(screen + " not opened here");
	}

	/** State of the host's transaction `key` (A authorised, C confirmed, K captured, X cancelled, D declined). */
	static String hostState(String key) throws Exception {
		for (String line : Files.readAllLines(TestHost.data.toPath()))
			if (line.startsWith("TXN|" + key + "|"))
				return line.split("\\|")[10];
		return null;
	}

	/** The record of the sale approved last, checked against the amount and the host's confirmed transaction. */
	static AuthorizationRecord approved() throws Exception {
		assertEquals(1, AppState.transaction.status);
		AuthorizationRecord record = BaseTransaction.records.findRecord("BRS", BaseTransaction.configStore.get("BRS", "ULTNSU"));
		assertNotNull(record);
		assertEquals(Long.parseLong(AppState.transaction.getTagValue(5)), Long.parseLong(record.fields.get("VLR")));
		assertEquals("C", hostState(record.accessKey));
		return record;
	}

	/** Destroys the screens opened (their animations stop), the pinpad and the reader connection. */
	static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).windowFocusChanged(false).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already destroyed
			}
		}
		opened.clear();
		starters.clear();
		BtPinpad.uninstall();
		BtPinpad.card("chip");
		if (AppState.reader != null)
			AppState.reader.disconnect();
		AppState.reader = null;
		TestHost.stop();
	}
}
