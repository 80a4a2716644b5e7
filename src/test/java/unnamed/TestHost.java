package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import acquirer.AcquirerServer;
import br.com.quaneren.veromobile.gui.MenuServicos;
import br.com.quaneren.veromobile.gui.MenuVero;
import br.com.quaneren.veromobile.gui.Processando;

/**
 * Shared test setup: the acquirer host stand-in on a free loopback port, working on a temporary copy of its data file,
 * and the app's stores registered as MenuActivity.initPinpad does, with the host settings pointed at the stand-in
 * and the network check's ping address (BRS.PINGHOST) at this machine. Also the steps several tests take: keyed sales
 * the engine makes, reader links and setups, and screens created and followed as Android would.
 */
public final class TestHost {
	/** CPF registered under the first primary network code: initialisation succeeds at once. */
	public static final String MERCHANT = "12345678909";

	public static AcquirerServer server;
	public static int port;
	public static File data;

	public static void start() throws Exception {
		stop();
		data = File.createTempFile("acquirer", ".txt");
		data.deleteOnExit();
		Files.copy(new File("stubs/acquirer/acquirer.txt").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new AcquirerServer(data);
		port = server.start(0);
		AppState.reset();
		AppState.reader = null;
		BaseTransaction.modelCode = "";
		RuntimeEnvironment.getApplication().deleteDatabase("banricomprasDB.db");
		android.database.sqlite.SQLiteDatabase db = new BankDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		BaseTransaction.register(new SqliteConfigStore(db));
		BaseTransaction.register(new SqliteAuthorizationStore(db));
		BaseTransaction.register(new SqliteRejectionStore(db));
		for (String key : new String[] {"AHST", "AHST2"})
			BaseTransaction.configStore.put("BRS", key, "127.0.0.1");
		for (String key : new String[] {"APRT", "APRT2"})
			BaseTransaction.configStore.put("BRS", key, String.valueOf(port));
		BaseTransaction.configStore.put("BRS", "SSL", "0");
		BaseTransaction.configStore.put("BRS", "PINGHOST", "127.0.0.1");
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Prepares on `transaction` the terminal initialisation (op 1) of `document` as Inicializacao does. */
	public static ReversalTransaction prepareInit(PaymentTerminal transaction, String document) {
		transaction.putTagValue(72, "358240051111110");
		transaction.putTagValue(24, document);
		transaction.putTagValue(23, document.length() == 11 ? CardReaderSetup.codesPrimary[0] : CardReaderSetup.codesSecondary[0]);
		ReversalTransaction init = new ReversalTransaction();
		init.prepareInit(transaction);
		return init;
	}

	/** Runs the terminal initialisation (op 1) as Inicializacao prepares it, without the reader setup that follows it. */
	public static PaymentTerminal initTerminal(String document) {
		PaymentTerminal transaction = BaseTransaction.create();
		prepareInit(transaction, document).execute(null);
		return transaction;
	}

	/** A keyed card transaction of `cents` (expiry 12/30) as CartaoDigitado and CartaoValor fill it, made the current one; no `cvv`: none typed. */
	public static PaymentTerminal keyed(String pan, String cvv, String cents) {
		PaymentTerminal t = BaseTransaction.create();
		t.putTagValue(81, "1");
		t.putTagValue(3, pan.substring(0, 6) + "XXXXXX" + pan.substring(12));
		t.putTagValue(71, pan);
		t.putTagValue(4, "3012");
		if (cvv != null)
			t.putTagValue(2, cvv);
		t.putTagValue(1, "019");
		t.putTagValue(5, cents);
		t.putTagValue(9, "986");
		t.putTagValue(72, "358240051111110");
		AppState.transaction = t;
		return t;
	}

	/** Runs the sale of the current transaction that `engine` was started with, which must be approved; returns its key (date + NSU). */
	public static String sold(BaseTransaction engine) {
		AppState.terminal = engine;
		Assert.assertTrue(AppState.transaction.getTagValue(11), engine.execute(null));
		return BaseTransaction.configStore.get("BRS", "ULTNSU");
	}

	/** State of the host's transaction `key` in its data file (A authorised, C confirmed, K captured, X cancelled, U undone, D declined). */
	public static String hostState(String key) throws IOException {
		for (String line : Files.readAllLines(data.toPath()))
			if (line.startsWith("TXN|" + key + "|"))
				return line.split("\\|")[10];
		return null;
	}

	/** Brings the Bluetooth link of `reader` to the device at `mac` up, as the pairing screens do. */
	public static void connect(AbstractResponseHandler reader, String mac) throws InterruptedException {
		int[] result = { -1 };
		reader.handleResponse(mac, status -> result[0] = status);
		waitFor(() -> result[0] != -1, 20);
		Assert.assertEquals(0, result[0]);
	}

	/** As ListaBluetooth does: `reader` (model code `model`) becomes the reader, and its link to `mac` coming up starts the reader setup on `screen`. */
	public static void setUpOnLink(AbstractResponseHandler reader, String model, String mac, Activity screen) {
		AppState.reader = reader;
		BaseTransaction.modelCode = model;
		CardReaderSetup setup = new CardReaderSetup();
		reader.handleResponse(mac, status -> {
			if (status == 0)
				setup.startSetupAfterReset(screen);
		});
	}

	/** Waits for the reader setup shown by `screen` to end well with `model` and `mac` saved; returns the table version the reader holds. */
	public static CardReader.ConfigInfo readerReady(Processando screen, String model, String mac) throws InterruptedException {
		waitFor(screen::isFinishing, 60);
		Assert.assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		Assert.assertEquals(model, BaseTransaction.configStore.get("BRS", "MODELOPINPAD"));
		Assert.assertEquals(mac, BaseTransaction.configStore.get("BRS", "MACPINPAD"));
		CardReader.ConfigInfo version = new CardReader.ConfigInfo();
		Assert.assertEquals(0, AppState.reader.getTerminalStatus("00", version));
		return version;
	}

	/** Repeats a reader step while it answers 1 (still working); returns its last answer. */
	public static int poll(IntSupplier step) {
		int rc;
		do
			rc = step.getAsInt();
		while (rc == 1);
		return rc;
	}

	/** Creates and resumes, as Android would, the screen that `from` started last; fails if it is not of `type`. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the root menu and its Serviços. */
	public static MenuServicos servicos() {
		MenuVero vero = Robolectric.buildActivity(MenuVero.class).setup().get();
		vero.menuServicos(null);
		return next(vero, MenuServicos.class);
	}

	/** Follows the Processando that `from` opened to the screen it opens once the host has answered, which stays open. */
	public static <T extends Activity> T processed(Activity from, Class<T> type) throws InterruptedException {
		Processando processando = next(from, Processando.class);
		waitFor(() -> Shadows.shadowOf(processando).peekNextStartedActivity() != null, 30);
		T screen = next(processando, type);
		Assert.assertFalse(screen.isFinishing());
		return screen;
	}

	// screens made by open / started, destroyed by closeScreens, with the screen that started each (none for open)
	private static final List<ActivityController<?>> screens = new ArrayList<>();
	private static final Map<Activity, Activity> starters = new HashMap<>();

	/** Creates and resumes a screen as Android would; closeScreens destroys it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		screens.add(screen);
		return screen.setup().get();
	}

	/** Waits until `from` starts a screen, which must be of `type`, and opens it. */
	public static <T extends Activity> T started(Activity from, Class<T> type, int seconds) throws InterruptedException {
		waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, seconds);
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = open(type, intent);
		starters.put(screen, from);
		return screen;
	}

	/** Hands the result of each closed screen, from `top` down, to the screen that started it, as Android does; returns the first left open or not made by started. */
	public static Activity unwind(Activity top) {
		Activity at = top;
		while (at.isFinishing() && starters.get(at) != null) {
			Activity starter = starters.get(at);
			Shadows.shadowOf(starter).receiveResult(at.getIntent(), Shadows.shadowOf(at).getResultCode(), Shadows.shadowOf(at).getResultIntent());
			at = starter;
		}
		return at;
	}

	/** Destroys the screens open and started made, newest first, so that their animations and tasks stop. */
	public static void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).windowFocusChanged(false).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already destroyed
			}
		}
		screens.clear();
		starters.clear();
	}

	/** Presses the positive button of the dialog shown last. */
	public static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' 500 ms guard against double taps pass. */
	public static void later() throws InterruptedException {
		long from = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - from > 510, 5);
	}

	/** Runs the main looper until `done` holds (background work posts to it), failing after `seconds`. */
	public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
