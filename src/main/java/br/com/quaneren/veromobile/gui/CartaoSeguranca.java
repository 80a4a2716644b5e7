/*
 * Collects a card security code and passes it to the transaction flow. A code typed in campoSenha
 * is submitted by the confirm button or the Enter key. It is stored as tag 2 of
 * AppState.transaction, and then AppState.connection.proceed is called with this activity. An
 * empty field instead opens CartaoSegurancaOpcao for a result, with request code 9999. The cancel
 * button asks for confirmation and finishes with RESULT_CANCELED, while the back key cancels the
 * connection and finishes with result code 2.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.MenuActivity;
import unnamed.AppState;

public class CartaoSeguranca extends MenuActivity {

  private EditText campoSenha;
  private boolean processando;

  /**
   * Shared by the confirm button and the Enter key. It returns true only when the empty-field
   * branch opens the options screen, and the key listener passes that value on, so only then is
   * Enter reported as consumed. Submitting a code returns false.
   */
  private boolean prosseguir() {
    if (isRapidClick()) return false;

    // This flag is set only when the code is submitted and never cleared, so later calls return
    // false and do nothing. Back from the options screen leaves it clear.
    if (processando) return false;

    final String senha = campoSenha.getText().toString();

    // Only an exactly empty string takes this branch. A field holding only spaces counts as a code
    // and is submitted as typed.
    if (senha.equals("")) {
      // Sem código digitado: abre a tela de opções do código de segurança
      startActivityForResult(new Intent(this, CartaoSegurancaOpcao.class), 9999);
      return true;
    } else {
      // Set before the hand-off, so a second confirm or Enter while the connection proceeds is
      // stopped by the check above.
      processando = true;
      // Tag 2 carries the typed code. CartaoSegurancaOpcao writes the same tag with "0" or "1"
      // when no code is typed.
      AppState.transaction.putTagValue(2, senha);
      AppState.connection.proceed(this);
    }

    return false;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cartaoseguranca_java);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    final TextView title = (TextView) findViewById(R.id.lblTitulo);
    final TextView viewCorpo = (TextView) findViewById(R.id.corpo);

    campoSenha = (EditText) findViewById(R.id.txtSenha);

    final Typeface font17 = Typeface.createFromAsset(getAssets(), "conre17.TTF");
    final Typeface font19 = Typeface.createFromAsset(getAssets(), "conre19.TTF");

    campoSenha.setTypeface(font17);
    // The two flags have separate bits, so adding them gives the same value as OR-ing them, which
    // is Gravity.CENTER.
    campoSenha.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);

    viewCorpo.setTypeface(font19);
    title.setTypeface(font19);

    final TextView viewLblAid = (TextView) findViewById(R.id.lblAid);
    final TextView viewLblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);

    viewLblAid.setTypeface(font19);
    viewLblErrorMessage.setTypeface(font19);

    viewLblAid.setTypeface(font19);
    viewLblAid.setText(AppState.maskedCardNumber);
    // Despite the view id, this label shows the cardholder name.
    viewLblErrorMessage.setText(AppState.cardHolderName);

    final Button btnCancelar = (Button) findViewById(R.id.btnCancelar);

    // Cancelling needs a "Sim" answer in the dialog, and that path finishes with RESULT_CANCELED
    // without calling AppState.connection.cancel(). "Não" only closes the dialog.
    btnCancelar.setOnClickListener(new View.OnClickListener() {

      public void onClick(final View v) {

        if (isRapidClick()) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(CartaoSeguranca.this);

        builder.setTitle("Atenção");
        builder.setMessage("Você deseja cancelar a transação?");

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

        final AlertDialog alert = builder.create();
        alert.show();
      }
    });

    final ImageView errorLogoImage = (ImageView) findViewById(R.id.erroIconImageView);
    // getErrorMessageId picks the card icon resource from the product code, masked number, AID and
    // application label.
    errorLogoImage.setImageResource(getErrorMessageId(
      AppState.productCode,
      AppState.maskedCardNumber,
      AppState.cardAid,
      AppState.applicationLabel));

    campoSenha.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only key-up events are handled, so each Enter press submits at most once. Canceled key
        // events are skipped.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (event.isCanceled()) return false;

          switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
              return prosseguir();
          }
        }
        return false;
      }
    });

    final Button btnConfirmar = (Button) findViewById(R.id.btnConfirmar);
    btnConfirmar.setTypeface(font19);
    btnConfirmar.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        prosseguir();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Back needs no confirmation. It cancels the connection first and finishes with result code 2,
    // which the caller can tell apart from RESULT_CANCELED (0).
    AppState.connection.cancel();

    setResult(2);
    finish();
  }
}
