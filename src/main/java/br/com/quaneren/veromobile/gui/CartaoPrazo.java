/*
 * Lets the user choose a term in days for the amount in tag 5 and stores it in transaction tags.
 * onCreate shows the masked card number, the holder name and the formatted total. It wires plus
 * and minus buttons that move the day count between 1 and 365, and a cancel button that asks for
 * confirmation. prosseguir writes tags 15 and 14, then opens CartaoSeguranca or calls
 * AppState.connection.proceed, depending on status bit 8.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;

public class CartaoPrazo extends MenuActivity {

	private EditText amount;
	EditText dias;
	/**
	 * Last known day count. It starts at 1, and the buttons fall back to it when the field text
	 * cannot be parsed.
	 */
	int qtd_dias = 1;
	
	Locale brasil = new Locale("pt", "BR");
	DecimalFormatSymbols ptBR = new DecimalFormatSymbols(brasil);
	DecimalFormat df = new DecimalFormat("###,###,##0.00", ptBR);
	/**
	 * Total in cents from tag 5, parsed as a Double; it is divided by 100.0 only for display.
	 */
	Double valor;
	
	public void onBackPressed() {
		// Back cancels AppState.connection and returns RESULT_FIRST_USER+1, which is 2, whereas
		// the dialog's Sim returns RESULT_CANCELED.
		AppState.connection.cancel();
		setResult(Activity.RESULT_FIRST_USER+1);
    	finish();
		return;
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.cartao_prazo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView viewTitulo = (TextView)findViewById(R.id.labelTitulo);
        TextView info = (TextView)findViewById(R.id.labelText1);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    	if (displaymetrics.densityDpi == 120) viewTitulo.setTextSize(20);
        
        //Configurar Fonte
        Typeface fonteLight = Typeface.createFromAsset(getAssets(), "conre19.TTF");
              
        TextView msg1 = (TextView)findViewById(R.id.textView1);
        TextView msg2 = (TextView)findViewById(R.id.textView3);
        
        msg1.setTypeface(fonteLight);
        msg2.setTypeface(fonteLight);
        
        msg1.setText(AppState.maskedCardNumber);
        msg2.setText(AppState.cardHolderName);
    
        Button finish = (Button)findViewById(R.id.ButtonProsseguir);
        finish.setTypeface(fonteLight);
              
        ButtonStyler botao = new ButtonStyler(getApplicationContext());
		
		Integer resourceId = 0;
		botao.styleButton(finish, "Prosseguir");
		
		//Programar botão CANCELAR/VOLTAR
		((Button)findViewById(R.id.ButtonCancelar)).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (isRapidClick()) return;
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(CartaoPrazo.this);
		    	dialog.setTitle("Atenção");
		    	dialog.setMessage("Você deseja cancelar a transação?");
		    	dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});
		    	dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
		    		
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.cancel();
		    		}
		    	});
		    	
		    	AlertDialog alert = dialog.create();
		    	alert.show();
			}
		});
      	        
        //Fontes
        msg1.setTypeface(fonteLight);
        viewTitulo.setTypeface(fonteLight);
        info.setTypeface(fonteLight);
        
        //recuperar o valor total (TAG#5)
        amount = (EditText)findViewById(R.id.campoValor);
        
        valor = Double.parseDouble(AppState.transaction.getTagValue(5).toString());
       
        double valor2 = valor / 100.0;
        final String s = df.format(valor2);
        
        amount.setText(s);
        amount.setTypeface(fonteLight);
        amount.setEnabled(false);
       	        
        dias = (EditText)findViewById(R.id.campoDias);
        dias.setEnabled(true);
		
		Button plus = (Button)findViewById(R.id.btn_plus);
		Button minus = (Button)findViewById(R.id.btn_minus);
		
		//Adicionar um dia
		plus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Empty or unparseable text leaves qtd_dias at its previous value, and that value
				// is then written back into the field.
				try {
					qtd_dias = Integer.parseInt(dias.getText().toString());
				} catch (NumberFormatException e) {
				}

				// Plus stops at 365 days, and the field is rewritten either way.
				if (qtd_dias < 365) {
					(qtd_dias)++;
				}
			        
		        dias.setText(String.valueOf(qtd_dias));
			}
		});
		
		//Remover um dia
        minus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				try {
					qtd_dias = Integer.parseInt(dias.getText().toString());
				} catch (NumberFormatException e) {
				}

				// Minus stops at 1 day.
				if (qtd_dias > 1) {
					--(qtd_dias);
				}
			        
		        dias.setText(String.valueOf(qtd_dias));
			}
		});
    }
	
	public void prosseguir(View v) {
    	
    	if (isRapidClick()) return;
    	
    	// Only the exact text "0" or an empty field blocks the step, and it does so silently.
    	// Text such as "00" passes.
    	if (!dias.getText().toString().equals("0") && dias.getText().toString().length() > 0) {
	    	// Tag 15 gets P, as in the installment screen, and tag 14 holds the days as three
	    	// zero-padded digits, e.g. 45 becomes 045. Typed values are not limited to 365 here.
	    	AppState.transaction.putTagValue(15, "P");
	    	
	    	String ret = String.format("%03d", Integer.parseInt(dias.getText().toString()));
	    	AppState.transaction.putTagValue(14, ret);
	    	
			int st = AppState.status;

	        
	        // Status bit 8 opens CartaoSeguranca, and otherwise AppState.connection.proceed is
	        // called with this activity. Unlike the installment screen, there is no 0x20 branch.
	        if ((st & 8) > 0) {
	        	startActivityForResult(new Intent(this, CartaoSeguranca.class), 9999);
	        	return;
	        } else {
				AppState.connection.proceed(this);
				return;
	        }
    	}
    }
}
