/*
 * Collects the main and secondary amounts for the product chosen on the list screen, then
 * continues to CartaoCombustivelVeiculo. It shows the card number, holder name and status icon
 * from AppState, and turns the code in tag 18 into a product label. prosseguir writes the amounts
 * to tags 5 and 22 as digit-only strings and the currency to tag 9 before starting the next
 * screen. Cancel asks for confirmation and ends with RESULT_CANCELED. Back ends with result 2.
 * isRapidClick and getErrorMessageId are inherited from MenuActivity.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.MoneyTextWatcher;
import unnamed.AppState;

public class CartaoCombustivelValor extends MenuActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abastecimento_valores);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView mTxtTitulo = (TextView)findViewById(R.id.txtTitulo);
        TextView mTxtPrograma = (TextView)findViewById(R.id.txtPrograma);
        TextView mLblCombustivel = (TextView)findViewById(R.id.lblQualCombustivel);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densidade = metrics.densityDpi;

        // 120 dpi is Android's low-density bucket. Only there is the title shrunk to 20; every
        // other density keeps the layout's size.
        if(densidade == 120) mTxtTitulo.setTextSize(20);

        Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        TextView txtSN = (TextView)findViewById(R.id.txtSN);
        TextView mTxtDiagMsgDecodificada = (TextView)findViewById(R.id.txtDiagMsgDecodificada);

        txtSN.setTypeface(font);
        mTxtDiagMsgDecodificada.setTypeface(font);
        mTxtTitulo.setTypeface(font);
        mTxtPrograma.setTypeface(font);
        mLblCombustivel.setTypeface(font);
        // The card number and holder name are read from AppState, not from the intent.
        txtSN.setText(AppState.maskedCardNumber);
        mTxtDiagMsgDecodificada.setText(AppState.cardHolderName);

        ImageView imgStatus = (ImageView)findViewById(R.id.img_status_erro);

        // The status icon is chosen from the last card values held in AppState.
        int img = getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, 
            AppState.cardAid, AppState.applicationLabel);

        imgStatus.setImageResource(img);

        Button btn = (Button)findViewById(R.id.btnOK);

        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        String txt = "Prosseguir";
        Integer resid = 0;
        styler.styleButton(btn, txt);

        Button btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view)
            {
                // When the inherited isRapidClick returns true, the tap is dropped and no dialog
                // opens.
                if(isRapidClick()) return;

                AlertDialog.Builder alert = new AlertDialog.Builder(CartaoCombustivelValor.this);
                alert.setTitle("Atenção");
                alert.setMessage("Você deseja cancelar a transação?");
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // RESULT_CANCELED is not 2. If it reaches the product list, that screen
                        // passes it up and closes instead of staying open.
                        CartaoCombustivelValor.this.setResult(RESULT_CANCELED);
                        CartaoCombustivelValor.this.finish();
                    }
                });
                alert.setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // "Não" only closes the dialog; the screen stays as it was.
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        txtSN.setTypeface(font);
        mTxtTitulo.setTypeface(font);

        this.etValorPrincipal = ((EditText)findViewById(R.id.txtValorPrincipal));
        // The watcher is attached before the initial "0,00" text is set, so that text also goes
        // through the MoneyTextWatcher.
        this.etValorPrincipal.addTextChangedListener(new MoneyTextWatcher(this.etValorPrincipal));
        this.etValorPrincipal.setText("0,00");
        this.etValorPrincipal.setTypeface(font);
        this.etValorPrincipal.setGravity(Gravity.CENTER);
        this.etValorSecundario = ((EditText)findViewById(R.id.txtValorSecundario));
        this.etValorSecundario.addTextChangedListener(new MoneyTextWatcher(this.etValorSecundario));
        this.etValorSecundario.setText("0,00");
        this.etValorSecundario.setTypeface(font);
        this.etValorSecundario.setGravity(Gravity.CENTER);
        // Tag 18 was written by the product list before this screen started. The literal-first
        // equals means a null code matches nothing. An unmatched code leaves the label with the
        // layout's text. Codes 01 to 03 and 17 are matched here but are not offered by the product
        // list.
        String codigoProduto = AppState.transaction.getTagValue(18);
        if("01".equals(codigoProduto)) mLblCombustivel.setText("Gasolina");
        else if("02".equals(codigoProduto)) mLblCombustivel.setText("Álcool");
        else if("03".equals(codigoProduto)) mLblCombustivel.setText("Diesel");
        else if("04".equals(codigoProduto)) mLblCombustivel.setText("GNV");
        else if("05".equals(codigoProduto)) mLblCombustivel.setText("Combustível de Aviação");
        else if("06".equals(codigoProduto)) mLblCombustivel.setText("Óleo");
        else if("07".equals(codigoProduto)) mLblCombustivel.setText("Lavagem");
        else if("08".equals(codigoProduto)) mLblCombustivel.setText("Borracharia");
        else if("09".equals(codigoProduto)) mLblCombustivel.setText("Óleo Marítimo");
        else if("10".equals(codigoProduto)) mLblCombustivel.setText("Graxa");
        else if("11".equals(codigoProduto)) mLblCombustivel.setText("Outros");
        else if("17".equals(codigoProduto)) mLblCombustivel.setText("Gasolina Aditivada");
        else if("12".equals(codigoProduto)) mLblCombustivel.setText("Gás GLP");
        else if("13".equals(codigoProduto)) mLblCombustivel.setText("Filtro de Ar");
        else if("14".equals(codigoProduto)) mLblCombustivel.setText("Filtro de Óleo");
        else if("15".equals(codigoProduto)) mLblCombustivel.setText("Óleo Lubrificante");
        else if("16".equals(codigoProduto)) mLblCombustivel.setText("Filtro de Combustível");
        else if("18".equals(codigoProduto)) mLblCombustivel.setText("Serviço de Oficina");
    }

    private void finishActivity()
    {
        // Result 2 makes the product list stay open instead of closing.
        setResult(2);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishActivity();
    }

    private EditText etValorPrincipal;
    private EditText etValorSecundario;

    public void prosseguir(View view)
    {
        if(isRapidClick()) return;

        // Nothing happens while the main amount reads exactly "0,00". The secondary amount may
        // stay at zero.
        if(this.etValorPrincipal.getText().toString().equals("0,00")) return;

        Intent it = new Intent(CartaoCombustivelValor.this, CartaoCombustivelVeiculo.class);

        // amounts are stored as digits only, without separators
        String valorPrincipalStr = this.etValorPrincipal.getText().toString();
        // Both separators are removed, so the amount becomes a count of cents. For example,
        // "1.234,56" becomes "123456". CartaoData later divides tag 5 by 100 to show it again.
        String valorPrincipal = valorPrincipalStr.replace(",", "").replace(".", "");
        AppState.transaction.putTagValue(5, valorPrincipal);

        // 986 is the ISO 4217 numeric code for the Brazilian real. It is stored in tag 9 on every
        // pass.
        String currencyCode = "986";
        AppState.transaction.putTagValue(9, currencyCode);

        String valorSecundarioStr = this.etValorSecundario.getText().toString();
        String valorSecundario = valorSecundarioStr.replace(",", "").replace(".", "");
        // A secondary amount left at "0,00" is stored as "000".
        AppState.transaction.putTagValue(22, valorSecundario);

        // Uses the same request code, 9999, as the product list.
        startActivityForResult(it, 9999);
    }
}
