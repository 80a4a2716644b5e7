/*
 * Connects the Bluetooth pinpad whose address is stored as MACPINPAD in configStore, then resumes
 * the pending flow. onCreate shows whether that address is among the bonded devices. It asks the
 * user to enable Bluetooth when it is off, and otherwise starts a BluetoothConnectTask. The task
 * sends status codes through publishProgress to onConnectionResult: 0 dispatches on the
 * destination extra, 1 refreshes the pairing image and 2 shows a waiting message. Back and
 * onDestroy cancel the task, and back also clears the connection and setup in AppState.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AbstractResponseHandler;
import unnamed.AnimationController;
import unnamed.AppState;
import unnamed.CardReaderSetup;
import unnamed.ConnectionListener;
import unnamed.MenuActivity;
import unnamed.BaseTransaction;

public class LeitorBluetooth extends MenuActivity implements ConnectionListener {

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Only the latest task is kept here, and that is the one back and onDestroy cancel.
	 */
	private AsyncTask<Void, Integer, Void> connectTask;
	private AnimationController animator;

	private String pinpadAddress;
	private String destination;
	/**
	 * Stays true until an attempt finds the pinpad unpaired; later unpaired attempts report 2
	 * instead of 1.
	 */
	private boolean firstAttempt = true;

	@SuppressLint("NewApi")
	private void startConnectTask() {
		// The progress shown here is dismissed at the start of onConnectionResult, whatever the
		// status.
		showProgress("Conectando o leitor de cartões");

		connectTask = new BluetoothConnectTask();
                
		// From Honeycomb on, the task runs on the thread pool rather than the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			connectTask.execute(new Void[0]);
		}
                
	}

	private void updateStatusImage() {

		boolean found = false;

		// The loop does not stop at a match; any bonded device with the stored address sets found.
		// A null stored address matches nothing.
		for (BluetoothDevice bonded : bluetoothAdapter.getBondedDevices()) {
			if (bonded.getAddress().equals(pinpadAddress)) {
				found = true;
			}
		}

		// The controller is created once and reused. Clearing its frames lets this method run
		// again after a status 1 result.
		if (animator == null) {
			animator = new AnimationController(
					(ImageView) findViewById(R.id.ivStatusPinpad));
		} else {
			animator.clearFrames();
		}

		if (found) 
                {
			((TextView) findViewById(R.id.tvStatusPinpad))
					.setText(R.string.text_leitor_pareado);
			// The paired loop shows 500 ms and then 1500 ms.
			animator.addFrame(R.drawable.tela_pareado_encontrado_1, 500);
			animator.addFrame(R.drawable.tela_pareado_encontrado_2, 1500);
		} else 
                {
			((TextView) findViewById(R.id.tvStatusPinpad))
					.setText(R.string.text_leitor_nao_pareado);
			
                        // The unpaired loop shows frames of 1000, 150, 150 and 1500 ms, 2800 ms in
                        // all.
                        animator.addFrame(R.drawable.tela_inicial_novo_1, 1000);
			animator.addFrame(R.drawable.tela_inicial_novo_2, 150);
			animator.addFrame(R.drawable.tela_inicial_novo_3, 150);
			animator.addFrame(R.drawable.tela_inicial_novo_4, 1500);                        
		}                

	}

	@Override
	public final void onConnectionResult(int status) {

		// Codes other than 0, 1 and 2 only dismiss the progress.
		dismissProgress();

		switch (status) {

		case 0:
			// BXT runs the setup after reset, ATV runs the setup, and any other value continues
			// the pending connection.
			if (destination.equals("BXT")) {
				AppState.setupController.startSetupAfterReset(this);
			} else if (destination.equals("ATV")) {
				AppState.setupController.startSetup(this);
			} else {
				AppState.connection.proceed(this);
			}
			break;

		case 2:
			showProgress("Aguardando confirmações...");
			break;
		case 1:
			updateStatusImage();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 5 is the Bluetooth enable prompt, and only its OK starts a connection. A
		// refusal, or any result from the reader selection started with 9999, is passed to the
		// caller and closes this screen.
		if (requestCode != 5 || resultCode != RESULT_OK) {
			setResult(resultCode, data);
			finish();
		} else {
			startConnectTask();
		}
	}

	@Override
	public void onBackPressed() {

		if (AppState.connection != null) {
			AppState.connection.cancel();
			AppState.connection = null;
		}

		if (AppState.setupController != null) {
			CardReaderSetup.prepare();
			AppState.setupController = null;
		}

		if (connectTask != null) {
			// cancel(true) also interrupts the thread running connectReader.
			connectTask.cancel(true);
		}

		finish();
	}

	/**
	 * Overload for a view click that reuses the back handling.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_conectar_leitor_bluetooth);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		Typeface typefaceBold = Typeface.createFromAsset(getAssets(),
				"conre19.TTF");

		TextView lblTitulo = (TextView) findViewById(R.id.tvEnter);
		TextView statusLeitor = (TextView) findViewById(R.id.tvStatusPinpad);
		lblTitulo.setTypeface(typefaceBold);
		statusLeitor.setTypeface(typefaceBold);

		pinpadAddress = BaseTransaction.configStore.get("BRS", "MACPINPAD");
		updateStatusImage();

		// Defaults to PGT when the intent has no DESTINO extra.
		destination = (getIntent().hasExtra("DESTINO")) ? getIntent()
				.getExtras().getString("DESTINO") : "PGT";

		Button btnConectar = (Button) findViewById(R.id.btnConectarLeitor);
		btnConectar.setTypeface(typefaceBold);
		btnConectar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRapidClick()) {
					startConnectTask();
				}
			}
		});

		Button btnSelecao = (Button) findViewById(R.id.btTrocarLeitor);
		btnSelecao.setTypeface(typefaceBold);
		btnSelecao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRapidClick()) {
					Intent it = new Intent(LeitorBluetooth.this,
							SelecaoPinpad.class);
					startActivityForResult(it, 9999);
				}
			}
		});

		// Closes any session the reader still has open before connecting.
		if (AppState.reader.isReady()) {
			AppState.reader.close("");
		}

		// With Bluetooth off, the connection waits for the enable prompt's result; otherwise it
		// starts at once.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 5);
		} else {
			startConnectTask();
		}
	}

	@Override
	protected void onDestroy() {
		// Discovery is canceled, the task is stopped and the progress is dismissed before
		// super.onDestroy.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		if (connectTask != null) {
			connectTask.cancel(true);
		}

		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only while the window has focus. It relies on the controller that updateStatusImage
		// created in onCreate.
		if (hasFocus) {
			animator.startAnimation();
		} else {
			animator.stopAnimation();
		}
	}

	public void voltarMenuAnterior(View view) {
		onBackPressed();
	}

	final class BluetoothConnectTask extends AsyncTask<Void, Integer, Void> {

		private Void connectReader() {

			boolean found = false;

			try {

				for (BluetoothDevice bonded : BluetoothAdapter
						.getDefaultAdapter().getBondedDevices()) {
					if (bonded.getAddress().equals(pinpadAddress)) {
						found = true;
					}
				}

				// not paired: first attempt refreshes the status screen, later ones wait for confirmation
				if (!found) {
					publishProgress((firstAttempt) ? new Integer(1)
							: new Integer(2));
					// firstAttempt is cleared here on the background thread, so only the first
					// unpaired attempt publishes 1. The reader handshake below still runs when the
					// pinpad is unpaired.
					firstAttempt = false;
				}

				((AbstractResponseHandler) AppState.reader).handleResponse(
						pinpadAddress,
						LeitorBluetooth.this);

			} catch (Exception e) {
				// Any exception reports 1, which refreshes the pairing image. This includes a
				// ClassCastException when the reader is not an AbstractResponseHandler.
				publishProgress(new Integer(1));
			}

			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return connectReader();
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			// Runs on the main thread, so onConnectionResult may touch views.
			if (values != null && values.length > 0) {
				// Only the first published value is used.
				onConnectionResult(values[0].intValue());
			}
		}
	}
}
