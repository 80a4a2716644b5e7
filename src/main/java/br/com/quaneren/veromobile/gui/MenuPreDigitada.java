/*
 * Pre-authorization submenu over typed card entry. solicitacao builds a transaction with tag 81,
 * starts a pre-authorization on a new VeroPaymentMethod and sets status 32. cancelamento builds
 * the same transaction but sets status 96 (32 | 64) and creates no terminal. Both always open
 * CartaoDigitado with request code 9999, with no AppState.cancelled check, and back closes with
 * result code 2.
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

public class MenuPreDigitada extends MenuActivity {
	
	private void closeWithResult() {
		setResult(2);
		finish();
	}
	
	public void cancelamento(View view) {
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		
		// No terminal is assigned here, so AppState.terminal keeps whatever was set before this
		// screen.
		AppState.status = 32;
		AppState.status |= 64;
		startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}

	@Override
	public void onBackPressed() {
	closeWithResult();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.menu_predigitada);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        Typeface customfont = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        
        TextView txt =  ((TextView)findViewById(R.id.txt_cabecalho));
        txt.setTypeface(customfont);
        txt.setText("Pré-autorização");

        ((Button)findViewById(R.id.btn_finalizar_pre_autorizacao)).setTypeface(customfont);
        ((Button)findViewById(R.id.btn_cancelar_pre_autorizacao)).setTypeface(customfont);
	}
	
	public void solicitacao(View view){
		if (isRapidClick())
			return;
		
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		
		AppState.terminal = new VeroPaymentMethod();
		((VeroPaymentMethod)AppState.terminal).startPreAuthorization(AppState.transaction);
		
		AppState.status = 32;
		startActivityForResult(new Intent(this, CartaoDigitado.class), 9999);
	}	

	public void voltarMenuAnterior(View view) {
		closeWithResult();
	}
}
