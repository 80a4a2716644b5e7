package br.com.quaneren.veromobile.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import standin.bt.BtPinpad;
import unnamed.AppState;
import unnamed.AuthorizationRecord;
import unnamed.BaseTransaction;
import unnamed.D150Driver;
import unnamed.TestHost;

/**
 * Sale flows on the acquirer and D150 pinpad stand-ins, their screens opened with TestHost (destroyed by close()).
 */
final class CardFlow {
	static final String MAC = "00:1B:10:A0:00:47";

	/** A D150 pinpad paired and set up with the host's tables, as the reader activation leaves it, presenting `card`, on an initialised terminal. */
	static void pinpad(String card) throws InterruptedException {
		assertEquals(1, TestHost.initTerminal(TestHost.MERCHANT).status);
		BtPinpad.install("PINPAD D150", MAC);
		BtPinpad.card(card);
		Processando screen = TestHost.open(Processando.class, new Intent().putExtra("MODO", "BXT"));
		TestHost.setUpOnLink(new D150Driver(), "047", MAC, screen);
		TestHost.waitFor(screen::isFinishing, 60);
		assertEquals("D150", BaseTransaction.configStore.get("BRS", "MODELOPINPAD"));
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

	/** The root menu's payment button and, for a Bluetooth reader, its connection screen, up to the card screen. */
	static Cartao cardScreen() throws InterruptedException {
		MenuVero vero = TestHost.open(MenuVero.class, new Intent());
		vero.menuPagamentos(null);
		boolean bluetooth = shadowOf(vero).peekNextStartedActivity().getComponent().getClassName().equals(LeitorBluetooth.class.getName());
		return TestHost.started(bluetooth ? TestHost.started(vero, LeitorBluetooth.class, 30) : vero, Cartao.class, 30);
	}

	/** The root menu's payment button, the reader connection and the card read, up to the brand menu `type`. */
	static <T extends Activity> T brandMenu(Class<T> type) throws InterruptedException {
		return TestHost.started(cardScreen(), type, 30);
	}

	/** Types `cents` on the keypad of the CartaoValor that `from` opened and presses Confirmar. */
	static CartaoValor amount(Activity from, String cents) throws InterruptedException {
		CartaoValor screen = TestHost.started(from, CartaoValor.class, 30);
		int[] keys = {R.id.btNum0, R.id.btNum1, R.id.btNum2, R.id.btNum3, R.id.btNum4, R.id.btNum5, R.id.btNum6, R.id.btNum7,
				R.id.btNum8, R.id.btNum9};
		for (char c : cents.toCharArray())
			screen.findViewById(keys[c - '0']).performClick();
		screen.findViewById(R.id.btConfirm).performClick();
		return screen;
	}

	/** Picks `count` instalments (the screen starts at `min`) with + on the CartaoParcelas that `from` opened and presses Prosseguir. */
	static CartaoParcelas installments(Activity from, int count, int min) throws InterruptedException {
		CartaoParcelas screen = TestHost.started(from, CartaoParcelas.class, 30);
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
				at = TestHost.started(at, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), 30);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(at.getClass().getSimpleName() + " (status " + AppState.transaction.status + " " + AppState.transaction.getTagValue(10)
				+ " " + AppState.transaction.getTagValue(11) + ")", type.isInstance(at));
		return type.cast(at);
	}

	/** The record of the sale approved last, checked against the amount and the host's confirmed transaction. */
	static AuthorizationRecord approved() throws Exception {
		assertEquals(1, AppState.transaction.status);
		AuthorizationRecord record = BaseTransaction.records.findRecord("BRS", BaseTransaction.configStore.get("BRS", "ULTNSU"));
		assertNotNull(record);
		assertEquals(Long.parseLong(AppState.transaction.getTagValue(5)), Long.parseLong(record.fields.get("VLR")));
		assertEquals("C", TestHost.hostState(record.accessKey));
		return record;
	}

	/** Picks on `picked` a day three days back, then one three days ahead: `date` shows the first, then today. */
	static void assertEarlierDayKeptAndLaterDayToday(DatePickerDialog.OnDateSetListener picked, TextView date) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String today = format.format(Calendar.getInstance().getTime());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		picked.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals(format.format(day.getTime()), date.getText().toString());
		day.add(Calendar.DAY_OF_MONTH, 6);
		picked.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals(today, date.getText().toString());
	}

	/** Destroys the screens opened (their animations stop), the pinpad and the reader connection. */
	static void close() {
		TestHost.closeScreens();
		BtPinpad.uninstall();
		BtPinpad.card("chip");
		if (AppState.reader != null)
			AppState.reader.disconnect();
		AppState.reader = null;
		TestHost.stop();
	}
}
