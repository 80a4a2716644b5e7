/*
 * Runs the amount-entry screen of a card transaction. It shows card data from AppState and keeps
 * the typed value in Brazilian currency format, while a small four-operation calculator, with
 * equals and percentage keys, works on the same field. Whichever TextWatcher is attached reformats
 * the field after every change. The nullable `operation` field holds the pending calculation and
 * decides which watcher that is: currency for add and subtract, whole numbers for multiply and
 * divide. Confirming calls `pagar`, which stores the amount in cents on `AppState.transaction` and
 * chooses the next step from bits of `AppState.status`.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.MenuActivity;

public class CartaoValor extends MenuActivity {

	/**
	 * Caps the field at 13 characters, separators included, for example "99.999.999,99".
	 */
	private final static InputFilter[] lengthFilter = 
		new InputFilter[] { new InputFilter.LengthFilter(13) };

	/**
	 * With pt-BR symbols, "." groups thousands and "," marks decimals, so 123456 cents divided by
	 * 100 prints as "1.234,56".
	 */
	private final static DecimalFormat currencyFormat =
		new DecimalFormat(
			"###,###,##0.00",
			new DecimalFormatSymbols(new Locale("pt", "BR")));

	private Button confirmButton;
	private EditText amountField;
	private Button clearButton;
	private CurrencyFormatWatcher currencyWatcher;
	private IntegerFormatWatcher integerWatcher;
	private TextView firstValueView;
	private TextView operationLabel;

	/**
	 * Pending operator chosen from an operator button's tag, or null when no calculation is
	 * pending; while it is null, the currency watcher is the one attached.
	 */
	private Operation operation;
	/**
	 * Set by every numpad press and cleared when an operator is chosen, so pressing a second
	 * operator straight after the first only swaps the operator.
	 */
	private boolean operandTyped;

	/**
	 * Values arrive as longs: the first in cents, the second in cents or as a whole number,
	 * depending on the watcher returned by getWatcher.
	 */
	private interface Operation {

		public double calculate (long value1, long value2);

		public TextWatcher getWatcher ();

		public String getSymbol ();
	}

	private class AddOperation implements Operation {

		public double calculate (long value1, long value2) {
			return value1 + value2;
		}

		public TextWatcher getWatcher () {
			return currencyWatcher;
		}

		public String getSymbol () {
			return "+";
		}
	}

	private class SubtractOperation implements Operation {

		public double calculate (long value1, long value2) {
			return value1 - value2;
		}

		public TextWatcher getWatcher () {
			return currencyWatcher;
		}

		public String getSymbol () {
			return "-";
		}
	}

	/**
	 * Multiplies cents by a whole number, so "10,00" x 3 gives 1000 x 3 = 3000, shown as "30,00".
	 */
	private class MultiplyOperation implements Operation {

		public double calculate (long value1, long value2) {
			return value1 * value2;
		}

		public TextWatcher getWatcher () {
			return integerWatcher;
		}

		public String getSymbol () {
			return "x";
		}
	}

	/**
	 * Divides cents by a whole number using long division, so "10,00" ÷ 3 gives 1000 / 3 = 333,
	 * shown as "3,33".
	 */
	private class DivideOperation implements Operation {

		public double calculate (long value1, long value2) {
			// A zero divisor returns value2 itself, which is 0, so the result shows as "0,00".
			if (value2 == 0)
				return value2;

			return value1 / value2;
		}

		public TextWatcher getWatcher () {
			return integerWatcher;
		}

		public String getSymbol () {
			return "\u00F7";
		}
	}

	/**
	 * Returns at once when isRapidClick reports true. "Sim" cancels the AppState connection when
	 * one exists, then finishes with RESULT_CANCELED; "Não" only closes the dialog.
	 */
	private void confirmCancel () {
		if (isRapidClick()) {
			return;
		}

		new AlertDialog.Builder(this)
			.setTitle("Atenção")
			.setMessage("Você deseja cancelar a transação?")
			.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (AppState.connection != null)
							AppState.connection.cancel ();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				})
			.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
			.create()
			.show ();
	}

	/**
	 * Confirm is enabled only with no pending operation and a nonzero, non-negative amount: "0,00"
	 * or "-12,34" leave it disabled.
	 */
	public final void updateConfirmButton () {
		String text = amountField.getText ().toString ();
		boolean enable = operation == null
			&& !text.equals ("0,00") && !text.contains ("-");
		confirmButton.setEnabled (enable);
	}

	/**
	 * Treats every digit typed as cents: "0,00" plus a typed "1" reads "0,001", which is stripped
	 * to "0001" and shown as "0,01"; a further "2" gives "0,012", then 12, then "0,12".
	 */
	final class CurrencyFormatWatcher implements TextWatcher {
		private EditText editText;

		CurrencyFormatWatcher (EditText editText) {
			this.editText = editText;
		}

		public final void beforeTextChanged (CharSequence charSequence,
			int start, int before, int count) { }

		public final void afterTextChanged (Editable editable) {
			// Detached while the text is replaced; otherwise the replace below would call this
			// method again from inside itself.
			editText.removeTextChangedListener (this);

			String text = editable.toString ();
			// A minus sign survives the stripping, so a result such as "-12,34" parses as -1234
			// and is shown unchanged.
			String number = text.replaceAll (
				"[.,]",
				"");

			// An empty field, for example after setText(""), becomes "0,00".
			if (number.equals ("")) {
				number = "0";
			}

			double amount = Double.parseDouble (number);
			String formatted = currencyFormat.format (amount / 100);

			editable.setFilters (lengthFilter);
			editable.replace (0, editable.length (), formatted);

			// Keeps the cursor at the end so appended digits always land on the right.
			editText.setSelection (editable.length ());
			editText.addTextChangedListener (this);

			updateConfirmButton ();
		}

		public void onTextChanged(CharSequence charSequence,
			int start, int before, int count) { }
	}

	/**
	 * Used for the second operand of multiply and divide: every non-digit is dropped, a minus sign
	 * included, and 1234 shows as "1.234".
	 */
	final class IntegerFormatWatcher implements TextWatcher {
		private EditText editText;

		private final DecimalFormat integerFormat =
			new DecimalFormat(
				"###,###,##0",
				new DecimalFormatSymbols(new Locale("pt", "BR")));

		IntegerFormatWatcher (EditText editText) {
			this.editText = editText;
		}

		public final void beforeTextChanged (CharSequence charSequence,
			int start, int before, int count) { }

		public final void afterTextChanged (Editable editable) {
			editText.removeTextChangedListener (this);

			String text = editable.toString ();
			String number = text.replaceAll("[\\D]", "");

			if (number.equals ("")) {
				number = "0";
			}

			long amount = Long.parseLong (number);
			String formatted = integerFormat.format (amount);

			editable.setFilters (lengthFilter);
			editable.replace (0, editable.length (), formatted);

			editText.setSelection (editable.length ());
			editText.addTextChangedListener (this);

			updateConfirmButton ();
		}

		public void onTextChanged(CharSequence charSequence,
			int start, int before, int count) { }
	}

	@Override
	public void onBackPressed () {
		confirmCancel ();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.cartao_valor);
		// The font file is loaded from the app assets at each creation.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// referencias de views
		TextView tvLabel = (TextView) findViewById (R.id.tvLabel);
		TextView tvAidLong = (TextView) findViewById (R.id.tvAidLong);
		TextView tvMessageLong = (TextView) findViewById (R.id.tvMessageLong);
		TextView tvTitleInfo = (TextView) findViewById (R.id.tvTitle_info);

		// cria novas fontes
		Typeface chosenFont = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		// define fontes
		tvAidLong.setTypeface(chosenFont);
		tvMessageLong.setTypeface(chosenFont);
		tvTitleInfo.setTypeface(chosenFont);

		// define valores
		tvAidLong.setText(AppState.maskedCardNumber);
		tvMessageLong.setText(AppState.cardHolderName);

		// define imagem
		ImageView imageView = (ImageView) findViewById (R.id.statusImage);
		// The status image comes from getErrorMessageId, given the product code, masked card
		// number, AID and application label.
		imageView.setImageResource(getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));

		// botao cancelar no cabecalho
		Button buttonCancel = (Button) findViewById (R.id.header_btCancel);
		buttonCancel.setOnClickListener (new View.OnClickListener () {
			public void onClick (View view) {
				confirmCancel ();
			}
		});

		tvTitleInfo.setText (AppState.terminal.getTypeName ());
		tvAidLong.setTypeface (chosenFont);
		tvLabel.setTypeface (chosenFont);

		// When bit 0x20 of the status is set, the cardholder name is hidden.
		if ((AppState.status & 0x20) > 0)
			tvMessageLong.setVisibility (View.INVISIBLE);

		confirmButton = (Button) findViewById (R.id.btConfirm);
		confirmButton.setTypeface (chosenFont);

		amountField = (EditText) findViewById (R.id.etValor);
		currencyWatcher = new CurrencyFormatWatcher (amountField);
		integerWatcher = new IntegerFormatWatcher (amountField);
		// The currency watcher is attached before setText(""), so the field opens showing "0,00".
		amountField.addTextChangedListener (currencyWatcher);
		amountField.setText ("");
		amountField.setTypeface (chosenFont);
		// Consuming every touch keeps the field from being edited by touch, so digits come only
		// from the numpad buttons.
		amountField.setOnTouchListener (new View.OnTouchListener () {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				return true;
			}
		});

		firstValueView = (TextView) findViewById (R.id.valorAnterior);
		operationLabel = (TextView) findViewById (R.id.atkLabel);

		clearButton = (Button) findViewById (R.id.btCalculadora);

		// Resets the calculator: both watchers are removed before the currency watcher is added
		// back, so exactly one is attached, and the field then shows "0,00".
		clearButton.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View view) {
				amountField.removeTextChangedListener (currencyWatcher);
				amountField.removeTextChangedListener (integerWatcher);
				amountField.addTextChangedListener (currencyWatcher);
				amountField.setText ("");
				operation = null;
				firstValueView.setText ("");
				operationLabel.setText ("");
			}
		});

		// Sends a delete key to the field, and the watcher reformats what is left: "1,23" becomes
		// "1,2", which is read as 12 and shown as "0,12".
		findViewById (R.id.btCalculadora23).setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View view) {
				amountField.dispatchKeyEvent (
					new KeyEvent (
						KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL));
			}
		});

		findViewById (R.id.btCalculadora23).setOnLongClickListener (new View.OnLongClickListener ()
		{
			// Clears the field, which the attached watcher turns into "0,00", or into "0" while
			// multiplying or dividing.
			public boolean onLongClick (View view) {
				amountField.setText ("");
				return true;
			}
		});

		// equals operation
		findViewById (R.id.btCalculadora2).setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View view)
			{
				// Does nothing unless an operator is pending, because firstValueView is empty then
				// and could not be parsed.
				if (operation == null)
					return;

				String firstText = firstValueView.getText ().toString ();
				String amountText = amountField.getText ().toString ();

				// Stripping both separators turns either format into a plain number: "1.234,56"
				// gives 123456 cents, and "1.234" gives 1234.
				String num = firstText.replaceAll ("[.,]", "");
				long value1 = Long.parseLong (num);

				num = amountText.replaceAll ("[.,]", "");
				long value2 = Long.parseLong (num);
				double resultado = operation.calculate (value1, value2);

				String resultText = currencyFormat.format (resultado / 100);

				// Resets the operator and restores the currency watcher first, so the result is
				// reformatted as currency and can serve as the next first operand.
				clearButton.performClick ();
				amountField.setText (resultText);

			}
		});

		// percentage operation
		findViewById (R.id.btCalculadora1).setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View view)
			{
				// Works only with a pending operator, the same as equals.
				if (operation == null)
					return;

				String firstText = firstValueView.getText ().toString ();
				String amountText = amountField.getText ().toString ();

				String num = firstText.replaceAll ("[.,]", "");
				long value1 = Long.parseLong (num);

				num = amountText.replaceAll ("[.,]", "");
				// Add and subtract read the field as a percentage in hundredths, so "10,00" means
				// 10%. 200,00 + 10,00% gives 20000 + 2000 = 22000, shown as "220,00". Multiply and
				// divide read a whole percentage: 200,00 x 10% gives 20000 x 10 / 100 = 2000, shown
				// as "20,00", and 20,00 ÷ 10% gives 2000 x 100 / 10 = 20000. Fractions of a cent
				// are truncated.
				double resultado;
				if (operation instanceof MultiplyOperation)
					resultado = (long) (operation.calculate (value1, Long.parseLong (num)) / 100);
				else if (operation instanceof DivideOperation)
					resultado = operation.calculate (value1 * 100, Long.parseLong (num));
				else {
					long value2 = (long) (value1 * (Long.parseLong (num) / 10000.0));
					resultado = operation.calculate (value1, value2);
				}

				String resultText = currencyFormat.format (resultado / 100);

				clearButton.performClick ();
				amountField.setText (resultText);

			}
		});

		// operation buttons listener
		View.OnClickListener operationListener = new View.OnClickListener ()
		{
			// Each operator button carries its Operation instance as its tag, set after this
			// listener.
			public void onClick (View view)
			{
				String argument;

				// With an operation already pending, its result becomes the new first value, so
				// operations can be chained. With no second operand typed yet, the first value
				// stays and only the operation is replaced.
				if (operation == null) {
					// With no operator pending, the currency watcher is attached, so the field
					// text is a currency value in cents.
					argument = amountField.getText ().toString ();
				}
				else if (!operandTyped) {
					argument = firstValueView.getText ().toString ();
				}
				else {
					String firstText = firstValueView.getText ().toString ();
					String amountText = amountField.getText ().toString ();

					String num = firstText.replaceAll ("[.,]", "");
					long value1 = Long.parseLong (num);

					num = amountText.replaceAll ("[.,]", "");
					long value2 = Long.parseLong (num);
					// Chained example: "10,00" x 3 and then "+" computes 3000, and "30,00" becomes
					// the new first value.
					double resultado = operation.calculate (value1, value2);

					argument = currencyFormat.format (resultado / 100);
				}

				operation = (Operation) view.getTag ();
				firstValueView.setText (argument);
				operationLabel.setText (operation.getSymbol ());

				// Both watchers are removed because either one may be attached, and two at once
				// would reformat each change twice.
				amountField.removeTextChangedListener (currencyWatcher);
				amountField.removeTextChangedListener (integerWatcher);
				amountField.addTextChangedListener (operation.getWatcher ());
				// Starts the second operand at zero, shown as "0,00" or "0" depending on the
				// watcher just attached.
				amountField.setText ("0");
				operandTyped = false;
			}
		};

		findViewById (R.id.btAtk).setTag (new AddOperation ());
		findViewById (R.id.btAtk).setOnClickListener (operationListener);

		findViewById (R.id.btAtk1).setTag (new SubtractOperation ());
		findViewById (R.id.btAtk1).setOnClickListener (operationListener);

		findViewById (R.id.btAtk2).setTag (new MultiplyOperation ());
		findViewById (R.id.btAtk2).setOnClickListener (operationListener);

		findViewById (R.id.btAtk3).setTag (new DivideOperation ());
		findViewById (R.id.btAtk3).setOnClickListener (operationListener);

		View.OnClickListener numpadListener = new View.OnClickListener ()
		{
			public void onClick (View view)
			{
				// Appends the text held in the digit button's tag, and the attached watcher then
				// reformats the field.
				amountField.append ((CharSequence) view.getTag ());
				operandTyped = true;
			}
		};

		findViewById (R.id.btNum0).setOnClickListener (numpadListener);
		findViewById (R.id.btNum1).setOnClickListener (numpadListener);
		findViewById (R.id.btNum2).setOnClickListener (numpadListener);
		findViewById (R.id.btNum3).setOnClickListener (numpadListener);
		findViewById (R.id.btNum4).setOnClickListener (numpadListener);
		findViewById (R.id.btNum5).setOnClickListener (numpadListener);
		findViewById (R.id.btNum6).setOnClickListener (numpadListener);
		findViewById (R.id.btNum7).setOnClickListener (numpadListener);
		findViewById (R.id.btNum8).setOnClickListener (numpadListener);
		findViewById (R.id.btNum9).setOnClickListener (numpadListener);

	}

	/**
	 * Runs only when isRapidClick reports false.
	 */
	public void pagar (View view) {

		if (isRapidClick())
			return;

		// Removes the separators so the amount is stored in cents: "1.234,56" becomes "123456".
		String cleanValue =	amountField
			.getText()
			.toString()
			.replace(",", "")
			.replace(".", "");

		AppState.transaction.putTagValue(0x05, cleanValue);
		AppState.transaction.putTagValue(0x09, "986");

		Intent intent = null;

		// the status flags choose the next screen
		if ((AppState.status & 0x10) > 0) {
			intent = new Intent(this, RecorrenteRepay.class);
		} else if ((AppState.status & 0x01) > 0) {
			intent = new Intent(this, CartaoData.class);
		} else if ((AppState.status & 0x02) > 0) {
			intent = new Intent(this, CartaoPrazo.class);
		} else if ((AppState.status & 0x04) > 0) {
			intent = new Intent(this, CartaoParcelas.class);
		} else if ((AppState.status & 0x08) > 0) {
			intent = new Intent(this, CartaoSeguranca.class);
		} else if ((AppState.status & 0x20) > 0) {
			intent = new Intent(this, Processando.class);
		}	else {
			// With none of those bits set, no screen is started here and the connection's proceed
			// is called instead.
			AppState.connection.proceed (this);
		}

		if (intent != null) {
			startActivityForResult (intent, 9999);
		}
	}
}
