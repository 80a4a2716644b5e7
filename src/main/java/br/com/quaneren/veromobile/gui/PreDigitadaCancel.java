/*
 * Screen for cancelling a pre-authorization from typed-in data. Its three fields are checked and
 * their values written as tags into the shared AppState.transaction through a
 * ReversalCancelTransaction, then handed to Processando with geraComprovante "0". The date field
 * starts at today and is changed through a date picker. Back ends the screen with result code 2,
 * the code PagamentoExterno turns into RESULT_CANCELED.
 */
package br.com.quaneren.veromobile.gui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.MenuActivity;
import unnamed.MoneyTextWatcher;
import unnamed.ReversalCancelTransaction;
import unnamed.BaseTransaction;

public class PreDigitadaCancel extends MenuActivity {
	private EditText cardField;
	private EditText dateField;
	private EditText amountField;
	/**
	 * Last date chosen in the picker, starting at now. The picker reopens on it, and it keeps a
	 * future pick even when the field shows today instead.
	 */
	Calendar selectedDate = Calendar.getInstance();

	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}

	/**
	 * Both dates go through format and then parse, so the comparison is by calendar day only: a
	 * pick later today still shows as picked, while a pick for tomorrow shows today. A
	 * ParseException is only printed and leaves the field as it was.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
			selectedDate.set(Calendar.YEAR, year);
			selectedDate.set(Calendar.MONTH, month);
			selectedDate.set(Calendar.DAY_OF_MONTH, day);
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				String selected = dateFormat.format(selectedDate.getTime());
				String today = dateFormat.format(new Date());
				// The original transaction's date: a day after today becomes today.
				if (dateFormat.parse(selected).after(dateFormat.parse(today)))
					dateField.setText(today);
				else
					dateField.setText(selected);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preautorizadacancel);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Taps on empty areas of the root layout or the header hide the soft keyboard.
		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				hideKeyboard();
			}
		});
		findViewById(R.id.layoutCabecalho).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				hideKeyboard();
			}
		});

		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "conre19.TTF");
		TextView lblTitulo = this.findViewById(R.id.lblTitulo);
		lblTitulo.setTypeface(typeface);
		lblTitulo.setText("Cancelar Pré-autorização");
		TextView lblCentralDireita = this.findViewById(R.id.lblCentralDireita);
		lblCentralDireita.setTypeface(typeface);
		TextView lblDireita = this.findViewById(R.id.lblDireita);
		lblDireita.setTypeface(typeface);
		TextView lblCentralEsquerda = this.findViewById(R.id.lblTrilha);
		lblCentralEsquerda.setTypeface(typeface);
		Button button = this.findViewById(R.id.btnProsseguir);
		button.setTypeface(typeface);
		this.cardField = this.findViewById(R.id.txtCartao);
		// The card field is reformatted by MoneyTextWatcher as the user types.
		this.cardField.addTextChangedListener(new MoneyTextWatcher(this.cardField));
		this.cardField.setTypeface(typeface);
		this.dateField = this.findViewById(R.id.txtData);
		this.dateField.setTypeface(typeface);
		// The date starts as today in the dd/MM/yyyy layout that prosseguir slices by position.
		this.dateField.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
		this.dateField.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				if (isRapidClick())
					return;
				new DatePickerDialog(PreDigitadaCancel.this, dateSetListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		this.amountField = this.findViewById(R.id.txtReferencia);
		this.amountField.setTypeface(typeface);

		this.cardField.requestFocus();
	}

	public void prosseguir(View view) {
		if (isRapidClick())
			return;

		// Does nothing while any of the three fields is empty.
		if (amountField.length() == 0 || dateField.length() == 0 || cardField.length() == 0)
			return;

		String amountText = this.amountField.getText().toString().trim();
		// Reorders dd/MM/yyyy into yyyyMMdd by position (characters 6-9, then 3-4, then 0-1), so
		// the text must keep that ten-character layout.
		String dateYmd = dateField.getText().toString().substring(6, 10) + dateField.getText().toString().substring(3, 5) + dateField.getText().toString().substring(0, 2);

		// AppState.transaction must already exist, since prepareReprint and the tag writes below
		// use it in place.
		AppState.terminal = new ReversalCancelTransaction();
		((ReversalCancelTransaction) AppState.terminal).prepareReprint(AppState.transaction);
		// The trimmed amountField text is padded to 8 by BaseTransaction.pad before going into tag
		// 17.
		AppState.transaction.putTagValue(17, BaseTransaction.pad(amountText, 8));
		AppState.transaction.putTagValue(16, dateYmd);
		AppState.transaction.putTagValue(9, "986");
		AppState.transaction.putTagValue(72, this.getDeviceIdentifier());
		// Processando is opened for a result with geraComprovante "0", as PagamentoExterno does
		// for reversals.
		Intent intent = new Intent(this, Processando.class);
		intent.putExtra("geraComprovante", "0");
		this.startActivityForResult(intent, 9999);
	}
}
