/*
 * Waits for a wired card reader to be plugged in, then resumes the pending flow. A
 * CardReaderPoller task loops on AppState.reader.isConnected(). If a reader was already connected
 * when the screen opened, the user is told to remove it, and the poller waits for that removal
 * before accepting a new connection. A detected connection or a tap on proceed dispatches on the
 * destination extra. Back cancels the connection, the setup and the poller, and any child result
 * is passed straight back to the caller.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AnimationController;
import unnamed.AppState;
import unnamed.CardReaderSetup;
import unnamed.MenuActivity;

public class Leitor extends MenuActivity {

	private AnimationController animator;
	/**
	 * Stays true until the reader seen at start is removed; the poller clears it from its
	 * background thread.
	 */
	private boolean readerConnectedAtStart;
	/**
	 * BXT runs the setup after reset and ATV runs the setup. PGT is the default, and it and any
	 * other value end in connection.proceed.
	 */
	private String destination;
	private CardReaderPoller pollTask;
	TextView messageView;
	TextView instructionView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the child screen returns, such as the reader selection, is forwarded unchanged,
		// and this screen closes.
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {

		if (AppState.connection != null) {
			AppState.connection.cancel();
			AppState.connection = null;
		}
		if (AppState.setupController != null) {
			// CardReaderSetup.prepare runs before the controller is dropped from AppState.
			CardReaderSetup.prepare();
			AppState.setupController = null;
		}

		if (pollTask != null) {
			// cancel(false) does not interrupt; the poller stops at its next isCancelled check.
			pollTask.cancel(false);
		}

		finish();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_conectar_leitor);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		messageView = (TextView) findViewById(R.id.tvTitulo);
		instructionView = (TextView) findViewById(R.id.instructionView);
		messageView.setTypeface(typefaceBold);
		instructionView.setTypeface(typefaceBold);

		Button selecao = (Button) findViewById(R.id.btTrocarLeitor);
		selecao.setTypeface(typefaceBold);
		
		selecao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isRapidClick()) {
					if (pollTask != null) {
						// The poller is stopped first, so it cannot start the flow while the
						// selection screen is open.
						pollTask.cancel(false);
					}
					Intent it = new Intent(Leitor.this, SelecaoPinpad.class);
					startActivityForResult(it, 9999);
				}
			}
		});

		ImageView imagem = (ImageView) findViewById(R.id.iv_lendo_cartoes);

		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);
		int densityDpi = outMetrics.densityDpi;
		
		// Only medium density resizes the image to 258 by 258 pixels, centered and raised by 30
		// pixels. Low and every other density keep the layout size.
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(258, 258);
	
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.setMargins(0, -30, 0, 0);
				imagem.setLayoutParams(params);
				break;
		}

		animator = new AnimationController(imagem);
		// Sixteen 80 ms frames and then a 2500 ms frame give 3780 ms of frame time per pass.
		animator.addFrame(R.drawable.ic_frame_01, 80);
		animator.addFrame(R.drawable.ic_frame_02, 80);
		animator.addFrame(R.drawable.ic_frame_03, 80);
		animator.addFrame(R.drawable.ic_frame_04, 80);
		animator.addFrame(R.drawable.ic_frame_05, 80);
		animator.addFrame(R.drawable.ic_frame_06, 80);
		animator.addFrame(R.drawable.ic_frame_07, 80);
		animator.addFrame(R.drawable.ic_frame_08, 80);
		animator.addFrame(R.drawable.ic_frame_09, 80);
		animator.addFrame(R.drawable.ic_frame_10, 80);
		animator.addFrame(R.drawable.ic_frame_11, 80);
		animator.addFrame(R.drawable.ic_frame_12, 80);
		animator.addFrame(R.drawable.ic_frame_13, 80);
		animator.addFrame(R.drawable.ic_frame_14, 80);
		animator.addFrame(R.drawable.ic_frame_15, 80);
		animator.addFrame(R.drawable.ic_frame_16, 80);
		animator.addFrame(R.drawable.ic_frame_17, 2500);
                
		Bundle b = getIntent().getExtras();
		readerConnectedAtStart = AppState.reader.isConnected();
		
                // With a reader present and no cancel flagged, the user is asked to remove and
                // reinsert it. The poller waits for that removal in either case.
                if(readerConnectedAtStart && !AppState.cancelled) {
                    messageView.setText("Remova o leitor de cartões");
                    instructionView.setText("Remova e insira novamente o leitor de cartões no seu celular");
                }
                
		destination = null;
		if (b != null) {
			destination = b.getString("DESTINO");
		}

		// A missing extra and a null value both default to PGT.
		if (destination == null) {
			destination = "PGT";
		}

		pollTask = new CardReaderPoller();

		// From Honeycomb on, execute runs tasks one at a time on a shared serial thread. The
		// thread pool keeps this long loop from holding up other AsyncTasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			pollTask.execute((Void) null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The animation runs only while the window has focus.
		if (hasFocus) {
			animator.startAnimation();
		} else {
			animator.stopAnimation();
		}
	}

	public void prosseguir(View view) {
            if (isRapidClick()) return;
		// The poller is cancelled first, so onPostExecute does not start the flow a second time.
		pollTask.cancel(false);
                
		if (destination.equals("BXT")) {
			AppState.setupController.startSetupAfterReset(this);
		} else if (destination.equals("ATV")) {
			AppState.setupController.startSetup(this);
		} else {
			AppState.connection.proceed(this);
		}
	}

	final class CardReaderPoller extends AsyncTask<Void, Integer, Void> {

		private boolean readerPresent = false;

		@Override
		protected Void doInBackground(Void... params) {

			// Busy-waits with only Thread.yield between checks, until a connection ends the loop
			// or the task is cancelled.
			while (!isCancelled()) {

				readerPresent = AppState.reader.isConnected();

				// Trace for a reader present at start: while it stays connected nothing happens.
				// On removal the flag flips and the text switches to the insert prompt, and the
				// next connection breaks the loop.
				if (!readerConnectedAtStart && readerPresent) {
					break;
				} else if (readerConnectedAtStart && !readerPresent) {
					readerConnectedAtStart = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageView.setText("Insira o leitor de cartões");
                                                        instructionView.setText("Insira o plugue do leitor de cartões na saída de fone de ouvido de seu celular");
						}
					});
				}

				Thread.yield();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// readerPresent is true here only when the loop ended on a connection; the dispatch
			// matches prosseguir.
			if (readerPresent && !isCancelled()) {
				if (destination.equals("BXT")) {
					AppState.setupController.startSetupAfterReset(Leitor.this);
				} else if (destination.equals("ATV")) {
					AppState.setupController.startSetup(Leitor.this);
				} else {
					AppState.connection.proceed(Leitor.this);
				}
			}
		}
	}

}
