/*
 * Collects the code, original date and amount for confirming a pre-authorization, below the same
 * card header as the other screens. It writes into the existing AppState.transaction, which
 * CartaoPreAutorizacao.menuConfirmar started. It also reads bit 8 of AppState.status, which is set
 * there too. When that bit is set it opens CartaoSeguranca; otherwise it calls
 * AppState.connection.proceed directly. The date picker and its listener share the calendar field,
 * and the listener keeps the field from showing a future day.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.MoneyTextWatcher;
import unnamed.BaseTransaction;

public class CartaoPreConfirma extends MenuActivity {

	private EditText dataView;
	private EditText valorView;
	private EditText codigoview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resultado_erro3_act);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		TextView aid = (TextView) findViewById(R.id.codigoaid);
		TextView mensagem = (TextView) findViewById(R.id.mensagemaid);

		aid.setTypeface(tf);
		mensagem.setTypeface(tf);

		aid.setText(AppState.maskedCardNumber);
		mensagem.setText(AppState.cardHolderName);

        ImageView imagem_tipo_msg = (ImageView) findViewById(R.id.table_image);

		imagem_tipo_msg.setImageResource(getErrorMessageId( AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel) );

		Button bt_cancel = (Button) findViewById(R.id.canceltransac);

		// The cancel button confirms first; only "Sim" finishes, with RESULT_CANCELED.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRapidClick())
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(CartaoPreConfirma.this);
				builder.setTitle("Atenção");
				builder.setMessage("Você deseja cancelar a transação?");

				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setResult(Activity.RESULT_CANCELED);
						finish();

					}
				});
				builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

		/** Dados do cartao **/

		TextView lbcartao = (TextView) findViewById(R.id.nuncartaotit);
		TextView lblvalorview = (TextView) findViewById(R.id.valortit);
		TextView lbldataview = (TextView) findViewById(R.id.dataquititulo);
		TextView lblseg = (TextView) findViewById(R.id.codigosegtit);
		
		lbcartao.setTypeface(tf);
		lblvalorview.setTypeface(tf);
		lbldataview.setTypeface(tf);
		lblseg.setTypeface(tf);

		Button bt_continuar = (Button) findViewById(R.id.continuar);

		ButtonStyler bs1 = new ButtonStyler( this.getApplicationContext());

		bs1.styleButton(bt_continuar, "Prosseguir" );

		valorView = (EditText) findViewById(R.id.valor);
		valorView.addTextChangedListener(new MoneyTextWatcher(valorView));
		valorView.setTypeface(tf);
		valorView.setGravity(Gravity.CENTER);

		dataView = (EditText) findViewById(R.id.data);
		dataView.setEnabled(true);
		dataView.setGravity(Gravity.CENTER);
		// The field starts at today in dd/MM/yyyy, the layout that prosseguir slices by character
		// position.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String strDate = sdf.format(c.getTime());

		dataView.setText(strDate);

		codigoview = (EditText) findViewById(R.id.codigoseg);
		codigoview.setGravity(Gravity.CENTER);
		dataView.setTypeface(tf);
		valorView.setTypeface(tf);
		codigoview.setTypeface(tf);

		// The picker opens on the date held in calendar, which starts as today and afterwards
		// follows the last pick.
		dataView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {

				if (isRapidClick())
					return;

				DatePickerDialog picker = new DatePickerDialog(CartaoPreConfirma.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
								picker.show();
			}
		});

	}

	/**
	 * The listener is created before calendar is assigned. It works because calendar is read only
	 * when onDateSet is called.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// Calendar Variable
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			try {

			    String sNewDate = null;

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				sNewDate = sdf.format(calendar.getTime());

				Time mDate = new Time(Time.getCurrentTimezone());
				mDate.setToNow();

				// Today is written month/day/year so that both dates are parsed by the same
				// MM/dd/yyyy pattern, at midnight.
				String sDate = mDate.format("%m/%d/%Y");

				SimpleDateFormat mdformat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				Date oNewDate = mdformat.parse(mdformat.format(calendar.getTime()));
				Date oDate = mdformat.parse(sDate);

				// This counts whole days between the picked date and today: tomorrow gives 1 and
				// is replaced by today, while 0 or less keeps the pick.
				long days = (oNewDate.getTime() - oDate.getTime()) / (24 * 60 * 60 * 1000);

				// the original transaction's date: a day after today falls back to today
				if (days > 0) {
					sNewDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
				}

				dataView.setText(sNewDate);

			} catch (ParseException e) {
				// If parsing fails, the field keeps its previous text.
				e.printStackTrace();
			}

		}
	};

	Calendar calendar = Calendar.getInstance();

	public void prosseguir(View view) {

		if (isRapidClick()) return;

		// Each failed check ends the tap with no message, and nothing is written to the
		// transaction.
		if (codigoview.getText().toString().equals("")) {
			return;
		} else if (dataView.getText().toString().length() < 10) {
			return;
		} else if (valorView.getText().toString().equals("")) {
			return;
		}

		/** Preauth confirmation **/
		String pan = codigoview.getText().toString().trim();
		// Needs the text to be exactly dd/MM/yyyy. It is reordered to yyyyMMdd from characters
		// 6–9, 3–4 and 0–1. Shorter text ends the tap silently in the check above.
		String data = dataView.getText().toString().substring(6, 10) + dataView.getText().toString().substring(3, 5) + dataView.getText().toString().substring(0, 2);
		// Both separators are stripped so the amount becomes digits only: "1.234,56" gives
		// "123456".
		String valor = valorView.getText().toString().replace(",", "");
		String codigo = "986";

		valor = valor.replace(".", "");

		Intent intent = null;

		// The tags go into the transaction that the menu screen already started, not a new one: 17
		// gets the padded code, 16 the yyyyMMdd date, 5 the amount and 9 the fixed "986".
		AppState.transaction.putTagValue(17, BaseTransaction.pad(pan, 8));
		AppState.transaction.putTagValue(16, data);
		AppState.transaction.putTagValue(5, valor);
		AppState.transaction.putTagValue(9, codigo);

		// Bit 8 comes from CartaoPreAutorizacao when tag 58 was "1". For example, status 8 gives 8
		// & 8 = 8 > 0 and opens CartaoSeguranca, while status 0 proceeds at once.
		if ((AppState.status & 8) > 0) {
			intent =  new Intent(CartaoPreConfirma.this, CartaoSeguranca.class);
		}
		else {
			// proceed receives this activity and intent stays null, so the check below starts no
			// other screen.
			AppState.connection.proceed(CartaoPreConfirma.this);
		}

		if (intent != null) {
			startActivityForResult(intent, 9999);
		}
	}

	@Override
	public void onBackPressed() {
		// Back aborts the shared connection and finishes with result 2 rather than
		// RESULT_CANCELED.
		AppState.connection.cancel();

		setResult(2);

		finish();
	}

}
