/*
 * Shows a processing screen with the masked card number, the holder name and an animated spinner
 * while AppState.terminal.execute runs on a background thread. The "MODO" extra picks the path.
 * BXT only registers the activity in AppState.processingScreen. FIN runs FinancialTask and then
 * starts card reader setup. Any other mode runs ReceiptTask and then opens an error,
 * movement-print or receipt-print screen. StatusCallback turns progress codes from the terminal
 * into text on statusView, and whatever a child screen returns is passed straight back to this
 * activity's caller.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;

import unnamed.AnimationController;
import unnamed.AppState;
import unnamed.BaseTerminal;
import unnamed.CardReaderSetup;
import unnamed.ExecutionContext;
import unnamed.MenuActivity;
import unnamed.PaymentTerminal;

public class Processando extends MenuActivity {

	/**
	 * Menu choice from the "MODO" extra; it is set once in onCreate and read again by ReceiptTask
	 * to pick the next screen.
	 */
	private String mode = null;

	private TextView statusView;

	private AnimationController spinner;

	private FinancialTask financialTask;

	private ReceiptTask receiptTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the global reference set in BXT mode, then hands the child's result code and data
		// back unchanged and closes, so this screen is not shown again after a child returns.
		AppState.processingScreen = null;
		setResult(resultCode, data);
		finish();
	}

	/* Desabilita o back button */
	@Override
	public void onBackPressed() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.processando);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		statusView = (TextView) findViewById(R.id.texto);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;
		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		TextView aid = (TextView) findViewById(R.id.AID);
		TextView msg = (TextView) findViewById(R.id.msg);
		aid.setTypeface(font);
		msg.setTypeface(font);
		aid.setTypeface(font);
		statusView.setTypeface(font);
		aid.setText(AppState.maskedCardNumber);
		msg.setText(AppState.cardHolderName);
		ImageView emv = (ImageView) findViewById(R.id.emv);
		ImageView vister = (ImageView) findViewById(R.id.vister);

		// The badge image comes from the inherited getErrorMessageId, fed with the product code
		// and the card fields.
		vister.setImageResource(getErrorMessageId(AppState.productCode, 
				AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));

		// With no masked card number both card images are hidden, while the number and name texts
		// above are still set.
		if (AppState.maskedCardNumber.length() == 0) {
			emv.setVisibility(View.INVISIBLE);
			vister.setVisibility(View.INVISIBLE);
		}

		this.spinner = new AnimationController((ImageView) this.findViewById(R.id.vsc_a));

		/* Pequenas diferencas no layout da tela dependendo do terminal */

		if (AppState.reader instanceof BaseTerminal) {
			// BaseTerminal readers get 23 frames of 80 ms, with i00 repeated at the start, middle
			// and end, so one pass lasts 23 × 80 = 1840 ms.
			this.spinner.addFrame(R.drawable.i00, 80);
			this.spinner.addFrame(R.drawable.i01, 80);
			this.spinner.addFrame(R.drawable.i02, 80);
			this.spinner.addFrame(R.drawable.i03, 80);
			this.spinner.addFrame(R.drawable.i04, 80);
			this.spinner.addFrame(R.drawable.i05, 80);
			this.spinner.addFrame(R.drawable.i06, 80);
			this.spinner.addFrame(R.drawable.i07, 80);
			this.spinner.addFrame(R.drawable.i08, 80);
			this.spinner.addFrame(R.drawable.i09, 80);
			this.spinner.addFrame(R.drawable.i10, 80);
			this.spinner.addFrame(R.drawable.i00, 80);
			this.spinner.addFrame(R.drawable.i11, 80);
			this.spinner.addFrame(R.drawable.i12, 80);
			this.spinner.addFrame(R.drawable.i13, 80);
			this.spinner.addFrame(R.drawable.i14, 80);
			this.spinner.addFrame(R.drawable.i15, 80);
			this.spinner.addFrame(R.drawable.i16, 80);
			this.spinner.addFrame(R.drawable.i17, 80);
			this.spinner.addFrame(R.drawable.i18, 80);
			this.spinner.addFrame(R.drawable.i19, 80);
			this.spinner.addFrame(R.drawable.i20, 80);
			this.spinner.addFrame(R.drawable.i00, 80);
		} else {

			// Other readers swap in a fixed background and use 16 frames, so one pass lasts 16 ×
			// 80 = 1280 ms.
			ImageView bg = (ImageView) findViewById(R.id.fundo);
			bg.setImageResource(R.drawable.fundo_fixo_480);

			this.spinner.addFrame(R.drawable.ap_00, 80);
			this.spinner.addFrame(R.drawable.ap_01, 80);
			this.spinner.addFrame(R.drawable.ap_02, 80);
			this.spinner.addFrame(R.drawable.ap_03, 80);
			this.spinner.addFrame(R.drawable.ap_04, 80);
			this.spinner.addFrame(R.drawable.ap_05, 80);
			this.spinner.addFrame(R.drawable.ap_06, 80);
			this.spinner.addFrame(R.drawable.ap_07, 80);
			this.spinner.addFrame(R.drawable.ap_08, 80);
			this.spinner.addFrame(R.drawable.ap_09, 80);
			this.spinner.addFrame(R.drawable.ap_10, 80);
			this.spinner.addFrame(R.drawable.ap_11, 80);
			this.spinner.addFrame(R.drawable.ap_12, 80);
			this.spinner.addFrame(R.drawable.ap_13, 80);
			this.spinner.addFrame(R.drawable.ap_14, 80);
			this.spinner.addFrame(R.drawable.ap_15, 80);
		}

		/* Qual opcao o operador escolheu no menu? */

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.mode = bundle.getString("MODO");
		}
		// Missing extras and a missing "MODO" key both fall back to "PDR", which takes the
		// ReceiptTask path below.
		if (this.mode == null) {
			this.mode = "PDR";
		}

		/* No modo BXT apenas registra a activity de forma global */

		if (this.mode.equals("BXT")) {
			// No task is started and nothing is written to the transaction in this mode; the
			// reference is cleared again in onActivityResult.
			AppState.processingScreen = this;
			return;
		}

		/* Prepara execucao da operacao */

		String devid = getDeviceIdentifier();

		// The device identifier is stored in tag 72 before either task starts.
		AppState.transaction.putTagValue(72, devid);

		// Only "FIN" takes the financial path; "RES", "PDR" and any other value go to ReceiptTask.
		if (this.mode.equals("FIN")) {
			this.financialTask = new FinancialTask();
			// THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
			// AsyncTasks on the default serial executor.
			this.financialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PaymentTerminal[]{AppState.transaction});
		} else {
			this.receiptTask = new ReceiptTask();
			this.receiptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PaymentTerminal[]{AppState.transaction});
		}
	}

	/* Thread de execucao para os modos financeiros */

	final class FinancialTask extends AsyncTask {

		/**
		 * Runs on the background thread. It returns -1 when execute reports failure, otherwise 0
		 * after padding the elapsed time to at least 1200 ms; for example, a 500 ms run sleeps
		 * another 700 ms. An interrupted sleep just ends the wait early.
		 */
		private Integer connect() {

			StatusCallback appCtx = new StatusCallback(Processando.this);
			long time = System.currentTimeMillis();

			if (!AppState.terminal.execute(appCtx)) {
				return -1;
			}

			/* Garante que a tela fica visivel por pelo menos 1200 ms */

			if (System.currentTimeMillis() - time < 1200) {
				try {
					Thread.sleep(1200 - (System.currentTimeMillis() - time));
				} catch (InterruptedException ex) { }
			}
			return 0;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return connect();
		}

		@Override
		protected final void onPostExecute(Object result) {

			Integer r = (Integer) result;

			// Runs on the UI thread. A failure opens the Erro screen for result. On success a new
			// CardReaderSetup replaces the global controller and starts with this activity, and no
			// child screen is opened here.
			if (r == -1) {
				startActivityForResult(new Intent(Processando.this, Erro.class), 9999);
				return;
			}

			AppState.setupController = new CardReaderSetup();
			AppState.setupController.startSetupAfterReset(Processando.this);
		}
	}

	/* Thread de execucao para os modos de pedir comprovante */

	final class ReceiptTask extends AsyncTask {

		/**
		 * Same connection and same 1200 ms minimum display as FinancialTask.connect; only the
		 * follow-up in onPostExecute differs.
		 */
		private Integer connect() {

			StatusCallback appCtx = new StatusCallback(Processando.this);
			long time = System.currentTimeMillis();

			if (!AppState.terminal.execute(appCtx)) {
				return -1;
			}

			if (System.currentTimeMillis() - time < 1200) {
				try {
					Thread.sleep(1200 - (System.currentTimeMillis() - time));
				} catch (InterruptedException ex) { }
			}
			return 0;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return connect();
		}

		@Override
		protected final void onPostExecute(Object result) {

			Intent intent;

			// Failure opens Erro whatever the mode; success opens ImpressaoMovimento for "RES" and
			// ImpressaoComprovante2 for every other mode.
			if (((Integer) result) == -1) {
				intent = new Intent(Processando.this, Erro.class);
			} else if (Processando.this.mode.equals("RES")) {
				intent = new Intent(Processando.this, ImpressaoMovimento.class);
			} else {
				intent = new Intent (Processando.this, ImpressaoComprovante2.class);
				Bundle bundle = Processando.this.getIntent().getExtras();
				// The receipt extras are forwarded only when the caller sent "geraComprovante".
				// "chave" is copied if present, and "geraComprovante" is narrowed to "1" or "0":
				// "1" stays "1" and any other value, such as "2", becomes "0".
				if (bundle != null && bundle.getString("geraComprovante") != null) {
					if (bundle.getString("chave") != null)
						intent.putExtra("chave",bundle.getString("chave"));
					intent.putExtra("geraComprovante",bundle.getString("geraComprovante").equals("1") ? "1" : "0");
				}
			}

			// The chosen screen's result comes back through onActivityResult, which forwards it
			// and closes this screen.
			startActivityForResult(intent, 9999);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/* Inicia ou para a animacao de acordo com o foco da janela */
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The spinner is built in onCreate before the BXT early return, so it exists in every mode
		// by the first focus change.
		if (hasFocus)
			spinner.startAnimation();
		else
			spinner.stopAnimation();

	}
	
	/* Actualiza dados da tela em tempo real de acordo com callback */
	
	public static final class StatusCallback implements ExecutionContext {

		Processando activity;
		
		public StatusCallback(Processando activity) {
			this.activity = activity;
		}
		
		@Override
		public final void showStatus(int code, String data) {
			String status;
			// Codes 1 to 4 and 100 prefix the data, while 5, 6 and 101 ignore it. Code 99 shows
			// the data as is, and any other code shows "???"; for example, code 3 with "X" gives
			// "Conectando X".
			switch (code) {
			case 1: status = "Discando " + data; break;
			case 2: status = "Registrando " + data; break;
			case 3: status = "Conectando " + data; break;
			case 4: status = "Enviando " + data; break;
			case 5: status = "Aguardando resposta"; break;
			case 6: status = "Recebendo"; break;
			case 100: status = "Autorizada " + data; break;
			case 99: status = data; break;
			case 101: status = "Declinada"; break;
			default: status = "???"; break;
			}
			final String s = status;
			// The callback is handed to execute inside doInBackground, so it may arrive off the UI
			// thread; the text is therefore set through runOnUiThread.
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {					
					StatusCallback.this.activity.statusView.setText(s);
				}
			});
		}
	}
}
