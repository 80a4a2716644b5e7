/*
 * Services menu linking to receipts, reversal, summary, support, typed sales and a VeroPay sale.
 * Comprovantes serves two handlers, told apart by the geraComprovante extra. The summary and
 * VeroPay handlers first replace AppState.transaction and AppState.terminal and set
 * AppState.status before opening their screen. Every child opens with request code 9999, and back
 * closes with result code 2.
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
import unnamed.BanricomprasPayment;
import unnamed.MenuActivity;
import unnamed.ReversalTransaction;
import unnamed.BaseTransaction;

public class MenuServicos extends MenuActivity {
	
	private void closeWithResult() {
		setResult(2);
		finish();
	}
	
	public void menuComprovantes(View view) {
		if (isRapidClick())
			return;
		
		Intent intent = new Intent(this, Comprovantes.class);
		// The same Comprovantes screen serves receipts with 1 here and menuEstorno with 0.
		intent.putExtra("geraComprovante", "1");
		startActivityForResult(intent, 9999);
	}
	
	public void menuDigitada(View view) {
		if (isRapidClick())
			return;
		startActivityForResult(new Intent(this, MenuDigitada.class), 9999);
	}
	
	public void menuEstorno(View view) {
		if (isRapidClick())
			return;
		
		Intent intent = new Intent(this, Comprovantes.class);
		intent.putExtra("geraComprovante", "0");
		startActivityForResult(intent, 9999);
	}
	
	public void menuResumo(View view) {
		if (isRapidClick())
			return;
		
		Intent intent = new Intent(this, Processando.class);
		intent.putExtra("MODO", "RES");
		// The summary uses a ReversalTransaction terminal that prepares a report on a fresh
		// transaction, and it sets status to 0 instead of setting bits.
		AppState.terminal = new ReversalTransaction();
		AppState.transaction = BaseTransaction.create();
		((ReversalTransaction)AppState.terminal).prepareReport(AppState.transaction);
		AppState.status = 0;
		startActivityForResult(intent, 9999);
	}
	
	public void menuServicos(View view) {
		if (isRapidClick())
			return;
		startActivityForResult(new Intent(this, ServicosSuporte.class), 9999);
	}
	
	public void menuVeroPay(View view) {
		if (isRapidClick())
			return;
		
		// Built like the typed sales in MenuDigitada, but with tag 82 also set and a
		// BanricomprasPayment terminal; the AppState.cancelled check then chooses openCardScreen
		// over CartaoDigitado.
		AppState.transaction = BaseTransaction.create();
		AppState.transaction.putTagValue(81, "1");
		AppState.transaction.putTagValue(82, "1");
		
		AppState.terminal = new BanricomprasPayment();
		((BanricomprasPayment)AppState.terminal).initSale(AppState.transaction);
		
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
		setContentView(R.layout.menu_servicos);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        Typeface customfont = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        
        TextView txt =  ((TextView)findViewById(R.id.txt_cabecalho));
        txt.setTypeface(customfont);
        txt.setText("Serviços");
        
        // btn2 and btn4 are kept in variables for the visibility check below.
        Button btn1 = ((Button)findViewById(R.id.btn_resumo));
        btn1.setTypeface(customfont);
        Button btn2 = (((Button)findViewById(R.id.btn_estorno)));
        btn2.setTypeface(customfont);
        
        Button btn3 = ((Button)findViewById(R.id.btn_servicos));
        btn3.setTypeface(customfont);
        Button btn4 = ((Button)findViewById(R.id.btn_comprovantes));
        btn4.setTypeface(customfont);
        
        Button btn5 = ((Button)findViewById(R.id.btn_digitada));
        btn5.setTypeface(customfont);
        Button btn6 = ((Button)findViewById(R.id.btn_vero_pay));
        btn6.setTypeface(customfont);
        
        // Reversal and receipts are hidden when the current terminal has no BRS item.
        if(BaseTransaction.records.findByOrigin("BRS") == null){
        	btn2.setVisibility(View.GONE);
        	btn4.setVisibility(View.GONE);
        }
        // closeCursor runs after the check and ends the enumeration findByOrigin started.
        BaseTransaction.records.closeCursor();
	}
	
	public void voltarMenuAnterior(View view) {
		closeWithResult();
	}
}
