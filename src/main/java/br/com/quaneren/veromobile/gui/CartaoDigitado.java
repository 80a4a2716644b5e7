/*
 * Collects a manually typed card number, expiry and security code, checks their lengths, and
 * writes them into AppState.transaction tags before opening the next screen. onCreate styles the
 * views, sets the title from tag 82, and attaches a watcher that keeps the expiry in MM/AA form,
 * and the accept button runs prosseguir. Back and voltarMenuAnterior both end the screen through
 * cancelFlow. prosseguir depends on the watcher's format, because its expiry length check and its
 * year-month swap both assume the five-character MM/AA text.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.MenuActivity;

public class CartaoDigitado extends MenuActivity {
	
	private EditText numeroCartao;
	private EditText validade;
	private EditText codigo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cartao_digitado);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    	Typeface fontLabel  = Typeface.createFromAsset(getAssets(), "conre17.TTF");
    	Typeface fontTitulo = Typeface.createFromAsset(getAssets(), "conre19.TTF");

        // A tap on the root layout dismisses the soft keyboard through the inherited hideKeyboard.
        findViewById(R.id.digitado_layout).setOnClickListener( new OnClickListener() {
	       	public void onClick(View v) {
	       		hideKeyboard();
	       	}
       	});
        
        ((TextView)findViewById(R.id.labelNumero)).setTypeface(fontTitulo);
        ((TextView)findViewById(R.id.labelCodigo)).setTypeface(fontTitulo);
        ((TextView)findViewById(R.id.labelStatusInfo)).setTypeface(fontTitulo);
        ((TextView)findViewById(R.id.labelStatusMensagem)).setTypeface(fontTitulo);
        
        TextView view_tipo = ((TextView)findViewById(R.id.labelCartao));
        view_tipo.setTypeface(fontTitulo);
        
        String descricao_tipo="";
        
        // Tag 82 holding exactly "1" labels the screen VeroPay, and any other value gives the
        // keyed-credit label.
        if(AppState.transaction.getTagValue(82).equals("1"))
        	descricao_tipo = "VeroPay";
        else
        	descricao_tipo = "Crédito Digitado";
        
        view_tipo.setText(descricao_tipo);
        
        numeroCartao = ((EditText)findViewById(R.id.campoNumero));
        numeroCartao.setTypeface(fontLabel);
        
        validade = ((EditText)findViewById(R.id.campoValidade));
        validade.setTypeface(fontLabel);
        
        codigo = ((EditText)findViewById(R.id.campoCodigo));
        codigo.setTypeface(fontLabel);
        
        // Mantém a validade só com dígitos e aplica a máscara MM/AA
        validade.addTextChangedListener(new TextWatcher() {
                           
            public void afterTextChanged(Editable s) {
            
            	// The watcher unregisters itself while it rewrites the text, because s.replace
            	// would otherwise call afterTextChanged again and recurse; it registers again at
            	// the end.
            	validade.removeTextChangedListener(this);
            	
            	String currentString = s.toString();
                
            	// Only digits are kept, so a typed or earlier inserted '/' is dropped and rebuilt
            	// below. With fewer than four digits the text stays as bare digits.
            	currentString = currentString.replaceAll("[\\D]", "");
            	
            	if (currentString.length() >= 4) {
            		
            		String mes = currentString.substring(0,2);
            		
            		// The month is clamped to 01..12, e.g. digits 1527 become 12/27 and 0027
            		// become 01/27; any digits after the fourth are discarded.
            		if (Integer.parseInt(mes) == 0) {
            			mes = "01";
            		} else if (Integer.parseInt(mes) > 12){
            			mes = "12";
            		}
            		
	            	currentString = "" + mes + "/" + currentString.substring(2, 4);
            	}
	            	
            	// Clearing the editable's input filters lets the rebuilt text be written in full,
            	// without the filters changing or cutting it.
            	s.setFilters(NO_FILTERS);
    			s.replace(0, s.length(), currentString);
        
    			validade.setSelection(s.length());
    		  
            	validade.addTextChangedListener(this); 
            }
          
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
      
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        
        Button ok = (Button)findViewById(R.id.buttonAceitarDigitado);
        ok.setTypeface(fontTitulo);
        ok.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				prosseguir();
			}
		});
	}
	
	public void onBackPressed() {
		cancelFlow();
	}
		
	public void voltarMenuAnterior(View v) {
		cancelFlow();
    }
	
    private void cancelFlow() {
    	// RESULT_FIRST_USER+1 equals 2, the code returned when the user backs out, which is
    	// different from RESULT_CANCELED.
    	setResult(Activity.RESULT_FIRST_USER+1);
    	finish();
		return;
    }
   
    private void prosseguir() {
       	
    	if (isRapidClick()) {
    		return;
    	}
      	
    	// Only lengths are checked: the number needs at least 16 characters, the expiry at least 5
    	// (which the watcher only produces as MM/AA), and the code must not be empty.
    	if (numeroCartao.getText().length() < 16) {
			Toast.makeText(getBaseContext(), "Preencha o número do cartão corretamente", Toast.LENGTH_LONG).show();
			return;
		} 
		
		if (validade.getText().length() < 5) {
			Toast.makeText(getBaseContext(), "Preencha a data de validade corretamente", Toast.LENGTH_LONG).show();
			return;
		} 
			
		if (codigo.getText().length() == 0) {
			Toast.makeText(getBaseContext(), "Preencha o código de segurança corretamente", Toast.LENGTH_LONG).show();
			return;
		}
     	
    	String sValidade = validade.getText().toString();
    	String sNumeroCartao = numeroCartao.getText().toString();
    	  
    	// Tag 3 gets the number with characters 7 to 12 replaced, e.g. 1234567890123456 becomes
    	// 123456XXXXXX3456, and tag 71 gets the full number.
    	AppState.transaction.putTagValue(3, 
				sNumeroCartao.substring(0, 6) + "XXXXXX" + sNumeroCartao.substring(12)); 
		
		AppState.maskedCardNumber = maskCardNumber(AppState.transaction.getTagValue(3));
		AppState.transaction.putTagValue(71, sNumeroCartao);

		// The expiry is stored year first: 05/27 becomes 0527 and then 2705.
		sValidade = sValidade = sValidade.replaceAll("[\\D]", "");
		sValidade = sValidade.substring(2, 4) + sValidade.substring(0, 2);
		
		AppState.transaction.putTagValue(4, sValidade);
		AppState.transaction.putTagValue(2, codigo.getText().toString());
		AppState.transaction.putTagValue(1, "019");
		
		// Status bit 0x40 selects PreDigitadaCancel instead of CartaoValor, and both are started
		// for a result with request code 9999.
		if ((AppState.status & 0x40) > 0) {
			startActivityForResult(new Intent(this, PreDigitadaCancel.class), 9999);
		} else {
			startActivityForResult(new Intent(this, CartaoValor.class), 9999);
		}
    	   	
    }
    
	/**
	 * Empty filter array used to remove the input filters from the expiry text.
	 */
	private static final InputFilter[] NO_FILTERS = new InputFilter[0];
}
