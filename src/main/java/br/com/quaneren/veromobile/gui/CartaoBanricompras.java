/*
 * Menu of Banricompras payment types for a card that has already been read. Each of the five
 * options puts a new BanricomprasPayment in AppState.terminal and calls one of its init methods on
 * AppState.transaction. Some options also write field 15. Each sets AppState.status to a base
 * value, ORs in 0x08 when field 58 is "1", and then opens either the card screen (when
 * AppState.cancelled is true) or CartaoValor with request code 0x270F. Base values are 0x00 for à
 * vista, 0x01 and 0x02 for the two pre-dated options, and 0x04 for installments and 1-minute
 * credit. Unlike CartaoBandeiras, no option is hidden in code and no card image is set.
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
import android.widget.TextView;

import br.com.quaneren.veromobile.R;

import unnamed.AppState;
import unnamed.BanricomprasPayment;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;

public class CartaoBanricompras extends MenuActivity {

	/**
	 * Same confirmation flow as in CartaoBandeiras: Yes finishes with RESULT_CANCELED, and No only
	 * dismisses the dialog.
	 */
	private void confirmCancel() {
		// Não aceita cliques repetidos.
		if(this.isRapidClick()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção");
		builder.setMessage("Você deseja cancelar a transação?");

		final CartaoBanricompras that = this;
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
	 * Writes no field 15. Its status 0x04 equals that of menuParcelado, so only the init method
	 * called separates the two.
	 */
	public void menuCreditoMinuto(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initMinuteCredit(AppState.transaction);

		// 0x04 becomes 0x0C when field 58 is "1".
		AppState.status = 0x04;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}

	public void menuParcelado(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initInstallment(AppState.transaction);

		// Field 15 is written after initInstallment has already received the transaction.
		AppState.transaction.putTagValue(15, "P");
		
		// getTagValue(58) must not return null here, since equals is called on its result.
		AppState.status = 0x04;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}

	/**
	 * Calls the same initPreDated as menuPrePrazo. The two differ only in field 15 ("D" here, "P"
	 * there) and in status (0x01 here, 0x02 there).
	 */
	public void menuPreData(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initPreDated(AppState.transaction);
				
		// As in menuParcelado, field 15 is written only after the init call has received the
		// transaction.
		AppState.transaction.putTagValue(15, "D");
		
		// For example, 0x01 | 0x08 gives 0x09.
		AppState.status = 0x01;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}

	public void menuPrePrazo(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initPreDated(AppState.transaction);
		
		// "P" is also the value menuParcelado writes, so field 15 alone does not tell
		// pre-dated-by-term from installments.
		AppState.transaction.putTagValue(15, "P");
			
		// 0x02 becomes 0x0A when field 58 is "1".
		AppState.status = 0x02;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(new Intent(this, CartaoValor.class), 0x270F);
	}
	
	/**
	 * The Intent is built before the state changes but is used only when the transaction is not
	 * cancelled.
	 */
	public void menuVista(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoValor.class);
		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initSale(AppState.transaction);
		
		AppState.status = 0x00;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 0x08;
		
		if(AppState.cancelled == true)
			this.openCardScreen();
		else
			this.startActivityForResult(it, 0x270F);
	}

	/**
	 * Back asks for confirmation before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		this.confirmCancel();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cartao_banricompras);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only this label is shrunk to 20 sp on low-density screens.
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
		
		Button aVista = (Button) this.findViewById(R.id.cartao_banricompras_avista);
		Button preData = (Button) this.findViewById(R.id.cartao_banricompras_pre_data);
		Button prePrazo = (Button) this.findViewById(R.id.cartao_banricompras_pre_prazo);
		Button parcelado = (Button) this.findViewById(R.id.cartao_banricompras_12x);
		Button credito1Minuto = (Button) this.findViewById(R.id.cartao_banricompras_1_minuto);

		
		ButtonStyler stylerVista = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerPreData  = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerPrePrazo   = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerParcelado= new ButtonStyler(this.getApplicationContext());
		ButtonStyler styler1Minuto = new ButtonStyler(this.getApplicationContext());	
		
		Integer.valueOf(0);
		stylerVista.styleButton(aVista,"À vista");
		Integer.valueOf(0);
		stylerPreData.styleButton(preData,"Pré-datado por data");
		Integer.valueOf(0);
		stylerPrePrazo.styleButton(prePrazo,"Pré-datado por prazo");
		Integer.valueOf(0);
		stylerParcelado.styleButton(parcelado,"Parcelado");
		Integer.valueOf(0);
		styler1Minuto.styleButton(credito1Minuto,"Crédito 1 Minuto");
		
		final CartaoBanricompras that = this;
		final Button buttonCancelar = (Button) this.findViewById(R.id.cartao_bandeira_cancelar);
		// Wired in code to the same confirmCancel that Back uses.
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.confirmCancel();
			}
		});

		// The card number and holder name are read from AppState once, in onCreate.
		textView.setText(AppState.maskedCardNumber);
		messageView.setText(AppState.cardHolderName);
	}

}
