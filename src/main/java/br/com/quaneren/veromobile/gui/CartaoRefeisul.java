/*
 * A menu for a card already read into AppState, offering fuel, miscellaneous payments, private
 * label and balance. Each action installs a new CardReceiptTransaction as AppState.terminal and
 * initialises the shared AppState.transaction for its kind. Fuel opens CartaoCombustivel, payments
 * and private label open CartaoValor with status 0 or 4, and balance proceeds through
 * AppState.connection from this screen. When AppState.cancelled is true after initialisation,
 * payments and private label call openCardScreen instead. Back and the top cancel button both go
 * through showCancelDialog.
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
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.CardReceiptTransaction;
import unnamed.MenuActivity;

public class CartaoRefeisul extends MenuActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_refeisul);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		TextView titulo = (TextView) findViewById(R.id.rtitulo);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;

		// Screens that report 120 dpi get a title size of 20; other densities keep the layout's
		// size.
		if (density == 120) {
			titulo.setTextSize(20);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		TextView aid = (TextView) findViewById(R.id.codigoaid);
		TextView mensagem = (TextView) findViewById(R.id.mensagemaid);

		aid.setTypeface(tf);
		mensagem.setTypeface(tf);
		titulo.setTypeface(tf);

		Button menu1 = (Button) findViewById(R.id.menu1);
		Button menu2 = (Button) findViewById(R.id.menu2);
		Button menu3 = (Button) findViewById(R.id.menu3);
		Button cancel = (Button) findViewById(R.id.cancelar);

		ButtonStyler bs1 = new ButtonStyler( this.getApplicationContext() );
		ButtonStyler bs2 = new ButtonStyler( this.getApplicationContext() );
		ButtonStyler bs3 = new ButtonStyler( this.getApplicationContext() );
		ButtonStyler bs4 = new ButtonStyler( this.getApplicationContext() );

		bs1.styleButton( menu1, "Pagamentos Diversos" );
		bs2.styleButton( menu2, "Private Label" );
		bs3.styleButton( menu3, "Saldo" );
		// The button found by the id cancelar is the one labelled "Combustível"; menu1 to menu3
		// carry the other three labels.
		bs4.styleButton( cancel, "Combustível" );

		((Button) findViewById(R.id.canceltransac)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		aid.setText(AppState.maskedCardNumber);
		mensagem.setText(AppState.cardHolderName);
	}

	public void menuCombustivel(View view) {

		if (isRapidClick())
			return;

		Intent intent = new Intent(this, CartaoCombustivel.class);

		// Fuel leaves AppState.status as it was, unlike the other three actions, which set it.
		AppState.terminal = new CardReceiptTransaction();

		((CardReceiptTransaction)AppState.terminal).initFuel(AppState.transaction);

		startActivityForResult(intent, 9999);
		
	}

	public void menuPagamentos(View view) {

		if (isRapidClick()) return;

		Intent intent = new Intent(this, CartaoValor.class);

		AppState.terminal = new CardReceiptTransaction();

		((CardReceiptTransaction)AppState.terminal).initPayment(AppState.transaction);

        AppState.status = 0;

		// The cancelled flag is checked after initialisation, so terminal and transaction are
		// already prepared when openCardScreen takes over and CartaoValor is skipped.
		if( AppState.cancelled == true ){

            openCardScreen();

            return;
        }

		startActivityForResult(intent, 9999);
	}

	public void menuPrivate(View view) {

		if (isRapidClick()) return;

		Intent intent = new Intent(this, CartaoValor.class);

		AppState.terminal = new CardReceiptTransaction();

		( (CardReceiptTransaction)AppState.terminal ).initPrivateLabel(AppState.transaction);

        // Private label sets status 4 where payments set 0, and otherwise follows the same path.
        AppState.status = 4;

        if( AppState.cancelled == true ){

            openCardScreen();

            return;
        }

        startActivityForResult(intent, 9999);
	}
	
public void menuSaldo(View view) {
		
	if (isRapidClick()) return;

		AppState.terminal = new CardReceiptTransaction();

		( (CardReceiptTransaction)AppState.terminal ).initBalance(AppState.transaction);

		// Balance inquiry opens no amount screen, so field 5 is set to "0", field 9 to the
		// currency the amount screen would set, and the message is processed directly from here.
		AppState.transaction.putTagValue(5, "0");
		AppState.transaction.putTagValue(9, "986");

		AppState.status = 0;

        // proceed is handed this activity, and no screen is started from here for the balance
        // result.
        AppState.connection.proceed(CartaoRefeisul.this);
	}

	@Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the same confirmation as the cancel button, and
        // unlike the pre-authorization screens it does not cancel AppState.connection.
        showCancelDialog();
    }

    /**
     * This is shared by the cancel button and the back key. A tap flagged by isRapidClick shows
     * nothing, and only "Sim" finishes, with RESULT_CANCELED.
     */
    private void showCancelDialog() {
        if (isRapidClick())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção");
        builder.setMessage("Você deseja cancelar a transação?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setResult(Activity.RESULT_CANCELED);

                finish();

            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

}
