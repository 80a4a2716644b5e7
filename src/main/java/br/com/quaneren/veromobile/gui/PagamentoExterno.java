/*
 * Entry point for other apps that ask for a payment, a reversal or a payment-blocking setting
 * change, answered through the activity result. onCreate prepares a fresh AppState transaction and
 * reads the request from the intent action and extras, setting AppState.cancelled for an accepted
 * payment or reversal. onStart then either answers a settings request at once or, when
 * checkPinpadState() is 2, hands off to ConnectionHandle.proceed or Processando; with any other
 * state it opens MenuVero first. The screen opened reports back to onActivityResult, which copies
 * its result, closes the reader in the background and finishes.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.AuthorizationRecord;
import unnamed.ConnectionHandle;
import unnamed.MenuActivity;
import unnamed.ReversalCancelTransaction;
import unnamed.BaseTransaction;

/**
 * Essa activity eh chamada por outras aplicacoes para realizar um pagamento ou estorno.
 * Quem tiver necessidade de invocar essa activity, deve usar as string "br.com.vero.PAGAR" ou
 * "br.com.vero.ESTORNAR" no atributo action da Intent utilizada na chamada.
 */
public class PagamentoExterno extends MenuActivity {
    /**
     * Intent action read in onCreate. Both the quaneren and vero spellings of PAGAR and ESTORNAR
     * are accepted.
     */
    private String action;
    /**
     * Also set by onActivityResult, so an onStart that comes after a result never starts a second
     * flow.
     */
    private boolean resultReceived = false;

    /**
     * Closes the reader if it is still connected. Then, on the UI thread, it hides the progress
     * dialog, clears AppState.cancelled and finishes, which delivers the result set in
     * onActivityResult.
     */
    final class ReaderCleanupTask extends AsyncTask {
        private ReaderCleanupTask() {
        }

        @Override
        protected final Object doInBackground(Object[] arrobject) {
            if (AppState.reader != null && AppState.reader.isConnected())
                AppState.reader.close("");
            return 0;
        }

        @Override
        protected final void onPostExecute(Object object) {
            dismissProgress();
            AppState.cancelled = false;
            finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // Result code 2, which PreDigitadaCancel returns on Back, is passed on as RESULT_CANCELED.
        // Every other code, and the data, go to the caller unchanged.
        setResult(result == 2 ? RESULT_CANCELED : result, data);
        resultReceived = true;

        if (AppState.reader != null && AppState.reader.isConnected())
            showProgress("Desligando o leitor de cartões");

        // Below API 11 the task uses plain execute. From 11 on it is put on the thread pool
        // explicitly.
        if (Build.VERSION.SDK_INT >= 11)
            new ReaderCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        else
            new ReaderCleanupTask().execute(new Void[]{null});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagamentoexterno);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = this.getIntent().getExtras();

        // Every request starts from a reset AppState with a new transaction bound to the reader
        // and a new ConnectionHandle, which onStart uses for payments.
        initPinpad();
        AppState.reset();
        AppState.transaction = BaseTransaction.create();
        AppState.transaction.reader = AppState.reader;
        AppState.connection = new ConnectionHandle();

        // carrega action e parametros
        this.action = this.getIntent().getAction();
        if (extras != null) {
            // A payment needs a VALOR extra, whose int value is written as a decimal string into
            // tag 5. AppState.cancelled is set for both accepted request kinds, but only the
            // reversal path checks it later.
            if (("br.com.quaneren.PAGAR".equals(this.action) || "br.com.vero.PAGAR".equals(this.action)) && extras.containsKey("VALOR")) {
                AppState.cancelled = true;
                AppState.transaction.putTagValue(5, ""+extras.getInt("VALOR"));
            } else if (("br.com.quaneren.ESTORNAR".equals(this.action) || "br.com.vero.ESTORNAR".equals(this.action)) && extras.containsKey("NSU")
                    && extras.getString("NSU") != null && extras.getString("NSU").length() >= 8) {
                // An NSU of at least 8 characters is split: the first 8 go to tag 16 and the rest
                // to tag 17. For example, a 14-character NSU gives 8 characters to tag 16 and 6 to
                // tag 17, while exactly 8 leaves tag 17 empty. The full NSU is used for the record
                // lookup.
                String nsu = extras.getString("NSU");
                String string2 = nsu.substring(8, nsu.length());
                String tmpDate = nsu.substring(0, 8);
                AuthorizationRecord authorizationRecord = BaseTransaction.records.findRecord("BRS", nsu);
                // The reversal is accepted only when a record exists and its PAN field is
                // non-empty. Otherwise this branch does not set AppState.cancelled, and onStart
                // answers with an error when the flag is false.
                if (authorizationRecord != null && authorizationRecord.fields.get("PAN").length() != 0) {
                    AppState.cancelled = true;
                    AppState.terminal = new ReversalCancelTransaction();
                    // The reversal works on a second new transaction, handed to prepareReprint
                    // before its tags are written.
                    AppState.transaction = BaseTransaction.create();
                    ((ReversalCancelTransaction) AppState.terminal).prepareReprint(AppState.transaction);
                    AppState.transaction.putTagValue(17, string2);
                    AppState.transaction.putTagValue(16, tmpDate);
                    AppState.transaction.putTagValue(9, "986");
                    AppState.transaction.putTagValue(72, this.getDeviceIdentifier());
                    AppState.status = 0;
                }
            }
        }
        // A rooted device ends the activity here. Finishing inside onCreate skips onStart, so no
        // request is carried out.
        if (isDeviceRooted())
            finish();
    }

    @Override
    protected void onDestroy() {
        if (AppState.reader != null) {
            AppState.reader.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again, before onActivityResult, when the screens opened here close: the
        // request is handled once
        if (this.resultReceived)
            return;
        this.resultReceived = true;
        boolean bl = false;
        Bundle extras = this.getIntent().getExtras();
        // Extras without VALOR and NSU are settings requests answered directly. bl stays false for
        // them, so none of the payment code below runs.
        if (extras != null && !extras.containsKey("VALOR") && !extras.containsKey("NSU")) {
            if (extras.getString("VERSAO") != null) {
                Intent intent = new Intent();
                intent.putExtra("VERSAO", BaseTransaction.getVersion());
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
            // Blocking saves the caller's message for the payments toast. When payments are
            // already blocked ("2"), it returns RESULT_OK at once. Otherwise it sets "1" and opens
            // MenuVero, whose onStart asks the user and finishes with the answer, which reaches
            // onActivityResult here.
            if (extras.getString("BLOQUEAR_PAGAMENTO_EMBUTIDO") != null) {
                String tmpString = extras.getString("BLOQUEAR_PAGAMENTO_EMBUTIDO");
                Intent intent = new Intent(this, MenuVero.class);
                BaseTransaction.configStore.put("BRS", "MSGBLQPGTO", tmpString);
                if (BaseTransaction.configStore.get("BRS", "BLQPGTO").equals("2")) {
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    BaseTransaction.configStore.put("BRS", "BLQPGTO", "1");
                    startActivityForResult(intent, 9999);
                }

            }
            if (extras.getString("HABILITAR_PAGAMENTO_EMBUTIDO") != null) {
                BaseTransaction.configStore.put("BRS", "BLQPGTO", "0");
                setResult(RESULT_OK, null);
                finish();
            }
        } else {
            bl = true;
        }
        // A payment or reversal runs only with pinpad state 2. Otherwise MenuVero is opened, and
        // its result ends this activity through onActivityResult.
        if (bl)
            if (checkPinpadState() == 2) {
                if ("br.com.quaneren.ESTORNAR".equals(this.action) || "br.com.vero.ESTORNAR".equals(this.action)) {
                    if (AppState.cancelled) {
                        Intent tmpIntent = new Intent(this, Processando.class);
                        tmpIntent.putExtra("geraComprovante", "0");
                        this.startActivityForResult(tmpIntent, 9999);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("ERRO", "Solicitação inválida.");
                        // Calls onActivityResult directly with -1, the value of RESULT_OK, and an
                        // ERRO extra. The caller therefore receives a success code carrying the
                        // error message, and the reader cleanup still runs.
                        this.onActivityResult(1, -1, intent);
                    }
                } else
                    AppState.connection.proceed(this);
            } else
                this.startActivityForResult(new Intent(this, MenuVero.class), 9999);
    }

}
