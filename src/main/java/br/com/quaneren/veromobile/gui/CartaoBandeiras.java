/*
 * Menu of payment types for a card that has already been read. Each option except
 * pre-authorization does the same steps. It puts a new VeroPaymentMethod in AppState.terminal,
 * starts the matching operation on AppState.transaction, and sets AppState.status. It then either
 * opens the card screen, when AppState.cancelled is true, or starts CartaoValor for a result with
 * request code 0x270F (9999). onCreate hides options according to field 36 and the card number
 * prefix, styles every button, and shows the card number, the holder name and an image. Back and
 * the cancel button both go through confirmCancel.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;

import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.VeroPaymentMethod;

public class CartaoBandeiras extends MenuActivity {

	/**
	 * Yes finishes with RESULT_CANCELED. No only dismisses the dialog and leaves the screen open.
	 * Unlike Cartao, this method does not touch AppState.connection.
	 */
	private void confirmCancel() {
		// Se o click for repetido, não considera.
		if(this.isRapidClick()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção");
		builder.setMessage("Você deseja cancelar a transação?");

		// Inside the anonymous listeners, this means the listener, so the activity is captured
		// here for setResult and finish.
		final CartaoBandeiras that = this;
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface arg0, final int arg1) {
				that.setResult(Activity.RESULT_CANCELED);
				that.finish();
			}
		});

		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface arg0, final int arg1) {
				arg0.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * The terminal is created and startCashCredit is called before AppState.cancelled is checked.
	 * So even when the card screen opens instead, the transaction has already been handed to the
	 * new terminal.
	 */
	public void menuCredito(final View v) {
		// Se o clique for repetido, não considera
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoValor.class);
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startCashCredit(AppState.transaction);
		
		// Status starts from a base value per option (0x00 cash or debit, 0x04 installments, 0x10
		// recurring), and bit 0x08 is ORed in when field 58 is "1". For example, 0x04 | 0x08 =
		// 0x0C. getTagValue(58) must not return null here.
		AppState.status = 0x00;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		// When cancelled, the inherited openCardScreen runs and CartaoValor is not started, even
		// though the Intent for it was already built.
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(it, 0x270F);
	}

	/**
	 * Same steps as menuCredito but with startDebit. Debit and cash credit share status 0x00, so
	 * the status alone does not tell them apart.
	 */
	public void menuDebito(final View v) {
		// Se o clique for repetido, não considera
		if(this.isRapidClick()) {
			return;
		}

		Intent it = new Intent(this, CartaoValor.class);
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startDebit(AppState.transaction);
		
		AppState.status = 0x00;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(it, 0x270F);
	}

	public void menuParceladoEmissor(final View v) {
		// Se o clique for repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		// Field 12 gets "1" here and "2" in menuParceladoLoja. It is written before
		// startInstallmentCredit, so that call receives the transaction with field 12 already set.
		AppState.transaction.putTagValue(12, "1");
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startInstallmentCredit(AppState.transaction);
		
		// Both installment options use 0x04, or 0x0C when field 58 is "1". Only field 12 separates
		// them.
		AppState.status = 0x04;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}

	public void menuParceladoLoja(final View v) {
		// Se o clique for repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		// Same as menuParceladoEmissor except that field 12 is "2".
		AppState.transaction.putTagValue(12, "2");
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startInstallmentCredit(AppState.transaction);

		AppState.status = 0x04;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}

	/**
	 * Pre-authorization creates no terminal, sets no status and ignores AppState.cancelled. It
	 * only opens CartaoPreAutorizacao with the same request code.
	 */
	public void menuPreAutorizacao(final View v) {
		// Se o clique for repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		this.startActivityForResult(new Intent(this, CartaoPreAutorizacao.class), 0x270F);
	}

	public void menuRecorrenteRepay(final View v) {
		// Se o clique for repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		Intent it = new Intent(this, CartaoValor.class);
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startRecurringPayment(AppState.transaction);
		
		// Field 85 is written after startRecurringPayment has already received the transaction.
		AppState.transaction.putTagValue(85, "1");
		
		// 0x10 becomes 0x18 when field 58 is "1".
		AppState.status = 0x10;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(it, 0x270F);
	}

	/**
	 * Back asks for confirmation here, unlike on the card screen.
	 */
	@Override
	public void onBackPressed() {
		this.confirmCancel();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cartao_bandeiras);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only this label gets the 20 sp low-density size. The number and holder-name views keep
		// the size from the layout.
		final TextView t = (TextView)this.findViewById(R.id.cartao_bandeira_bandeira);

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			t.setTextSize(20);
		}

		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		final TextView textView = (TextView) this.findViewById(R.id.cartao_bandeira_aid);
		final TextView messageView = (TextView) this.findViewById(R.id.cartao_bandeira_mensagem);
		textView.setTypeface(font);
		messageView.setTypeface(font);

		t.setTypeface(font);
		Button debito = (Button) this.findViewById(R.id.cartao_bandeira_debito);
		Button credito = (Button) this.findViewById(R.id.cartao_bandeira_a_vista);
		Button parceladoEmissor = (Button) this.findViewById(R.id.cartao_bandeira_parcelado_emissor);
		Button parceladoLoja = (Button) this.findViewById(R.id.cartao_bandeira_parcelado_lojista);
		Button preAutorizacao = (Button) this.findViewById(R.id.cartao_bandeira_pre_autorizacao);
		Button recorrenteRepay = (Button) this.findViewById(R.id.cartao_bandeira_recorrente_repay);

		// Field 36 filters the options. "01" hides debit, "02" hides every credit option, and any
		// other value shows them all. getTagValue(36) must not return null.
		String productCode = AppState.transaction.getTagValue(36);
		// This value is read from the transaction and is separate from AppState.productCode, which
		// is passed to getErrorMessageId below.
		if(productCode.equals("01")) {
			debito.setVisibility(View.GONE);
		}
		else if(productCode.equals("02")) {
			credito.setVisibility(View.GONE);
			parceladoEmissor.setVisibility(View.GONE);
			parceladoLoja.setVisibility(View.GONE);
			preAutorizacao.setVisibility(View.GONE);
			recorrenteRepay.setVisibility(View.GONE);
		}
		// Separately from field 36, any of these AID prefixes also hides Recorrente-Repay. maskedCardNumber
		// must not be null here.
		if(AppState.maskedCardNumber.startsWith("0019") || AppState.maskedCardNumber.startsWith("6278.94") || AppState.maskedCardNumber.startsWith("6047")) {
			recorrenteRepay.setVisibility(View.GONE);
		}
		
		// One styler is made per button, each from the application context and each used for one
		// styleButton call.
		ButtonStyler stylerCredito = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerDebito  = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerPLoja   = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerPEmissor= new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerPreAuto = new ButtonStyler(this.getApplicationContext());	
		ButtonStyler stylerRecReap = new ButtonStyler(this.getApplicationContext());	
		
		Integer.valueOf(0);
		stylerDebito.styleButton(debito,"Débito");
		Integer.valueOf(0);
		stylerCredito.styleButton(credito,"Crédito à vista");
		Integer.valueOf(0);
		stylerPLoja.styleButton(parceladoLoja,"Parcelado pelo lojista");
		Integer.valueOf(0);
		stylerPEmissor.styleButton(parceladoEmissor,"Parcelado pelo emissor");
		Integer.valueOf(0);
		stylerPreAuto.styleButton(preAutorizacao,"Pré-Autorização");
		Integer.valueOf(0);
		stylerRecReap.styleButton(recorrenteRepay,"Recorrente-Repay");
		
		final CartaoBandeiras that = this;
		final Button buttonCancelar = (Button) this.findViewById(R.id.cartao_bandeira_cancelar);
		// The cancel button is wired in code, and its listener goes through the same confirmCancel
		// that Back uses.
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.confirmCancel();
			}
		});
		
		// Both texts are copied from AppState once, when the screen is created.
		textView.setText(AppState.maskedCardNumber);
		messageView.setText(AppState.cardHolderName);
		
		ImageView img = (ImageView)this.findViewById(R.id.cartao_bandeira_imagem);
		// The inherited getErrorMessageId returns the drawable id shown here. It is given the
		// product code, masked number, AID and application label from AppState.
		img.setImageResource(this.getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));
		
	}
	
	/**
	 * Adds nothing to the superclass onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
