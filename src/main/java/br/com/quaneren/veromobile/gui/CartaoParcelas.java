/*
 * Lets the user choose an installment count for the amount in tag 5 and writes the installment
 * plan into transaction tags. onCreate sets the allowed range: the minimum comes from tag 78 with
 * a default of 2, and the maximum is the smaller of the amount in cents and 25. It shows the total
 * and the per-installment value in pt-BR format, and wires plus and minus buttons that change the
 * count and swap their images between enabled, pressed and disabled. Enter on the count field and
 * the prosseguir handler both run confirmar_parcelas, which either clamps an out-of-range count
 * and stops, or builds the plan and moves on according to AppState.status bits.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;

public class CartaoParcelas extends MenuActivity {

	EditText parcelas;
	/**
	 * Current count. Each handler reads it again from the text field first, so typed text
	 * overrides the last button value.
	 */
	int qtd_parcelas;
	/**
	 * Lower bound, replaced by tag 78 when that tag is not empty.
	 */
	int qtd_parcelas_min = 2;
	/**
	 * Upper bound, set in onCreate from the amount.
	 */
	int qtd_parcelas_max;
	
	Locale brasil = new Locale("pt", "BR");
	DecimalFormatSymbols ptBR = new DecimalFormatSymbols(brasil);
	/**
	 * Formats reais with dot grouping and comma decimals, e.g. 123456 cents divided by 100 shows
	 * as 1.234,56.
	 */
	DecimalFormat df= new DecimalFormat("###,###,##0.00",ptBR);
	
	/**
	 * Total in cents parsed from tag 5; it is divided by 100.0 only for display.
	 */
	int valor;
	TextView campo_valor;
	
	public void onBackPressed() {
		// Back cancels the card connection, if any (keyed sales have none), and returns code 2. The
		// cancel dialog returns RESULT_CANCELED without cancelling it.
		if (AppState.connection != null)
			AppState.connection.cancel();
		setResult(Activity.RESULT_FIRST_USER+1);
    	finish();
		return;
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.cartao_parcelas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String aux = AppState.transaction.getTagValue(78);
        
        if (!aux.equals("")) {
        	qtd_parcelas_min = Integer.parseInt(aux);
        }
        
        qtd_parcelas = qtd_parcelas_min;
        
        TextView viewTitulo = (TextView)findViewById(R.id.labelTitulo);
        TextView info = (TextView)findViewById(R.id.labelText1);
        TextView labelValor = (TextView)findViewById(R.id.labelValorParcela);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    	// On 120 dpi (low density) screens the title text size is reduced to 20.
    	if (displaymetrics.densityDpi == 120) viewTitulo.setTextSize(20);
        
        //Configurar Fonte
        Typeface fonteLight = Typeface.createFromAsset(getAssets(), "conre19.TTF");
              
        TextView msg1 = (TextView)findViewById(R.id.textView1);
        TextView msg2 = (TextView)findViewById(R.id.textView3);
        
        msg1.setTypeface(fonteLight);
        msg2.setTypeface(fonteLight);
        
        msg1.setText(AppState.maskedCardNumber);
        msg2.setText(AppState.cardHolderName);
        
        ImageView icon = (ImageView)findViewById(R.id.mobileIcon);
        icon.setImageResource(getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));

        campo_valor = (TextView)findViewById(R.id.campoValorParcela);
        
        Button cancelar = (Button)findViewById(R.id.ButtonCancelar);
        
        Button finish = (Button)findViewById(R.id.ButtonProsseguir);
        
        finish.setTypeface(fonteLight);
        
        ButtonStyler botao = new ButtonStyler(getApplicationContext());
		
		Integer resourceId = 0;
		botao.styleButton(finish, "Prosseguir");
		        
        //Fontes
        msg1.setTypeface(fonteLight);
        viewTitulo.setTypeface(fonteLight);
        info.setTypeface(fonteLight);
        labelValor.setTypeface(fonteLight);
        
        //recuperar o valor total (TAG#5) e limitar a quantidade máxima de parcelas
        TextView campo_total = (TextView)findViewById(R.id.campoValor);
        
        // Capping the maximum at the amount in cents keeps every installment at one cent or more:
        // 10 cents allows at most 10 installments, and 1000 cents allows 25.
        valor = Integer.parseInt(AppState.transaction.getTagValue(5));
        
        if (valor < 25)
        	qtd_parcelas_max = valor;
        else
        	qtd_parcelas_max = 25;
        
        double valor2 = valor / 100.0;
        String s = df.format(valor2);
        
        campo_total.setText(s);
        
        campo_total.setEnabled(false);
        campo_total.setTypeface(fonteLight);
        
        
        parcelas = (EditText)findViewById(R.id.campoParcelas);
        
        parcelas.setText(String.valueOf(qtd_parcelas));
        
        final Button plus = (Button)findViewById(R.id.btn_plus);
		final Button minus = (Button)findViewById(R.id.btn_minus);
		
		//aguardar 'ENTER'
		parcelas.setOnKeyListener(new View.OnKeyListener() {

			// Every non-cancelled key-up returns true, whether it is Enter or not, and Enter also
			// confirms the count when isRapidClick is false. All other key actions return false.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (event.isCanceled()) return false;
					
					//ENTER pressionado
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (isRapidClick()) return false;
						confirmar_parcelas();
					}
					return true;
				}
				return false;
			}
		});

        campo_valor.setEnabled(false);
        campo_valor.setTypeface(fonteLight);
        double parcela = (valor / 100.0) / qtd_parcelas;
        s = df.format(parcela);
        campo_valor.setText(s);
		
		//Adicionar uma parcela
		plus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// An empty field counts as the minimum before stepping.
				if (parcelas.getText().length() == 0) {
					qtd_parcelas = qtd_parcelas_min;
				} else {
					qtd_parcelas = Integer.parseInt(parcelas.getText().toString());
				}

				// The count rises only while it is below the maximum. At or above the maximum, the
				// field and the value stay as they are, but the disabled plus image is still set.
				if (qtd_parcelas < qtd_parcelas_max) {
					
					(qtd_parcelas)++;
					
					String s;
					
					s = String.valueOf(qtd_parcelas);
			        parcelas.setText(s);
			        
			        double valorTotal = valor / 100.0;
			        double parcela = (valorTotal / qtd_parcelas);
			        s = df.format(parcela);
			        
			        campo_valor.setText(s);
				}
				
				//Alterar a cor do botão para habilitado
				if (qtd_parcelas > qtd_parcelas_min) {
					minus.setBackgroundResource(R.drawable.btn_minus);
				}
						
				if (qtd_parcelas >= qtd_parcelas_max) {
					plus.setBackgroundResource(R.drawable.btn_plus_disconnected);				
				}
				
				return;
	    	}
		});
		
		plus.setOnTouchListener(new OnTouchListener() {
			
			// The pressed and normal images change only while more installments are allowed.
			// Returning false lets the click listener still receive the tap.
			public boolean onTouch(View v, MotionEvent event) {
				
				if (qtd_parcelas < qtd_parcelas_max) {
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						plus.setBackgroundResource(R.drawable.btn_plus_on);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						plus.setBackgroundResource(R.drawable.btn_plus);
					} else return false;
				}
				
				return false;
			}
		});
		
		//Desabilitado por default
		minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
		
		//Remover uma parcela
        minus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				String s;
				
				if (parcelas.getText().length() == 0) {
					qtd_parcelas = qtd_parcelas_min;
				} else {
					qtd_parcelas = Integer.parseInt(parcelas.getText().toString());
				}

				// A count already at or below the minimum is not lowered, but the field and value
				// below are still rewritten from it.
				if (qtd_parcelas > qtd_parcelas_min) {
					--(qtd_parcelas);
					
					s = String.valueOf(qtd_parcelas);
			        parcelas.setText(s);
			        
			        double valorParcela = (valor / 100.0 / qtd_parcelas);
			        s = df.format(valorParcela);
			        
			        campo_valor.setText(s);
				} else {
					minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
				}
				
				// After a decrement this repeats the rewrite above. Otherwise it shows the parsed
				// count unchanged, e.g. a typed 1 with minimum 2 stays 1 and shows the full amount
				// as the installment value.
				s = String.valueOf(qtd_parcelas);
		        parcelas.setText(s);
		        
				double valorParcela = (valor / 100.0 / qtd_parcelas);
		        s = df.format(valorParcela);
		        
		        campo_valor.setText(s);
				
				if (qtd_parcelas == qtd_parcelas_min)
					minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
				
				// The plus image returns to enabled whenever the count is below 25, whatever
				// qtd_parcelas_max is.
				if (qtd_parcelas < 25)
					plus.setBackgroundResource(R.drawable.btn_plus);
			}
        });
        
        minus.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {

				// Mirrors the plus touch handling: images change only while the count is above the
				// minimum, and the tap is never consumed.
				if (qtd_parcelas > qtd_parcelas_min) {
				
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						minus.setBackgroundResource(R.drawable.btn_minus_on);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						minus.setBackgroundResource(R.drawable.btn_minus);
					} else return false;	
				}
				return false;
			}
		});
      	
       	//Programar botão CANCELAR/VOLTAR 
       	cancelar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (isRapidClick()) return;
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(CartaoParcelas.this);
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
    }
    		
	/**
	 * Takes a View so it can be bound as a click handler, and does the same as pressing Enter on
	 * the count field.
	 */
	public void prosseguir(View v) {
			
		if (isRapidClick()) return;
		
		confirmar_parcelas();
	}
	
	private void confirmar_parcelas() {
		
		if (parcelas.getText().length() == 0) {
			qtd_parcelas = qtd_parcelas_min;
		} else {
			qtd_parcelas = Integer.parseInt(parcelas.getText().toString());
		}  
		
		Button plus = (Button)findViewById(R.id.btn_plus);
		Button minus = (Button)findViewById(R.id.btn_minus);
		
		// An out-of-range count is clamped to the nearest bound and shown with its installment
		// value and a toast. The method then returns without writing any tags, so the user has to
		// confirm again.
		if (qtd_parcelas < qtd_parcelas_min || qtd_parcelas > qtd_parcelas_max) {
			
			if (qtd_parcelas > qtd_parcelas_max) {
				qtd_parcelas = qtd_parcelas_max;
				
		        parcelas.setText(String.valueOf(qtd_parcelas));
		        
				double v = (valor / 100.0 / qtd_parcelas);
		        String s = df.format(v);
		        
		        campo_valor.setText(s);
		        //Exibir mensagem de erro: Quantidade de parcelas digitada é maior que a permitida
		        Toast.makeText(getApplicationContext(), "A quantidade digitada de parcelas é maior que o máximo permitido", Toast.LENGTH_LONG).show();
		        
		        // A positive amount leaves minus enabled at the maximum. With an amount of zero or
		        // less, the maximum equals that amount and both buttons show as disabled.
		        if (valor > 0) {
		        	plus.setBackgroundResource(R.drawable.btn_plus_disconnected);
					minus.setBackgroundResource(R.drawable.btn_minus_on);
		    	} else {
		    		plus.setBackgroundResource(R.drawable.btn_plus_disconnected);
		    		minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
		    	}
		    } else {
		    	qtd_parcelas = qtd_parcelas_min;
		        
		        parcelas.setText(String.valueOf(qtd_parcelas));
		        
		        double v = (valor / 100.0 / qtd_parcelas);
		        String s = df.format(v);
		        
		        campo_valor.setText(s);

		        //Exibir mensagem de erro: Quantidade de parcelas digitada é menor que a permitida
		        Toast.makeText(getApplicationContext(), "A quantidade digitada de parcelas é menor que o mínimo permitido.", Toast.LENGTH_LONG).show();
		        
		        if (valor > 0) {
		        	plus.setBackgroundResource(R.drawable.btn_plus);
					minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
		        } else {
		        	plus.setBackgroundResource(R.drawable.btn_plus_disconnected);
		    		minus.setBackgroundResource(R.drawable.btn_minus_disconnected);
		        }
		    }   	
			return;
		} 
		
		//A primeira parcela recebe o resto da divisão
		int parcela_modulo;
		// Integer split in cents, with the remainder on the first installment: 1000 over 3 gives
		// 333 each and a first installment of 1000 - 2*333 = 334.
		int parcela_inteira = valor / qtd_parcelas;
				
		parcela_modulo = valor - ((qtd_parcelas - 1) * parcela_inteira);
	
		//Definir que a transação é parcelada
		AppState.transaction.putTagValue(15, "P");
		// The count is zero-padded to two digits with Locale.US, e.g. 3 becomes 03.
		AppState.transaction.putTagValue(13, String.format(java.util.Locale.US, "%02d",qtd_parcelas));
		
		int dias = 30;
		
		//Montar a lista de parcelas (dias;valor), separadas por '|'
		StringBuilder str = new StringBuilder();
		
		int j;
		
		// Builds entries of due day and cents in 30-day steps; 1000 over 3 gives
		// 30;334|60;333|90;333.
		for (j = 0;j < qtd_parcelas; j++) {
			
			if (str.length() > 0)
				str.append("|");
			
			str.append(String.valueOf(dias) + ";");
			
			if (j == 0) {
				str.append(String.valueOf(parcela_modulo));
			} else {
				str.append(String.valueOf(parcela_inteira));
			}
			
			dias += 30;
		}  
		
		AppState.transaction.putTagValue(14, str.toString());
			
		int st = AppState.status;
		        	           	
		// Bit 8 is tested before 0x20, so it wins when both are set. With neither bit set,
		// AppState.connection.proceed is called with this activity.
		if ((st & 8) > 0) {
			startActivityForResult(new Intent(this, CartaoSeguranca.class), 9999);
			return;
		} else if ((st & 0x20) > 0) {
			startActivityForResult(new Intent(this, Processando.class), 9999);
			return;
		} else {
			AppState.connection.proceed(this);
			return;
		}
	}
}
