/*
 * Menu for typed credit sales. Each sale handler replaces AppState.transaction with a fresh
 * BaseTransaction, sets tag 81 plus any method-specific tags, installs a new VeroPaymentMethod as
 * AppState.terminal, starts the matching sale on it and then sets AppState.status bits. When
 * AppState.cancelled is true, openCardScreen takes over; otherwise CartaoDigitado opens with
 * request code 9999. Back and voltarMenuAnterior close with result code 2, and preAutorizacao only
 * opens MenuPreDigitada.
 */
package br.com.quaneren.veromobile.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.MenuActivity;
import unnamed.BaseTransaction;
import unnamed.VeroPaymentMethod;

public class MenuDigitada extends MenuActivity {
	
	/**
	 * Result code 2 is the same plain-return code that MenuPreDigitada and MenuServicos use.
	 */
	private void closeWithResult() {
		setResult(2);
		finish();
	}
	
	public void aVista(View view) {
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startCashCredit(AppState.transaction);
		
		// A single cash credit gets status 32, while both installment variants end at 36.
		AppState.status = 32;
		if(AppState.cancelled)
			openCardScreen();
		else
			startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}

	@Override
	public void onBackPressed() {
		closeWithResult();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.menu_digitada);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        Typeface customfont = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        
        TextView txt =  ((TextView)findViewById(R.id.txt_cabecalho));
        txt.setTypeface(customfont);
        txt.setText("Crédito Digitado");

        ((Button)findViewById(R.id.btn_cancela_recorrente)).setTypeface(customfont);
        ((Button)findViewById(R.id.btn_parcelado_emissor)).setTypeface(customfont);
        ((Button)findViewById(R.id.btn_parcelado_lojista)).setTypeface(customfont);
        ((Button)findViewById(R.id.btn_pagamento_recorrente)).setTypeface(customfont);
        ((Button)findViewById(R.id.btn_digitada_cancelar)).setTypeface(customfont);
	}
	
	public void parceladoEmissor(View view) {
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		// Tag 12 is the only difference from parceladoLojista, which sets it to 2; both end with
		// status 32 | 4, which is 36.
		AppState.transaction.putTagValue(12, "1");
		
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startInstallmentCredit(AppState.transaction);
		
		AppState.status = 32;
		AppState.status |= 4;
		if(AppState.cancelled)
			openCardScreen();
		else
			startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}
	
	public void parceladoLojista(View view) {
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		AppState.transaction.putTagValue(12, "2");
		
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startInstallmentCredit(AppState.transaction);
		
		AppState.status = 32;
		AppState.status |= 4;
		if(AppState.cancelled)
			openCardScreen();
		else
			startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}
	
	public void preAutorizacao(View view){
		if (isRapidClick())
			return;
		// Opens the submenu without touching AppState; that submenu builds its own transaction.
		startActivityForResult(new Intent(this, MenuPreDigitada.class), 9999);
	}
	
	public void recorrenteRepay(View view) {
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		AppState.transaction.putTagValue(85, "1");
		
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startRecurringPayment(AppState.transaction);
		
		// Status starts at 16 and becomes 24 when tag 58 reads 1. Tag 58 is read after
		// startRecurringPayment, so that call decides the bit, and getTagValue(58) must return
		// non-null text for equals.
		AppState.status = 16;
		if(AppState.transaction.getTagValue(58).equals("1"))
			AppState.status |= 8;
		
		if(AppState.cancelled)
			openCardScreen();
		else
			startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}		
	
	public void voltarMenuAnterior(View view) {
		closeWithResult();
	}
}
