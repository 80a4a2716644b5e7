package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import acquirer.AcquirerServer;

/**
 * Shared test setup: the acquirer host stand-in on a free loopback port, working on a temporary copy of its data file,
 * and the app's stores registered as MenuActivity.initPinpad does, with the host settings pointed at the stand-in
 * and the network check's ping address (BRS.PINGHOST) at this machine.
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

	/** Runs the terminal initialisation (op 1) as Inicializacao prepares it, without the reader setup that follows it. */
	public static PaymentTerminal initTerminal(String document) {
		PaymentTerminal transaction = BaseTransaction.create();
		transaction.putTagValue(72, "358240051111110");
		transaction.putTagValue(24, document);
		transaction.putTagValue(23, document.length() == 11 ? CardReaderSetup.codesPrimary[0] : CardReaderSetup.codesSecondary[0]);
		ReversalTransaction init = new ReversalTransaction();
		init.prepareInit(transaction);
		init.execute(null);
		return transaction;
	}

	/** Creates and resumes, as Android would, the screen that `from` started last; fails if it is not of `type`. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// screens made by open / started, destroyed by closeScreens
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/** Creates and resumes a screen as Android would; closeScreens destroys it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Waits until `from` starts a screen, which must be of `type`, and opens it. */
	public static <T extends Activity> T started(Activity from, Class<T> type, int seconds) throws InterruptedException {
		waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, seconds);
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Destroys the screens open and started made, newest first, so that their animations and tasks stop. */
	public static void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy();
		screens.clear();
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
