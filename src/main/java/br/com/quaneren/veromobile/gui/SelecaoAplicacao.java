/*
 * Lets the user pick one of the saved readers listed in AppState. onCreate adds one styled button
 * per entry, stacked vertically in the container. A tap shows a reading-progress dialog and puts
 * the button's 1-based position into AppState.connection.selectedOption. Back asks for
 * confirmation and, on Sim, sets the option to 0. The screen also stores itself in
 * AppState.appSelectionScreen, so the choice travels through shared state rather than an activity
 * result.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;

public class SelecaoAplicacao extends MenuActivity {

    private RelativeLayout container;
    private TextView titleView;
    RelativeLayout.LayoutParams strip; 
	
	public void onBackPressed() {
		// Returns without showing the dialog when isRapidClick reports true.
		if(isRapidClick()) return;
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Atenção");
		builder.setMessage("Você deseja cancelar a transação?");
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// 0 means cancel, because the buttons use values 1 and up.
				AppState.connection.selectedOption = 0; 
			}
		});
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();	
	}	
		
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		this.setContentView(R.layout.activity_selecao_aplicacao);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Typeface font19 = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        titleView = (TextView) this.findViewById(R.id.titulo_selecao_aplicacao);
        titleView.setTypeface(font19);
        container = (RelativeLayout) this.findViewById(R.id.container);
        for(int i=0;i<AppState.savedReaders.size();i++) {
        	final String smId = AppState.savedReaders.get(i).label;
        	final Button b2 = new Button(this);
        	ButtonStyler styler = new ButtonStyler(getApplicationContext());
        	Integer.valueOf(0);
        	styler.styleButton(b2, smId.trim());
        	strip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	// Button i is placed below the view with id i, which is the previous button, since ids
        	// are set to i+1 further down.
        	strip.addRule(RelativeLayout.BELOW, i);
        	strip.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.container);
        	// The first button gets a 25 px top margin and the rest get 15 px; setMargins takes
        	// pixels.
        	strip.setMargins(0, i==0?25:15, 0, 0);
        	b2.setLayoutParams(strip);
        	b2.setId(i+1);
        	container.addView(b2);
        	b2.setOnClickListener(new View.OnClickListener() { 
        		public void onClick(View view) {
        			if(isRapidClick()) return;
        			AppState.connection.showProgress(SelecaoAplicacao.this, "Lendo dados do cartão...");
        			// The chosen value is the button's id, which is its 1-based index in
        			// savedReaders.
        			AppState.connection.selectedOption = b2.getId();
        		}
        	});
        }
		AppState.appSelectionScreen = this;
	}
	
}
