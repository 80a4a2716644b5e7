/*
 * Collects a merchant number and starts the terminal initialization. Pressing Enter in the field
 * or tapping the OK button calls prosseguir. For one special value, prosseguir opens a
 * confirmation that rewrites four BRS entries in configStore. For any other value, it builds a new
 * transaction with the device identifier, the merchant number and a destination code, prepares it
 * through a ReversalTransaction and hands control to a new CardReaderSetup. Both the screen's back
 * button and the system back key cancel the screen.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.CardReaderSetup;
import unnamed.MenuActivity;
import unnamed.ReversalTransaction;
import unnamed.BaseTransaction;

public class Inicializacao extends MenuActivity {

	private EditText numeroEstabelecimento;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_recebimento);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView lblEnter = (TextView) findViewById(R.id.tvEnter);
		TextView lblOnReader = (TextView) findViewById(R.id.tvOnReader);

		numeroEstabelecimento = (EditText) findViewById(R.id.etNumeroEstabelecimento);

		Typeface typefaceMedium = Typeface.createFromAsset(getAssets(),	"conre17.TTF");
		Typeface typefaceBold = Typeface.createFromAsset(getAssets(),	"conre19.TTF");

		numeroEstabelecimento.setTypeface(typefaceMedium);
		numeroEstabelecimento.setGravity(Gravity.CENTER);

		lblOnReader.setTypeface(typefaceBold);
		lblEnter.setTypeface(typefaceBold);

		TextView lblTitulo = (TextView) findViewById(R.id.lblTituloTela);
		lblTitulo.setTypeface(typefaceBold);
		lblTitulo.setText("Inicialização");

		numeroEstabelecimento.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on key release and skips canceled events. It returns prosseguir's
				// result, so the Enter event counts as handled only when something was started.
				if (event.getAction() == KeyEvent.ACTION_UP) {

					if (event.isCanceled()) {
						return false;
					}

					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						return prosseguir();
					}

				}
				return false;

			}
		});

		Button btnProsseguir = (Button) findViewById(R.id.bt_ok_teclado);
		btnProsseguir.setTypeface(typefaceBold);
		btnProsseguir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button ignores the boolean, which matters only to the key listener.
				prosseguir();

			}

		});
	}

	private boolean prosseguir() {

		if (isRapidClick())
			return false;

		String estabelecimento = numeroEstabelecimento.getText().toString();

		// An empty field does nothing and shows no message.
		if (estabelecimento.equals(""))
			return false;

		// this code switches the terminal to the development environment
		if (estabelecimento.equals("00414006100")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Inicializacao.this);

			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Ambiente de Desenvolvimento")
					.setMessage(
							"Ao ativar o ambiente de desenvolvimento, nenhuma das transações realizadas terá validade. Você realmente deseja operar desta maneira?")
					.setPositiveButton("Ativar",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// After these four writes the screen closes without starting
									// any initialization.
									BaseTransaction.configStore.put("BRS", "AHST", "pos-dev.example");
									BaseTransaction.configStore.put("BRS", "APRT", "701");
									BaseTransaction.configStore.put("BRS", "AHST2", "mpos-dev.example");
									BaseTransaction.configStore.put("BRS", "APRT2", "1700");
									Toast.makeText(getApplicationContext(),	"Ambiente de desenvolvimento ativado",	Toast.LENGTH_SHORT).show();
									finish();
								}
							}).setNegativeButton("Cancelar", null).show();
			// Returns true while the dialog is open; Cancelar leaves the screen and the typed
			// value as they are.
			return true;
		}

		// Replaces any transaction already in AppState. Tags 72, 24 and 23 receive the device
		// identifier, the typed merchant number and the chosen destination code.
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(72, getDeviceIdentifier());
		AppState.transaction.putTagValue(24, estabelecimento);

		// Exactly 11 characters picks the first primary code; any other length, for example 10 or
		// 12, picks the first secondary code.
		String destino = (estabelecimento.length() == 11) ? CardReaderSetup.codesPrimary[0]
				: CardReaderSetup.codesSecondary[0];

		AppState.transaction.putTagValue(23, destino);
		AppState.terminal = new ReversalTransaction();
		((ReversalTransaction) AppState.terminal).prepareInit(AppState.transaction);
		
		// The setting is written before startSetup runs. The new CardReaderSetup is kept in
		// AppState, where the reader screens call it again.
		BaseTransaction.configStore.put("BRS", "CALB", "1");
		AppState.setupController = new CardReaderSetup();
		AppState.setupController.startSetup(Inicializacao.this);

		
		return true;
	}

	
	public void voltarMenuAnterior(View view) {
		cancelAndExit();
	}

	
	public void menuProsseguir(View view) {
	}

	@Override
	public void onBackPressed() {
		cancelAndExit();
	}

	private void cancelAndExit() {
		// Both back paths report RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		finish();
	}

}
