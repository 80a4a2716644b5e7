/*
 * Brings a card reader into service on an AsyncTask. The task opens the processing screen and,
 * when a transaction is kept, runs the pending exchange. It calibrates an audio-jack reader, opens
 * the reader and checks its battery and tamper state. Terminal readers are then authenticated and
 * given keys, and EMV tables are downloaded and loaded. doInBackground returns a code that
 * onPostExecute maps to the next screen: -5 opens reader selection, -3 retries with the next code
 * or shows an error, 1 means success, -6 does nothing, and anything else shows an error.
 * AppState.setupController is the instance that prepare cancels and that a retry reuses.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import br.com.quaneren.veromobile.gui.Erro;
import br.com.quaneren.veromobile.gui.ErroInicializacao;
import br.com.quaneren.veromobile.gui.Leitor;
import br.com.quaneren.veromobile.gui.LeitorBluetooth;
import br.com.quaneren.veromobile.gui.ListaBluetooth;
import br.com.quaneren.veromobile.gui.Processando;

import com.solralio.ijack.IJack;

import java.io.File;

public final class CardReaderSetup {
	/**
	 * Replaced on every start; starting again does not cancel the task already running.
	 */
	private SetupTask setupTask;
	/**
	 * Activity from which the task opens its screens; it is set again on each start.
	 */
	Activity activity;
	/**
	 * Ordered codes: after response code 57, onPostExecute retries with the entry that follows the
	 * code just tried. The last entry has no successor.
	 */
	public static final String[] codesPrimary = {
		"00414006100",
		"00414006600",
		"00414007100",
		"00414008900",
		"00414009100",
		"00415002000",
		"00415003000",
		"00414009600",
		"00414009800",
		"00414009900",
		"00414009200",
		"00414009950",
		"00414009850",
		"00414009860"
	};
	
	/**
	 * Searched only when codesPrimary gives no successor for the tried code; for example,
	 * 00414006300 yields 00414007400.
	 */
	public static final String[]codesSecondary = {
		"00414006300",
		"00414007400",
		"00414006700",
		"00415001000",
		"00414009700",
		"00414009850",
		"00414009860"
	};
	
	/**
	 * Keeps AppState.transaction, so when one exists the task first executes the pending terminal
	 * exchange; the retry after code 57 starts this way.
	 */
	@SuppressLint("NewApi")
	public void startSetup(Activity context) {
		activity = context;
		setupTask = new SetupTask();
		setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}

	/**
	 * Starts without a transaction and with skipCheck set, so a disconnected
	 * AbstractResponseHandler reader leads to ListaBluetooth instead of LeitorBluetooth.
	 */
	@SuppressLint("NewApi")
	public void startSetupWithoutSession(Activity context) {
		activity = context;
		AppState.transaction = null;
		setupTask = new SetupTask(true);
		setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	/**
	 * Same as startSetupWithoutSession except that skipCheck stays false, so a disconnected
	 * AbstractResponseHandler reader leads to LeitorBluetooth.
	 */
	@SuppressLint("NewApi")
	public void startSetupAfterReset(Activity context) {
		activity = context;
		AppState.transaction = null;
		setupTask = new SetupTask();
		setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}

	/** Stops the setup the shared controller runs, if any: it opens no more screens. */
	public static void prepare() {
		if (AppState.setupController != null && AppState.setupController.setupTask != null)
			AppState.setupController.setupTask.cancel(true);
	}

	/**
	 * Every -1 path first sets transaction status 20 and puts a message under tag 11, which the
	 * error screen can then show.
	 */
	final class SetupTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Only changes which reader screen a -5 result opens.
		 */
		private boolean skipCheck = false;

		public SetupTask() {
			super();
		}
		
		public SetupTask(boolean skipCheck) {
			super();
			this.skipCheck = skipCheck;
		}
		
		@Override
		protected Integer doInBackground(Void... args)
		{
			// Returning before the processing screen is requested lets onPostExecute open reader
			// selection from activity itself.
			if (!AppState.reader.isConnected()) {
				return -5;
			}

			// The callback below is built from the processing screen, so this thread waits until
			// AppState.processingScreen is assigned or the setup is stopped (prepare).
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (AppState.processingScreen == null && !isCancelled()) {
						Intent start = new Intent(activity, Processando.class);
						start.putExtra("MODO", "BXT");
						activity.startActivityForResult(start, 9999);
					}
				}
			});
			while (AppState.processingScreen == null) {
				if (isCancelled()) return -5;
				Thread.yield();
			}

			Processando.StatusCallback callback;
			callback = new Processando.StatusCallback(AppState.processingScreen);
			
			// A failed exchange returns -3, and onPostExecute then reads the response code in tag
			// 10 to choose between a retry and an error screen.
			if (AppState.transaction != null) {
				if (!AppState.terminal.execute(callback)) {
					return -3;
				}
			}

			// check the connection again
			if (!AppState.reader.isConnected()) return -5;
			// A fresh transaction replaces the kept one, and every later tag goes into it.
			AppState.transaction = BaseTransaction.create();

			// calibrate the audio jack reader
			if (AppState.reader instanceof VmfJackChannel) {
				callback.showStatus(99, "Calibrando o leitor...");
				VmfJackChannel jackReader = (VmfJackChannel)AppState.reader;
				
				// Calibration data is kept in a folder on external storage, created when missing.
				// The device key joins manufacturer and model with spaces turned into underscores;
				// for example, manufacturer "A B" and model "C 1" give "A_B-C_1".
				String directory = Environment.getExternalStorageDirectory().getPath();
				File dir = new File(directory, "Vero");
				if (!dir.exists()) dir.mkdirs();
				directory = dir.getAbsolutePath();

				String device = Build.MANUFACTURER.replace(' ', '_') + "-" +
						Build.MODEL.replace(' ', '_');

				IJack jack = new IJack();
				VmfJackChannel.LinkConfigListener listener = jackReader.new LinkConfigListener(jack);
				AudioManager manager = (AudioManager)jackReader.context.
						getSystemService(Context.AUDIO_SERVICE);

				jack.Init(manager, listener, new VmfJackChannel.AudioFocusListener(), jackReader.context);
				jack.SearchLinkConfig(directory, device);

				// Waiting ends when the search reports back or the jack is unplugged; in the
				// latter case success decides the outcome as it stands.
				while (!listener.done && manager.isWiredHeadsetOn()) {
					Thread.yield();
				}

				// The jack is stopped and released in both cases, whether the search finished or
				// the jack was unplugged.
				jack.Stop();
				jack.Deinit();

				if (!listener.success) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Não foi possível estabelecer comunicação " +
							"com o leitor de cartões");
					return -1;
				}
			}

			// try and connect!
			callback.showStatus(99, "Ligando o leitor de cartões...");
			// Any non-zero result from open counts as a failure.
			if (AppState.reader.open() != 0) {
				AppState.transaction.status = 20;
				AppState.transaction.putTagValue(11, "Erro ao ligar o leitor.");
				return -1;
			}
			final CardReader.AccountInfo info = new CardReader.AccountInfo();
			// The info read here drives the reader swap, the stored serial and the battery and
			// tamper checks below.
			AppState.reader.getHolderInfo("00", info);
			
			// A Bluetooth reader whose manufacturer matches is replaced by a PinPadController.
			// The swap runs on the UI thread, so this thread waits until it is visible, then hands
			// over the old address and listener. -6 makes onPostExecute do nothing.
			if (AppState.reader instanceof BluetoothPinpadConnection && info.manufacturer.toUpperCase().contains("ALVONIA")) {
				final String alvoniaAddress = ((BluetoothPinpadConnection)AppState.reader).deviceAddress;
				final ConnectionListener listener = ((BluetoothPinpadConnection)AppState.reader).listener;
				
				AppState.reader.disconnect();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AppState.reader = new PinPadController(activity.getBaseContext());
						// A model named MP5 sets modelCode 071; any other model sets 057.
						BaseTransaction.modelCode = info.modelName.trim().equals("MP5") ? "071" : "057";
					}
				});
				while (AppState.reader instanceof BluetoothPinpadConnection) Thread.yield();
				
				AbstractResponseHandler newReader = (AbstractResponseHandler)AppState.reader;
				newReader.handleResponse(alvoniaAddress, listener);
				return -6;
			}
			
			String serial = info.serialNumber;

			// if the battery is running too low, stop!
			if (info.batteryLevel < 20) {
				// Levels below 20 stop the setup; a level of exactly 20 passes.
				AppState.transaction.status = 20;
				AppState.transaction.putTagValue(11, "A bateria de seu leitor de cartões está muito fraca. Por favor, recarregue-o antes de repetir esta operação.");
				return -1;
			}
			
			// if there is a tamper alarm, stop!
			if (info.tamperStatus != 0) {
				AppState.transaction.status = 20;
				AppState.transaction.putTagValue(11, "Leitor de cartões apresenta mensagem de \"Tamper\". Por favor, entre em contato com a Central de Atendimento");
				return -1;
			}
			
			// store the reader serial
			AppState.terminal = new ReversalTransaction();
			// The terminal is created for every reader type before this, since both branches below
			// cast it to ReversalTransaction.
			AppState.transaction.putTagValue(0x48, serial);
			
			
			// The five steps run in a fixed order, each needing the previous one: authentication,
			// first key exchange, terminal check, session key load and update. A failure at any
			// step returns -1 with that step's message.
			if (AppState.reader instanceof BaseTerminal) {
				// authenticate the reader
				((ReversalTransaction)AppState.terminal).prepareTerminalConfig(AppState.transaction);
				if (!AppState.terminal.execute(callback)) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Falha na autenticação.");
					return -1;
				}
				// first key exchange
				BaseTerminal.KeyData firstKey = new BaseTerminal.KeyData();
				// On success, tag 0x49 is overwritten with the returned key value followed by its
				// check value.
				if (((BaseTerminal)AppState.reader).exchangeKey(AppState.transaction.getTagValue(0x49), firstKey) != 0) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Leitor de cartões rejeitou autenticação. Entre em contato com a Central de Atendimento para mais detalhes.");
					return -1;
				}
				// store the key
				AppState.transaction.putTagValue(0x49, firstKey.keyValue + firstKey.keyCheck);
				// execute terminal check
				((ReversalTransaction)AppState.terminal).prepareTerminalCheck(AppState.transaction);
				if (!AppState.terminal.execute(callback)) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Leitor de cartões rejeitou autenticação. Entre em contato com a Central de Atendimento para mais detalhes.");
					return -1;
				}
				// second key exchange
				BaseTerminal.KeyData secondKey = new BaseTerminal.KeyData();
				// loadSessionKey receives the current tag 0x49 value; on success only the returned
				// key value, without a check value, replaces it.
				if (((BaseTerminal)AppState.reader).loadSessionKey(AppState.transaction.getTagValue(0x49), secondKey) != 0) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Leitor de cartões rejeitou autenticação. Entre em contato com a Central de Atendimento para mais detalhes.");
					return -1;
				}
				// store it
				AppState.transaction.putTagValue(0x49, secondKey.keyValue);
				// execute update
				((ReversalTransaction)AppState.terminal).prepareTerminalUpdate(AppState.transaction);
				if (!AppState.terminal.execute(callback)) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Leitor de cartões parece ter problemas com suas chaves de criptografia. Entre em contato com a Central de Atendimento para mais detalhes.");
					return -1;
				}
				// prepare EMV load
				((ReversalTransaction)AppState.terminal).prepareEmvLoad(AppState.transaction);
			}
			else {
				// prepare EMV download
				((ReversalTransaction)AppState.terminal).prepareEmvDownload(AppState.transaction);
			}
			// download EMV tables
			String table;
			// Tag 0x4A starts at 000, and execute repeats until it leaves 999 there; each round's
			// table data arrives under tag 0x4B.
			AppState.transaction.putTagValue(0x4A, "000");
			AppState.reader.initTables("00");
			do {
				// execute
				if (!AppState.terminal.execute(callback)) {
					AppState.transaction.status = 20;
					AppState.transaction.putTagValue(11, "Falha ao executar a baixa.");
					return -1;
				}
				table = AppState.transaction.getTagValue(0x4B);
				// AbstractResponseHandler readers take the whole block in a single loadAid call,
				// provided it is at least 6 characters long.
				if (AppState.reader instanceof AbstractResponseHandler) {
					if (table.length() < 6) {
						AppState.transaction.status = 20;
						AppState.transaction.putTagValue(11, "Falha na carga da tabela.");
						return -1;
					}
					AppState.reader.loadAid(table);
				}
				else {
					// The block is a run of records: a 4-digit decimal length, a 2-character type,
					// then that many characters. For example, "0003" + "01" + "ABC" gives len 3
					// and work "01ABC", and the next record starts at index 9.
					while (table.length() > 0) {
						if (table.length() < 6) {
							AppState.transaction.status = 20;
							AppState.transaction.putTagValue(11, "Falha na carga da tabela.");
							return -1;
						}
						// read the length of the following record, then the record itself
						int i = 0, len = Integer.parseInt(table.substring(0,4));
						// skip records with an invalid type
						if (len > 0 && table.substring(4, 6).compareTo("90") <= 0) {
							String work = table.substring(4,6+len);
							boolean load = true;
							
							// The body, without its type and its last 16 characters, is parsed as
							// TLV. A record whose F0 template carries a 4F equal to the listed
							// value is not loaded.
							String dolu = TlvParser.parseTlv(work.substring(2, work.length()-16)).get("F0");
							if (dolu != null) {
								String aid = TlvParser.parseTlv(dolu).get("4F");
								if (aid != null && aid.equals("A0000001544352")) {
									load = false;
								}
							}
							// type 02/03 records for A000000494 are not loaded either
							if (load && (work.startsWith("02") || work.startsWith("03"))) load = !work.contains("A000000494");
							// A record that is not loaded leaves i at 0 and passes without error;
							// a non-zero loadAid result aborts with -1.
							if (load) {
								i = AppState.reader.loadAid(table.substring(4, 6+len));
							}
							if (i != 0) {
								AppState.transaction.status = 20;
								AppState.transaction.putTagValue(11, "Falha na carga da tabela.");
								return -1;
							}
						}
						table = table.substring(6+len, table.length());
					}
				}
			} while (!AppState.transaction.getTagValue(0x4A).equals("999"));
			// After the last round the reader must report its tables as complete; any non-zero
			// status fails the setup.
			if (AppState.reader.getTableStatus() != 0) {
				AppState.transaction.status = 20;
				AppState.transaction.putTagValue(11, "Falha na carga da tabela.");
				return -1;
			}
			// Returns whatever status the last execute left; onPostExecute treats 1 as success and
			// every other value as an error.
			return AppState.transaction.status;
		}
        
        @Override
		protected void onPostExecute(Integer result)
		{
			// A task cancelled through prepare opens no screen, whatever it returned.
			if (isCancelled()) return;
			
			switch(result) {
			case -6:
				// The swap already handed the connection to the new reader, so no screen opens.
				break;
			case -3:
				Intent tela = null;
				
				// on code 57, retry the setup with the next code from the lists
				if (AppState.transaction.getTagValue(10).equals("57")) {
					String codigoTentado = AppState.transaction.getTagValue(23);
					String codigoSugerido = null;

					for (int i=0;i<codesPrimary.length-1&&codigoSugerido==null;i++) {
						if (codigoTentado.equals(codesPrimary[i])) codigoSugerido = codesPrimary[i+1];
					}

					if (codigoSugerido == null) {
						for (int j=0;j<codesSecondary.length-1&&codigoSugerido==null;j++) {
							if (codigoTentado.equals(codesSecondary[j])) codigoSugerido = codesSecondary[j+1];
						}
					}

					if (codigoSugerido != null) {
						AppState.transaction.putTagValue(23, codigoSugerido);
						// retry the setup with the next code
						AppState.terminal = new ReversalTransaction();
						((ReversalTransaction)AppState.terminal).prepareInit(AppState.transaction);
						// startSetup keeps the transaction, so the new task first executes this
						// init terminal with the new code under tag 23.
						AppState.setupController.startSetup(activity);
					}
					else {
						tela = new Intent(AppState.processingScreen, ErroInicializacao.class);
					}
				}
				else {
					tela = new Intent(AppState.processingScreen, Erro.class);
				}
				if (tela != null) AppState.processingScreen.startActivityForResult(tela, 9999);
				break;
			case -5:
				Activity ctx;
				// The reader can be found disconnected before the processing screen has opened, in
				// which case activity starts the selection screen.
				if (AppState.processingScreen == null) ctx = activity;
				else ctx = AppState.processingScreen;
				Intent tel = null;
				
				if (AppState.reader instanceof AbstractResponseHandler) {
					if (AppState.transaction != null || skipCheck) {
						tel = new Intent(ctx, ListaBluetooth.class);
					}
					else {
						tel = new Intent(ctx, LeitorBluetooth.class);
					}
				}
				else {
					tel = new Intent(ctx, Leitor.class);
				}
				tel.putExtra("DESTINO", AppState.transaction == null ? "BXT" : "ATV");
				ctx.startActivityForResult(tel, 9999);
				break;
			case 1:
				// record the reader model and address
				BaseTransaction.configStore.put("BRS", "CALB", "");
				if (AppState.reader instanceof BaseTerminal) {
					BaseTransaction.configStore.put("BRS", "MODELOPINPAD", "E105");
				}
				else if (AppState.reader instanceof PinPadController) {
					CardReader.AccountInfo acc = new CardReader.AccountInfo();
					// The info is read again because AppState.reader may now be the
					// PinPadController installed by an earlier swap.
					AppState.reader.getHolderInfo("00", acc);
					BaseTransaction.configStore.put("BRS", "MODELOPINPAD", acc.modelName.trim().equals("MP5") ? "MOBIPIN5" : "MOBIPIN" );
					BaseTransaction.configStore.put("BRS", "MACPINPAD", PinPadController.getMacAddress());
				}
				else if (AppState.reader instanceof D150Driver) {
					BaseTransaction.configStore.put("BRS", "MODELOPINPAD", "D150" );
					BaseTransaction.configStore.put("BRS", "MACPINPAD", ((D150Driver)AppState.reader).macAddress);
				}
				else if (AppState.reader instanceof BluetoothPinpadConnection) {
					BaseTransaction.configStore.put("BRS", "MODELOPINPAD", "ICMP" );
					BaseTransaction.configStore.put("BRS", "MACPINPAD", ((BluetoothPinpadConnection)AppState.reader).deviceAddress);
				}
				// mark the EMV tables version
				BaseTransaction.configStore.put("BRS", "EMVVERSION", "1");
				// notify the user of this
				Toast.makeText(AppState.processingScreen, "Leitor de cartões pronto para uso", Toast.LENGTH_SHORT).show();
				// The processing screen closes with RESULT_OK, reporting success to the activity
				// that started it for a result.
				AppState.processingScreen.setResult(Activity.RESULT_OK);
				AppState.processingScreen.finish();
				break;
			default:
				// Every -1 and any status other than 1 lands here.
				Intent erro = new Intent(AppState.processingScreen, Erro.class);
				AppState.processingScreen.startActivityForResult(erro, 9999);
				break;
			}
		}
	}
}
