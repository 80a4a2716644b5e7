/*
 * Fills in the last card details and hands the transaction to the connection. The screen shows the
 * same card header, status icon and tag 18 product label as the value screen. prosseguir requires
 * plate and identification; odometer may be empty. It writes odometer to tag 20, plate to tag 21
 * and identification to tag 19, then calls AppState.connection.proceed with this activity. Cancel
 * ends with RESULT_CANCELED after confirmation, and back ends with result 2.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.AppState;

/**
 * Vehicle step: takes odometer, plate and identification, then submits the transaction through
 * AppState.connection.
 */
public class CartaoCombustivelVeiculo extends MenuActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abastecimento_veiculo);
        
        // The screen is locked to portrait, as on the value screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

        Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        TextView txtSN = (TextView)findViewById(R.id.txtSN);
        TextView mTxtDiagMsgDecodificada = (TextView)findViewById(R.id.txtDiagMsgDecodificada);
        
        txtSN.setTypeface(font);
        mTxtDiagMsgDecodificada.setTypeface(font);
        txtSN.setText(AppState.maskedCardNumber);
        mTxtDiagMsgDecodificada.setText(AppState.cardHolderName);
        
        ImageView imgStatus = (ImageView)findViewById(R.id.img_status_erro);        

        // The status icon is picked from the same AppState card values the value screen uses.
        int img = getErrorMessageId(AppState.productCode, AppState.maskedCardNumber, 
            AppState.cardAid, AppState.applicationLabel);
        imgStatus.setImageResource(img);

        TextView mTextFonteLabels = (TextView)findViewById(R.id.labelKM);
        // The ids labelKM2 and labelKM3, and txtKM2 and txtKM3 below, belong to the plate and
        // identification fields, as the variables assigned from them show.
        TextView mTextViewPlaca = (TextView)findViewById(R.id.labelKM2);
        TextView mTextViewIdentificacao = (TextView)findViewById(R.id.labelKM3);
        TextView mTextLabelProduto = (TextView)findViewById(R.id.lblQualCombustivel);
        
        mTextFonteLabels.setTypeface(font);
        mTextViewPlaca.setTypeface(font);
        mTextViewIdentificacao.setTypeface(font);
        mTextLabelProduto.setTypeface(font);

        Button btn = (Button)findViewById(R.id.btnOK);

        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        String txt = "Prosseguir";
        Integer resid = 0;
        styler.styleButton(btn, txt);

        Button btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                // When isRapidClick returns true, the tap is ignored.
                if(isRapidClick()) return;

                AlertDialog.Builder alert = new AlertDialog.Builder(CartaoCombustivelVeiculo.this);
                alert.setTitle("Atenção");
                alert.setMessage("Você deseja cancelar a transação?");
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The screen ends with RESULT_CANCELED rather than 2, so it is not treated
                        // as a step back to the previous screen.
                        CartaoCombustivelVeiculo.this.setResult(RESULT_CANCELED);
                        CartaoCombustivelVeiculo.this.finish();
                    }
                });
                alert.setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // "Não" only closes the dialog.
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        this.etKM = ((EditText)findViewById(R.id.txtKM));
        this.etKM.setTypeface(font);
        this.etKM.setGravity(Gravity.CENTER);
        this.etPlaca = ((EditText)findViewById(R.id.txtKM2));
        // Only the plate field is explicitly enabled; the other two keep their state from the
        // layout.
        this.etPlaca.setEnabled(true);
        this.etPlaca.setGravity(Gravity.CENTER);
        this.etIdentificacao = ((EditText)findViewById(R.id.txtKM3));
        this.etIdentificacao.setGravity(Gravity.CENTER);

        this.etKM.setTypeface(font);
        this.etPlaca.setTypeface(font);
        this.etIdentificacao.setTypeface(font);

        // This is the same code-to-label mapping as CartaoCombustivelValor, read from tag 18 as
        // written by the product list.
        String produtoCartao = AppState.transaction.getTagValue(18);
        if("01".equals(produtoCartao)) mTextLabelProduto.setText("Gasolina");
        else if("02".equals(produtoCartao)) mTextLabelProduto.setText("Álcool");
        else if("03".equals(produtoCartao)) mTextLabelProduto.setText("Diesel");
        else if("04".equals(produtoCartao)) mTextLabelProduto.setText("GNV");
        else if("05".equals(produtoCartao)) mTextLabelProduto.setText("Combustível de Aviação");
        else if("06".equals(produtoCartao)) mTextLabelProduto.setText("Óleo");
        else if("07".equals(produtoCartao)) mTextLabelProduto.setText("Lavagem");
        else if("08".equals(produtoCartao)) mTextLabelProduto.setText("Borracharia");
        else if("09".equals(produtoCartao)) mTextLabelProduto.setText("Óleo Marítimo");
        else if("10".equals(produtoCartao)) mTextLabelProduto.setText("Graxa");
        else if("11".equals(produtoCartao)) mTextLabelProduto.setText("Outros");
        else if("17".equals(produtoCartao)) mTextLabelProduto.setText("Gasolina Aditivada");
        else if("12".equals(produtoCartao)) mTextLabelProduto.setText("Gás GLP");
        else if("13".equals(produtoCartao)) mTextLabelProduto.setText("Filtro de Ar");
        else if("14".equals(produtoCartao)) mTextLabelProduto.setText("Filtro de Óleo");
        else if("15".equals(produtoCartao)) mTextLabelProduto.setText("Óleo Lubrificante");
        else if("16".equals(produtoCartao)) mTextLabelProduto.setText("Filtro de Combustível");
        else if("18".equals(produtoCartao)) mTextLabelProduto.setText("Serviço de Oficina");
    }
    
    private void finishActivity()
    {
        // Result 2 sends the user back to the value screen.
        setResult(2);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishActivity();
    }

    private EditText etKM;
    private EditText etPlaca;
    private EditText etIdentificacao;

    public void prosseguir(View view)
    {
        if(isRapidClick()) return;
        
        // The odometer stays "" when its field is empty, so tag 20 is written as an empty string.
        String km = "";
        String placa = this.etPlaca.getText().toString();
        String identificacao = this.etIdentificacao.getText().toString();
        if(this.etKM.getText().length() > 0) km = this.etKM.getText().toString();

        // If either the plate or the identification is empty, nothing is stored and the screen
        // stays open. All three tags are written only after both checks pass.
        if(placa.length() == 0) return;
        if(identificacao.length() == 0) return;

        AppState.transaction.putTagValue(20, km);
        AppState.transaction.putTagValue(21, placa);
        AppState.transaction.putTagValue(19, identificacao);

        // No result is set here; what happens next depends on AppState.connection.proceed, which
        // receives this activity.
        AppState.connection.proceed(this);
    }
}
