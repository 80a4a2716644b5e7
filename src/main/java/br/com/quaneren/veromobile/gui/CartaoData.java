/*
 * Shows the transaction amount and lets the user pick a date after today. prosseguir then writes
 * tag 15 as "D" and tag 14 as the month and day of that date. The amount comes from tag 5 in cents
 * and is shown in pt-BR currency format. The date field starts one month ahead, and the picker
 * listener replaces any date that is not after today with tomorrow. Depending on bit 0x8 of
 * AppState.status, prosseguir either opens CartaoSeguranca or submits through AppState.connection.
 * Back cancels the connection and ends with result 2.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.AppState;

public class CartaoData extends MenuActivity {

    int modo = 1;
    TextView dataField;
    /**
     * Holds the amount from tag 5 as a number of cents.
     */
    Double valorCentavos;
    Locale localePt = new Locale("pt", "BR");
    DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(this.localePt);
    /**
     * Uses pt-BR symbols, so 123456 cents becomes 1234.56, which formats as "1.234,56".
     */
    DecimalFormat moedaFormat = new DecimalFormat("###,###,##0.00", this.formatSymbols);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_data);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

        TextView mTituloTela = (TextView)findViewById(R.id.txtTituloPicker);
        TextView mTxtViewValor = (TextView)findViewById(R.id.textViewValor);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densidade = metrics.densityDpi;
        // 120 dpi is the low-density bucket; only there is the title shrunk to 20.
        if (densidade == 120) {
            mTituloTela.setTextSize(20);
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        TextView txtSN = (TextView)findViewById(R.id.txtSN);
        TextView mTxtDiagMsgDecodificada = (TextView)findViewById(R.id.txtDiagMsgDecodificada);

        txtSN.setTypeface(font);
        mTxtDiagMsgDecodificada.setTypeface(font);
        txtSN.setText(AppState.maskedCardNumber);
        mTxtDiagMsgDecodificada.setText(AppState.cardHolderName);

        Button btn = (Button)findViewById(R.id.btnOK);
        btn.setTypeface(font);

        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        String txt = "Prosseguir";
        Integer resid = 0;
        styler.styleButton(btn, txt);

        Button btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // When isRapidClick returns true, the tap is dropped.
                if (isRapidClick()) {
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(CartaoData.this);

                alert.setTitle("Atenção!");
                alert.setMessage("Você deseja cancelar a transação?");
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "Sim" ends the screen with RESULT_CANCELED.
                        CartaoData.this.setResult(RESULT_CANCELED);
                        CartaoData.this.finish();
                    }
                });
                alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        txtSN.setTypeface(font);
        mTituloTela.setTypeface(font);
        mTxtViewValor.setTypeface(font);


        this.valorInput = ((EditText)findViewById(R.id.txtValorPrincipal));
        // Tag 5 must already hold a digit string, such as the one CartaoCombustivelValor writes. A
        // null value makes toString throw, and non-digit text makes parseDouble throw, both inside
        // onCreate.
        this.valorCentavos = Double.parseDouble(AppState.transaction.getTagValue(5).toString());
        this.valorInput.setText(this.moedaFormat.format(this.valorCentavos / 100.0D));
        this.valorInput.setTypeface(font);
        // The amount is shown only; the field cannot be edited.
        this.valorInput.setEnabled(false);


        // The picker opens one month ahead, the same as the default text.
        this.calendario.add(Calendar.MONTH, 1);


        this.dataField = ((TextView)findViewById(R.id.txtData));
        this.dataField.setEnabled(true);

        // default date is one month from today
        Calendar calendarTmp = Calendar.getInstance();
        calendarTmp.add(Calendar.MONTH, 1);
        // Locale.US keeps the digits ASCII. prosseguir's substring positions depend on this exact
        // dd/MM/yyyy layout.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dataDia = sdf.format(calendarTmp.getTime());
        this.dataField.setText(dataDia);

        this.dataField.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if(isRapidClick()) {
                    return;
                }
                // Calendar.MONTH is 0-based, and the dialog takes the month 0-based as well.
                new DatePickerDialog(CartaoData.this, CartaoData.this.dateSetListener,
                                     CartaoData.this.calendario.get(Calendar.YEAR), CartaoData.this.calendario.get(Calendar.MONTH), 
                                     CartaoData.this.calendario.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Created with the activity, before onCreate adds one month to it. It keeps the last picked
     * date, so reopening the picker starts from there.
     */
    Calendar calendario = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            String dataHoje = "";

            // calendario takes the picked date before the check below. A rejected date therefore
            // remains the picker's starting point even though the field shows tomorrow.
            CartaoData.this.calendario.set(Calendar.YEAR, year);
            CartaoData.this.calendario.set(Calendar.MONTH, monthOfYear);
            CartaoData.this.calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                dataHoje = sdf.format(CartaoData.this.calendario.getTime());
                Time hoje = new Time(Time.getCurrentTimezone());
                hoje.setToNow();
                // Today is formatted as MM/dd/yyyy and parsed with sdf2, so it is a midnight date
                // with no time of day.
                String hojeStr = hoje.format("%m/%d/%Y");

                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                // Formatting and then reparsing drops calendario's time of day, so both sides are
                // compared as whole days.
                Date dataDigitada = sdf2.parse(sdf2.format(CartaoData.this.calendario.getTime()));
                Date dataIgualAHoje = sdf2.parse(hojeStr);


                // a date that is not after today is replaced by tomorrow
                long diferenca = dataDigitada.getTime() - dataIgualAHoje.getTime();
                // Picking today gives a difference of 0, which is 0 days, so the date becomes
                // tomorrow. Picking tomorrow gives 86400000 ms, which is 1 day, so the picked date
                // is kept.
                long diasPassados = diferenca / 86400000L;
                if (diasPassados < 1L)
                {
                    sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    dataHoje = sdf.format(c.getTime());
                }
                CartaoData.this.dataField.setText(dataHoje);
            }
            catch (ParseException e)
            {
                // A parse failure skips the setText, so the field keeps its previous date.
                e.printStackTrace();
            }
        }
    };

    private EditText valorInput;

    public void prosseguir(View view)
    {
        if(isRapidClick()) {
            return;
        }
        AppState.transaction.putTagValue(15, "D");

        // month followed by day, taken from the dd/MM/yyyy text
        String data = this.dataField.getText().toString();
        // Characters 3 and 4 are the month and characters 0 and 1 the day, always giving four
        // characters. This relies on the field holding the 10-character text set by onCreate or
        // the listener.
        String validade = data.substring(3, 5) + 
        data.substring(0, 2);   

        AppState.transaction.putTagValue(14, validade);

        // When bit 0x8 of AppState.status is set, the security screen comes first. Otherwise
        // the transaction is submitted from here.
        if ((AppState.status & 0x8) > 0)
        {
            Intent it = new Intent(CartaoData.this, CartaoSeguranca.class);
            // CartaoSeguranca is started for a result with the same request code, 9999, used
            // across this flow.
            startActivityForResult(it, 9999);
        }
        else
        {
            AppState.connection.proceed(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back cancels the pending connection before returning result 2 to the previous screen.
        AppState.connection.cancel();
        setResult(2);
        finish();
    }
}
