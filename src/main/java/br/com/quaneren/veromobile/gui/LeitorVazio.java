/*
 * Screen offering two choices in a fixed portrait layout. ativarLeitor discards the shared
 * AppState, stores a fresh CardReaderSetup in AppState.setupController and starts its after-reset
 * setup with this activity. voltarInicio and the back key both close with RESULT_OK. onCreate
 * applies the conre19 asset font to the title, the fixed text and both buttons, and ButtonStyler
 * then labels the buttons.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.CardReaderSetup;
import unnamed.MenuActivity;

public class LeitorVazio extends MenuActivity {

	@Override
	public void onBackPressed() {
        setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void ativarLeitor(View v){
		if(isRapidClick())
			return;
		// reset runs before the new controller is stored, so the controller assigned on the next
		// line is the one left in AppState.
		AppState.reset();
		AppState.setupController = new CardReaderSetup();
		AppState.setupController.startSetupAfterReset(this);
	}
	
	public void voltarInicio(View v){
		if(isRapidClick())
			return;
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	 @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.leitor_vazio);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Typeface customfont = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		
		((TextView)findViewById(R.id.titulo)).setTypeface(customfont);
		((TextView)findViewById(R.id.text_fixo2)).setTypeface(customfont);
		Button btn3 = ((Button)findViewById(R.id.btn3));
		btn3.setTypeface(customfont);
		new ButtonStyler(getApplicationContext()).styleButton(btn3, "Sim, ativar leitor");
		Button btn4 = ((Button)findViewById(R.id.btn4));
		btn4.setTypeface(customfont);
		new ButtonStyler(getApplicationContext()).styleButton(btn4, "Voltar ao início");
	 }
	
}
