/*
 * Support menu in which each entry opens a child screen for a result with request code 9999. The
 * EMV entry asks for confirmation before starting a CardReaderSetup after reset. onCreate styles
 * the title and buttons with one asset font and hides the EMV button according to the rejection
 * store. Leaving by the back key or the back control finishes with result code 2.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;

import unnamed.AppState;
import unnamed.CardReaderSetup;
import unnamed.MenuActivity;
import unnamed.BaseTransaction;

public class ServicosSuporte extends MenuActivity {
	/**
	 * Both exits hand result code 2 back to the caller.
	 */
	private void closeWithResult() {
		setResult(2);
		finish();
	}
	
	@Override
    public void onBackPressed() {
		closeWithResult();
	}
	
	/**
	 * Each menu method ignores taps flagged by isRapidClick and starts its screen with the same
	 * request code 9999, so results from the four screens cannot be told apart by request code.
	 */
	public void menuVersao(View v) {			
        if (isRapidClick ())	
        	return;
        startActivityForResult(new Intent(ServicosSuporte.this, Versao.class), 9999);
	}

	public void menuRede(View v) {
		if (isRapidClick ())	
			return;
		startActivityForResult(new Intent(ServicosSuporte.this, Rede.class), 9999);
	}
	
	public void menuGuia(View v) {
		if (isRapidClick ())	
			return;
		startActivityForResult(new Intent(ServicosSuporte.this, Guia.class), 9999);
	}
	
	public void menuRejeicoes(View v) {
		if (isRapidClick ())	
			return;
		startActivityForResult(new Intent(ServicosSuporte.this, Rejeicoes.class), 9999);
	}

	public void menuEMV(View v) {			
        if (isRapidClick ())	
        	return;
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Baixar Tabelas EMV")
        .setMessage("Esta operação é demorada e somente deverá ser executada mediante solicitação do suporte técnico. Você deseja continuar?")
        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            // Only the Sim button acts; Não has a null listener and just dismisses. The new
            // CardReaderSetup replaces any earlier AppState.setupController before
            // startSetupAfterReset runs with this activity.
            public void onClick(DialogInterface dialog, int which) {
    			AppState.setupController = new CardReaderSetup ();
    			AppState.setupController.startSetupAfterReset(ServicosSuporte.this);
            }
        })
        .setNegativeButton("Não", null)
        .show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicos_suporte);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		
		TextView txtTitulo = (TextView) findViewById(R.id.objetoTitulo);
		txtTitulo.setTypeface(font);
		txtTitulo.setText("Suporte Técnico");
		 
        Button btnVersao = (Button)findViewById(R.id.buttonVersao);
        btnVersao.setTypeface(font);
        
        Button btnRede = (Button)findViewById(R.id.buttonRede);
        btnRede.setTypeface(font);
        
        Button btnGuia = (Button)findViewById(R.id.buttonGuiaRapido);
        btnGuia.setTypeface(font);

        Button btnRejeicoes = (Button)findViewById(R.id.buttonRejeicoes);
        btnRejeicoes.setTypeface(font);
        
        // The EMV button's visibility is decided once in onCreate and is not refreshed while this
        // screen stays open.
        Button btnEMV = (Button)findViewById(R.id.buttonEMV);
        btnEMV.setTypeface(font);

        // The EMV entry is hidden when listRejections(10) returns an empty list, so menuEMV cannot be
        // reached from it.
        if (BaseTransaction.rejectionStore.listRejections(10).size() == 0)
        	btnEMV.setVisibility(Button.GONE);
       
	}
				
	
    public void voltarMenuAnterior(android.view.View View) {
       closeWithResult();
    }        
}
