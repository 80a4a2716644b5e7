/*
 * Collects the recurrence term and the preferred payment day, checks that the term is 2 to 99 and
 * the day 1 to 28, and writes them to transaction tags 83 and 84. When tag 81 is "1" it continues
 * by opening Processando for result; otherwise it hands the activity to
 * AppState.connection.proceed. The cancel button first asks for confirmation, wiring
 * CancelConfirmListener to "Sim" and CancelDismissListener to "Não", while Back cancels at once.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quaneren.veromobile.R;

import unnamed.AppState;
import unnamed.MenuActivity;

public class RecorrenteRepay extends MenuActivity {

	private EditText prazoField;
	private EditText diaField;

	/* Cancela e volta com resultado 2 */

	@Override
	public void onBackPressed() {
		// Back cancels without the confirmation dialog the cancel button asks for, and returns
		// result 2 rather than 0. Keyed sales have no card connection to cancel.
		if (AppState.connection != null)
			AppState.connection.cancel();
		setResult(2);
		finish();
	}

	/* Recolhe dados e prossegue */

	public void menuprosseguir(View view) {

		/* Anti-double tap */

		if (isRapidClick())
			return;

		String prazo = RecorrenteRepay.this.prazoField.getText().toString();
		String dia = RecorrenteRepay.this.diaField.getText().toString();

		// A blank, "0" or "00" term is replaced by "99", which passes the range check. "000" is
		// not caught here, parses to 0 and is rejected with the toast below.
		if (prazo.equals("") || prazo.equals("00") || prazo.equals("0"))
			prazo = "99";

		if (Integer.parseInt(prazo) < 2 || Integer.parseInt(prazo) > 99) {
			Toast toast = Toast.makeText(RecorrenteRepay.this, "Prazo da recorr\u00EAncia deve estar entre 2 a 99", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// A blank day is rejected before parsing because the || short-circuits; 28 passes, while
		// 29 and 0 fail, and a failing check leaves the tags untouched.
		if (dia.equals("") || Integer.parseInt(dia) <= 0 || Integer.parseInt(dia) > 28) {
			Toast toast = Toast.makeText(RecorrenteRepay.this, "Melhor dia do pagamento deve estar entre 1 a 28", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		/* Grava prazo e dia na transacao */

		AppState.transaction.putTagValue(83, prazo);
		// Both tags are written before the branch, so each path below sees the validated values.
		AppState.transaction.putTagValue(84, dia);

		/* Com a tag 81 igual a "1", segue para o processamento */

		if (AppState.transaction.getTagValue(81).equals("1")) {
			// Processando gets no "MODO" extra here, so it runs in its default "PDR" mode.
			Intent intent = new Intent(RecorrenteRepay.this, Processando.class);
			startActivityForResult(intent, 9999);

			return;
		}

		// When tag 81 is not "1", control passes to the shared connection together with this
		// activity.
		AppState.connection.proceed(RecorrenteRepay.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorrente_repay);

		TextView cabecalho = (TextView) findViewById(R.id.cabecalho);
		this.prazoField = (EditText) findViewById(R.id.prazo_recorrencia);
		this.diaField = (EditText) findViewById(R.id.melhor_dia);

		Typeface f1 = Typeface.createFromAsset(getAssets(), "conre17.TTF");
		Typeface f2 = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		((Button) findViewById(R.id.menuprosseguir)).setTypeface(f2);
		this.prazoField.setTypeface(f1);
		this.prazoField.setGravity(Gravity.CENTER);
		this.diaField.setTypeface(f1);
		this.diaField.setGravity(Gravity.CENTER);
		cabecalho.setTypeface(f2);
		TextView aid = (TextView) findViewById(R.id.AID);
		TextView msg = (TextView) findViewById(R.id.msg);
		aid.setTypeface(f2);
		msg.setTypeface(f2);
		aid.setTypeface(f2);
		aid.setText(AppState.maskedCardNumber);
		msg.setText(AppState.cardHolderName);

		((Button) findViewById(R.id.menucancelar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {

				/* Anti-double tap */

				if (isRapidClick())
					return;

				/* Primeiro, pedir confirmacao para o cancelamento */

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper (RecorrenteRepay.this, android.R.style.Theme_DeviceDefault));
				builder.setTitle("Aten\u00E7\u00E3o");
				builder.setMessage("Voc\u00EA deseja cancelar a transa\u00E7\u00E3o?");
				// "Sim" runs CancelConfirmListener, which finishes with RESULT_CANCELED, first
				// waiting for card removal when tag 34 is nonzero.
				builder.setPositiveButton("Sim", new CancelConfirmListener(RecorrenteRepay.this));
				// "Não" only closes the dialog and leaves the fields as typed.
				builder.setNegativeButton("N\u00E3o", new CancelDismissListener(RecorrenteRepay.this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// The card badge uses the same getErrorMessageId lookup as the processing screen.
		ImageView emv = (ImageView) findViewById(R.id.vister);

		emv.setImageResource(getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));

        this.prazoField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false on every path, so no key is consumed and the field keeps its
                // default key handling; the day field's listener below does the same.
                if (event.getAction() == KeyEvent.ACTION_UP && event.isCanceled())
                    return false;
                return false;
            }
        });

        this.diaField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && event.isCanceled())
                    return false;
                return false;
            }
        });	
    }
}
