/*
 * Fuel menu for a card that has already been read. Four buttons each write a fuel code into field
 * 18 of AppState.transaction and then open CartaoCombustivelValor: gasolina "01", álcool "02",
 * diesel "03", gasolina aditivada "17". "Outro" opens CartaoCombustivelProduto instead and leaves
 * field 18 as it is. All of these use request code 0x270F. Unlike the payment menus, this screen
 * creates no terminal and sets no status. Back finishes with result code 2 at once, while the
 * cancel button asks first and then finishes with RESULT_CANCELED.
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

public class CartaoCombustivel extends MenuActivity {

	/**
	 * Álcool is code "02".
	 */
	public void menuAlcool(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoCombustivelValor.class);
		// Field 18 is written on the shared transaction before the next screen starts.
		AppState.transaction.putTagValue(18, "02");
		
		this.startActivityForResult(it, 0x270F);
	}

	public void menuDiesel(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoCombustivelValor.class);
		// Diesel is code "03".
		AppState.transaction.putTagValue(18, "03");
		
		this.startActivityForResult(it, 0x270F);
	}

	public void menuGasolina(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoCombustivelValor.class);
		// Gasolina is code "01".
		AppState.transaction.putTagValue(18, "01");
		
		this.startActivityForResult(it, 0x270F);
	}

	public void menuGasolinaAditivada(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}
		
		Intent it = new Intent(this, CartaoCombustivelValor.class);
		// Gasolina aditivada is code "17", not the next number after diesel.
		AppState.transaction.putTagValue(18, "17");
		
		this.startActivityForResult(it, 0x270F);
	}

	/**
	 * This method leaves field 18 untouched, so a code written by an earlier choice on this screen
	 * stays in the transaction.
	 */
	public void menuOutro(final View v) {
		// Se for o clique repetido não considera.
		if(this.isRapidClick()) {
			return;
		}

		this.startActivityForResult(new Intent(this, CartaoCombustivelProduto.class), 0x270F);
	}

	@Override
	public void onBackPressed() {
		// Result 2 differs from RESULT_CANCELED (0), which the cancel button returns, so the
		// calling activity gets different codes for Back and for a confirmed cancel.
		this.setResult(2);
		this.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cartao_combustivel);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final TextView t = (TextView)this.findViewById(R.id.cartao_bandeira_bandeira);

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only this label is shrunk to 20 sp on low-density screens.
		if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			t.setTextSize(20);
		}

		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		
		ImageView img = (ImageView)this.findViewById(R.id.cartao_bandeira_imagem);
		// The image comes from the inherited getErrorMessageId, fed the same four AppState values
		// as in CartaoBandeiras.
		img.setImageResource(this.getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, 
		AppState.cardAid, AppState.applicationLabel));
		
		final TextView textView = (TextView) this.findViewById(R.id.cartao_bandeira_aid);
		final TextView messageView = (TextView) this.findViewById(R.id.cartao_bandeira_mensagem);
		
		textView.setTypeface(font);
		messageView.setTypeface(font);
		t.setTypeface(font);

		textView.setText(AppState.maskedCardNumber);
		messageView.setText(AppState.cardHolderName);
		
		Button gasolina = (Button) this.findViewById(R.id.cartao_combustivel_gasolina);
		Button gasolinaAditivada = (Button) this.findViewById(R.id.cartao_combustivel_gasolinaAditivada);
		Button diesel = (Button) this.findViewById(R.id.cartao_combustivel_diesel);
		Button alcool = (Button) this.findViewById(R.id.cartao_combustivel_alcool);
		Button outro = (Button) this.findViewById(R.id.cartao_combustivel_outros);
		
		// Each styler styles exactly the button passed to it below, whatever its variable name
		// says.
		ButtonStyler stylerDebito = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerCredito  = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerAlcool   = new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerDiesel= new ButtonStyler(this.getApplicationContext());
		ButtonStyler stylerOutro = new ButtonStyler(this.getApplicationContext());	
		
		Integer.valueOf(0);
		stylerDebito.styleButton(gasolina,"Gasolina");
		Integer.valueOf(0);
		stylerCredito.styleButton(gasolinaAditivada,"Gasolina aditivada");
		Integer.valueOf(0);
		stylerDiesel.styleButton(diesel,"Diesel");
		Integer.valueOf(0);
		stylerAlcool.styleButton(alcool,"Álcool");
		Integer.valueOf(1);
		stylerOutro.styleButton(outro,"Outro");
	
		final CartaoCombustivel that = this;
		final Button buttonCancelar = (Button) this.findViewById(R.id.cartao_bandeira_cancelar);
		// The confirmation dialog is built inline here rather than in a confirmCancel method. It
		// keeps the rapid-click guard and returns RESULT_CANCELED on Yes.
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Se for o clique repetido não considera.
				if(that.isRapidClick()) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(that);
				builder.setTitle("Atenção");
				builder.setMessage("Você deseja cancelar a transação?");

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
		});
		
		textView.setText(AppState.maskedCardNumber);
		messageView.setText(AppState.cardHolderName);
		
		
	}
}
