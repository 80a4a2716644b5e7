/*
 * Prompt shown while a PIN is awaited; no input is read here. It shows the masked card number, the
 * holder name and the amount from tag 5 of AppState.transaction, which is held in cents. It plays
 * a frame animation chosen by the reader type and can read the sale aloud through TextToSpeech.
 * The activity stores itself in AppState.passwordScreen, and its public instrucaoTexto field can
 * be reached through that reference. The animation runs only while the window has focus, and the
 * speech engine is shut down in onDestroy.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AnimationController;
import unnamed.BaseTerminal;
import unnamed.MenuActivity;
import unnamed.AppState;

public class CartaoSenha extends MenuActivity {

    private TextToSpeech synthesizer;
    private String textoVenda;

    private AnimationController animador;

    /**
     * Public, so code holding AppState.passwordScreen can reach the instruction text view.
     */
    public TextView instrucaoTexto;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartaosenha);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final TextView payTitle = (TextView) findViewById(R.id.instrucao);
        instrucaoTexto = ((TextView) findViewById(R.id.instrucaoSenha));

        final Typeface type = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        payTitle.setTypeface(type);
        instrucaoTexto.setTypeface(type);

        final TextView viewLblAid = ((TextView) findViewById(R.id.lblAid));
        final TextView viewLblErrorMessage = ((TextView) findViewById(R.id.lblErrorMessage));

        viewLblAid.setTypeface(type);
        viewLblErrorMessage.setTypeface(type);

        viewLblAid.setText(AppState.maskedCardNumber);

        viewLblErrorMessage.setText(AppState.cardHolderName);

        final TextView viewSaldo = (TextView) findViewById(R.id.transactionamount);

        viewSaldo.setTypeface(type);

        final StringBuilder sb = new StringBuilder();

        sb.append("Valor a pagar: ");

        // Tag 5 is read as cents.
        final String total = AppState.transaction.getTagValue(5);
        final Locale brasil = new Locale("pt", "BR");
        final DecimalFormatSymbols simbolo = new DecimalFormatSymbols(brasil);
        final DecimalFormat df = new DecimalFormat("###,###,##0.00", simbolo);

        // "12345" / 100 gives 123.45, shown as "R$ 123,45" with pt-BR symbols, and "123456789"
        // gives "R$ 1.234.567,89". An empty tag leaves only the prefix, and a non-numeric tag
        // makes parseDouble throw NumberFormatException.
        sb.append(total.length() > 0 ? "R$ " + df.format(Double.parseDouble(total) / 100) : "");

        viewSaldo.setText(sb.toString());

        // Only the exact string "0" hides the amount line.
        if (AppState.transaction.getTagValue(5).equals("0")) viewSaldo.setVisibility(View.GONE);

        final ImageView errorLogoImage = (ImageView) findViewById(R.id.erroIconImageView);
        errorLogoImage.setImageResource(getErrorMessageId(
                AppState.productCode,
                AppState.maskedCardNumber,
                AppState.cardAid,
                AppState.applicationLabel));

        final ImageView myImageView = (ImageView) findViewById(R.id.pinpad);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only medium-density screens (160 dpi) get a fixed 184x258 pixel size for the pinpad
        // image, centered below the card icon with a 15-pixel top margin. Every other density
        // keeps the size set in the layout.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                final ImageView cartao = (ImageView) findViewById(R.id.cartaoIconImageView);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(184, 258);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.BELOW, cartao.getId());
                params.setMargins(0, 15, 0, 0);
                myImageView.setLayoutParams(params);
                break;
        }

        animador = new AnimationController(myImageView);
        // The reader type picks the frame set. A BaseTerminal reader gets five insertpin frames,
        // the last with duration 4000. Any other reader first has its card icon reset to step 0,
        // then gets the insert-card and card steps 1 to 10, ending on the type-the-PIN frame with
        // duration 2000.
        if (AppState.reader instanceof BaseTerminal) {
            animador.addFrame(R.drawable.insertpin1, 500);
            animador.addFrame(R.drawable.insertpin2, 500);
            animador.addFrame(R.drawable.insertpin3, 500);
            animador.addFrame(R.drawable.insertpin4, 500);
            animador.addFrame(R.drawable.insertpin5, 4000);
        } else {
            final ImageView cartaoIcon = (ImageView) findViewById(R.id.cartao);
            cartaoIcon.setImageResource(R.drawable.cartao_mockup_step0);
            animador.addFrame(R.drawable.insert_card, 500);
            animador.addFrame(R.drawable.cartao_mockup_step1, 300);
            animador.addFrame(R.drawable.cartao_mockup_step2, 300);
            animador.addFrame(R.drawable.cartao_mockup_step3, 300);
            animador.addFrame(R.drawable.cartao_mockup_step4, 300);
            animador.addFrame(R.drawable.cartao_mockup_step5, 300);
            animador.addFrame(R.drawable.cartao_mockup_step6, 300);
            animador.addFrame(R.drawable.cartao_mockup_step7, 300);
            animador.addFrame(R.drawable.cartao_mockup_step8, 300);
            animador.addFrame(R.drawable.cartao_mockup_step9, 300);
            animador.addFrame(R.drawable.cartao_mockup_step10, 300);
            animador.addFrame(R.drawable.digite_a_senha, 2000);
        }

        AppState.passwordScreen = this;

        // The language can only be set once onInit reports SUCCESS. Brazilian Portuguese is tried
        // first, and US English is used when its data is missing or unsupported. If init fails, no
        // language is set.
        synthesizer = new TextToSpeech(getBaseContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status == TextToSpeech.SUCCESS) {
                    final int result = synthesizer.setLanguage(new Locale("pt", "BR"));
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        synthesizer.setLanguage(Locale.US);
                    }
                }
            }
        });
        // 0.9 is slightly slower than the normal rate of 1.0.
        synthesizer.setSpeechRate((float) 0.9);

        final String amount = AppState.transaction.getTagValue(5);
        // Speech text is built only for a non-empty amount other than "0". Otherwise textoVenda
        // stays null and the volume button does nothing.
        if (amount.length() > 0 && !amount.equals("0")) {
            // O valor vem em centavos: os dois últimos dígitos são a fração
            final int integer = Integer.parseInt(amount) / 100;
            final int fraction = Integer.parseInt(amount) % 100;
            final String moeda = integer == 1 ? "real" : "reais";
            final String centavos = fraction == 1 ? "centavo" : "centavos";
            // Singular words are used only for exactly 1, and a zero part is left out. For
            // example, "12345" gives "123 reais e 45 centavos.", "100" gives "1 real." and "5"
            // gives "5 centavos.". parseInt throws for amounts above Integer.MAX_VALUE.
            final String dinheiro = (integer != 0 && fraction != 0) ? integer + " " + moeda + " e " + fraction + " " + centavos + "." : integer != 0 ? integer + " " + moeda + "." : fraction + " " + centavos + ".";
            textoVenda = "Venda " + AppState.terminal.getLabel() + ", no valor de " + dinheiro;
        }

        final View botaoVolume = findViewById(R.id.menu_button_volume);

        botaoVolume.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(final View v) {
                        if (isRapidClick()) return;

                        // The four-argument speak with an utterance id exists from API 21 onward,
                        // and older devices use the three-argument form. QUEUE_FLUSH drops any
                        // speech still playing, so each tap starts the sentence over.
                        if (textoVenda != null && !textoVenda.isEmpty()) if (Build.VERSION.SDK_INT >= 21)
                            synthesizer.speak(textoVenda, TextToSpeech.QUEUE_FLUSH, null, null);
                        else synthesizer.speak(textoVenda, TextToSpeech.QUEUE_FLUSH, null);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine held since onCreate.
        if (synthesizer != null) synthesizer.shutdown();
    }

    @Override
    public void onBackPressed() {
        if (isRapidClick()) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Atenção");
        builder.setMessage("Você deseja cancelar a transação?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface di,
                                final int id) {

                // Only the confirmed path cancels the connection and finishes with
                // RESULT_CANCELED. Unlike on the security-code screens, back here never returns
                // result code 2.
                AppState.connection.cancel();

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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once views have been laid out, so their positions are known. If the pinpad image's
        // top lies above the amount text's bottom, the amount is hidden so the two do not overlap.
        final ImageView firstImage = (ImageView) findViewById(R.id.pinpad);
        final TextView transactionAmount = (TextView) findViewById(R.id.transactionamount);

        if (firstImage.getTop() < transactionAmount.getBottom()) transactionAmount.setVisibility(android.view.View.GONE);

        // The animation runs only while this window has focus. It stops when the cancel dialog or
        // another screen takes focus and restarts when focus comes back.
        if (hasFocus) animador.startAnimation();
        else animador.stopAnimation();
    }
}
