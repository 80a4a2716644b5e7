/*
 * Options screen for when no security code was typed, offering the choices "Não Existe" and "Está
 * Ilegível". menuBotao0 writes "0" and menuBotao1 writes "1" into tag 2 of AppState.transaction,
 * the same tag the typed code uses, and both then call AppState.connection.proceed. They share the
 * processando flag, so only the first choice is acted on. Cancel asks for confirmation and
 * finishes with RESULT_CANCELED, while back cancels the connection and finishes with result code
 * 2.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.AppState;

public class CartaoSegurancaOpcao extends MenuActivity {

  /**
   * Set by the first menu choice and never cleared here, so it blocks both handlers from then on.
   */
  private boolean processando;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cartaosegurancaopcao_java);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    final Typeface type = Typeface.createFromAsset(getAssets(), "conre19.TTF");

    final TextView viewLblAid = (TextView) findViewById(R.id.lblAid);
    final TextView viewLblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);

    viewLblAid.setTypeface(type);
    viewLblErrorMessage.setTypeface(type);

    viewLblAid.setTypeface(type);
    viewLblAid.setText(AppState.maskedCardNumber);
    // Despite the view id, this label shows the cardholder name.
    viewLblErrorMessage.setText(AppState.cardHolderName);

    final Button btnCancelar = (Button) findViewById(R.id.btnCancelar);

    btnCancelar.setOnClickListener(new View.OnClickListener() {

      public void onClick(final View v) {

        if (isRapidClick()) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(CartaoSegurancaOpcao.this);

        builder.setTitle("Atenção");
        builder.setMessage("Você deseja cancelar a transação?");

        // Only "Sim" finishes the screen with RESULT_CANCELED. As on CartaoSeguranca, this path
        // does not cancel the connection.
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

          public void onClick(final DialogInterface di,
                              final int id) {
            setResult(RESULT_CANCELED);
            finish();
          }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

          public void onClick(final DialogInterface dialog,
                              final int which) {
            dialog.cancel();
          }
        });

        // Cria o alerta
        final AlertDialog alert = builder.create();

        // Mostra o alerta
        alert.show();
      }
    });

    final ImageView errorLogoImage = (ImageView) findViewById(R.id.erroIconImageView);
    // The card icon comes from the same lookup of AppState card data used on the security-code
    // screen.
    errorLogoImage.setImageResource(getErrorMessageId(
      AppState.productCode,
      AppState.maskedCardNumber,
      AppState.cardAid,
      AppState.applicationLabel));

    final TextView instrucoes = (TextView) findViewById(R.id.lblTitulo);
    instrucoes.setTypeface(type);

    final Button btnLegivel = (Button) findViewById(R.id.btnLegivel);
    final Button btnIlegivel = (Button) findViewById(R.id.btnIlegivel);

    // Each button gets its own ButtonStyler built on the application context, and it receives the
    // button's visible label text.
    final ButtonStyler btnStyleUp = new ButtonStyler(getApplicationContext());
    final ButtonStyler btnStyleDown = new ButtonStyler(getApplicationContext());

    Integer.valueOf(0);
    btnStyleUp.styleButton(btnLegivel, "Não Existe");
    Integer.valueOf(0);
    btnStyleDown.styleButton(btnIlegivel, "Está Ilegível");
  }

  /**
   * Writes "0" as the tag 2 value in place of a typed code, then lets the connection continue with
   * this activity.
   */
  public void menuBotao0(final View v) {
    if (isRapidClick()) return;

    // The flag is checked and set before proceed, so a second tap on either option cannot send tag
    // 2 twice.
    if (processando) return;
    processando = true;

    AppState.transaction.putTagValue(2, "0");
    AppState.connection.proceed(this);
  }

  /**
   * Same as menuBotao0 but writes "1". The two handlers differ only in that value.
   */
  public void menuBotao1(final View v) {
    if (isRapidClick()) return;

    if (processando) return;
    processando = true;

    AppState.transaction.putTagValue(2, "1");
    AppState.connection.proceed(this);
  }

  @Override
  public void onBackPressed() {

    // Matches CartaoSeguranca.onBackPressed: the connection is cancelled and result code 2 is
    // returned, with no confirmation dialog.
    AppState.connection.cancel();

    this.setResult(2);
    this.finish();
  }
}
