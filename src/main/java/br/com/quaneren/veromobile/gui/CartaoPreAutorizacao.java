/*
 * Shows the card held in AppState (masked number, holder name and an image chosen by
 * getErrorMessageId) and offers three pre-authorization actions. Request and confirmation each
 * install a new VeroPaymentMethod as AppState.terminal and start their flow on the shared
 * AppState.transaction. They then reset AppState.status, set its bit 8 when tag 58 holds "1", and
 * open the next screen with request code 9999. CartaoPreConfirma later reads that bit to choose
 * its next step. Cancellation opens CartaoPreCancela without preparing a terminal here.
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
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.VeroPaymentMethod;

public class CartaoPreAutorizacao extends MenuActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resultado_erro1_act);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView titulo = (TextView) findViewById(R.id.rtitulo);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;

		// Screens that report 120 dpi get a title size of 20; every other density keeps the size
		// from the layout.
		if (density == 120) {
			titulo.setTextSize(20);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		TextView aid = (TextView) findViewById(R.id.codigoaid);
		TextView mensagem = (TextView) findViewById(R.id.mensagemaid);

		aid.setTypeface(tf);
		mensagem.setTypeface(tf);
		titulo.setTypeface(tf);

		aid.setText(AppState.maskedCardNumber);
		mensagem.setText(AppState.cardHolderName);

		ImageView imagem_tipo_msg = (ImageView) findViewById(R.id.table_image);

		imagem_tipo_msg.setImageResource(getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, AppState.cardAid, AppState.applicationLabel));

		Button bt_cancelar = (Button) findViewById(R.id.canceltransac);

		// The top cancel button asks before leaving, and only "Sim" finishes, with
		// RESULT_CANCELED. The back key finishes with 2 instead, so the caller can tell the two
		// exits apart.
		bt_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap for which isRapidClick returns true is ignored and opens no dialog.
				if (isRapidClick())
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(CartaoPreAutorizacao.this);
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
		});

		Button bt_solicitar = (Button) findViewById(R.id.solicitar);
		Button bt_confirmar = (Button) findViewById(R.id.confirmar);
		Button bt_cancelar_trans = (Button) findViewById(R.id.cancelapre);

		ButtonStyler bs1 = new ButtonStyler(this.getApplicationContext());
		ButtonStyler bs2 = new ButtonStyler(this.getApplicationContext());
		ButtonStyler bs3 = new ButtonStyler(this.getApplicationContext());

		bs1.styleButton(bt_solicitar, "Solicitar" );
		bs2.styleButton(bt_confirmar, "Confirmar" );
		bs3.styleButton(bt_cancelar_trans, "Estornar" );
	}

	public void menuSolicitar(View view) {

		if (isRapidClick())
			return;

		Intent intent = new Intent(this, CartaoValor.class);

		// A fresh VeroPaymentMethod replaces whatever terminal was stored, and it must be in place
		// before the cast on the next line.
		AppState.terminal = new VeroPaymentMethod();

		((VeroPaymentMethod) AppState.terminal).startPreAuthorization(AppState.transaction);
        // Status is reset before the bit is applied, so no bit from an earlier flow survives. For
        // example, tag 58 = "1" gives 0 | 8 = 8, and any other value leaves 0.
        AppState.status = 0;

		if( AppState.transaction.getTagValue(58).equals("1") ){
			AppState.status = AppState.status | 8;
		}

		startActivityForResult(intent, 9999);
	}

	public void menuConfirmar(View view) {

		if (isRapidClick())
			return;

		Intent intent = new Intent(this, CartaoPreConfirma.class);

		// This is the same setup as menuSolicitar, but it starts the confirmation flow and opens
		// CartaoPreConfirma. There, bit 8 decides whether CartaoSeguranca is shown or the
		// connection proceeds at once.
		AppState.terminal = new VeroPaymentMethod();

		((VeroPaymentMethod) AppState.terminal).startPreAuthConfirmation(AppState.transaction);
        AppState.status = 0;

		if( AppState.transaction.getTagValue(58).equals("1") ){
			AppState.status = AppState.status | 8;
		}

		startActivityForResult(intent, 9999);

	}

	public void menuCancelar(View view) {

		if (isRapidClick())
			return;

		// The cancel screen builds its own terminal and transaction in its prosseguir method, so
		// nothing is prepared here.
		Intent intent = new Intent(this, CartaoPreCancela.class);
		startActivityForResult(intent, 9999);

	}

	@Override
	public void onBackPressed() {
		// Back aborts the shared AppState.connection before finishing with result code 2.
		AppState.connection.cancel();

		setResult(2);

		finish();
	}

}
