/*
 * Main menu screen: on creation it asks for a fixed list of runtime permissions, warns when there
 * is no network and checks for root on a background thread. On each start or resume it rebuilds
 * the display from the configuration store and the pinpad state. refreshDisplay stores
 * checkPinpadState() in the static terminalType, and the button handlers read it to choose between
 * pinpad selection, reader setup, the guide and the payment flows, all of which work through the
 * shared AppState. Payment blocking is driven by the BRS/BLQPGTO setting: PagamentoExterno sets it
 * to "1" before opening this screen for a result, and onStart then asks the user and finishes with
 * the answer.
 */
package br.com.quaneren.veromobile.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.BaseTerminal;
import unnamed.CardReaderSetup;
import unnamed.ConnectionHandle;
import unnamed.DateUtil;
import unnamed.MenuActivity;
import unnamed.PermissionHelper;
import unnamed.BaseTransaction;

public class MenuVero extends MenuActivity {
    /**
     * Every permission the app checks at start-up. onCreate shows its explanation dialog if any
     * one of them is not granted, and requestMissingPermissions requests only those still missing.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
            };

    /**
     * Trimmed BRS/MSGPOS value shown in the message label, reassigned on every refreshDisplay.
     */
    public static String posMessage = "";
    /**
     * Result of checkPinpadState() saved by refreshDisplay. The handlers below compare it with 0,
     * 1 and 2, so its value is only as current as the last refresh.
     */
    private static int terminalType;
    /**
     * Count of permission requests made so far. Callers pass it post-incremented, so the first
     * request receives 0 and requestMissingPermissions stops requesting after the call that
     * receives 49.
     */
    int permissionRetries = 0;

    /**
     * Shows the old-Android notice. 0 selects the warning that the app will stop working on this
     * version, and any other value selects the notice that it already has. Dismissing it only
     * closes the dialog.
     */
    private void showVersionAlert(int n) {
        String string = n == 0 ?
                "O Vero Mobile deixará de funcionar na versão de Android instalada em seu aparelho.\n Por favor, atualize para uma versão mais nova antes do dia 30 de junho."
                :
                "O Vero Mobile deixou de funcionar na versão de Android instalada em seu aparelho.\n Por favor, atualize imediatamente para uma versão mais nova.";
        new AlertDialog.Builder(this).
                setIcon(android.R.drawable.ic_dialog_alert).
                setTitle("Atenção").
                setMessage(string).
                setNegativeButton("Ok", null).
                show();
    }

    /**
     * Builds the list of required permissions whose check result is non-zero and asks for all of
     * them in one request. It does so only while the list is non-empty and currentRetry is below
     * 50. When all are granted nothing is requested, which ends the loop with
     * onRequestPermissionsResult.
     */
    final void requestMissingPermissions(int currentRetry) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String string : requiredPermissions) {
            if (PermissionHelper.checkPermission(this, string) != 0)
                arrayList.add(string);
        }
        if (!arrayList.isEmpty() && currentRetry < 50)
            PermissionHelper.requestPermissions(this, arrayList.toArray(new String[0]));
    }

    /**
     * Re-reads the pinpad and configuration state and applies it to the layout. It has to run
     * before any menu button is used, because terminalType is only set here.
     */
    private void refreshDisplay() {
        initPinpad();

        posMessage = BaseTransaction.configStore.get("BRS", "MSGPOS").trim();
        terminalType = checkPinpadState();
        TextView textView = findViewById(R.id.lblMenuTitulo);
        TextView textView2 = findViewById(R.id.lblMensagem);
        // Type 0 gets the larger text sizes (25 and 20), and any other type gets the smaller ones
        // (23 and 17).
        if (terminalType == 0) {
            textView.setTextSize(25);
            textView2.setTextSize(20);
        } else {
            textView.setTextSize(23);
            textView2.setTextSize(17);
        }
        textView2.setText(posMessage);
        RelativeLayout relativeLayout = findViewById(R.id.layout_botao_ativar);
        RelativeLayout relativeLayout2 = findViewById(R.id.layout_botao_guia);
        // Exactly one of the two buttons is visible: the guide button for type 2, the activation
        // button for every other type.
        if (terminalType != 2) {
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.GONE);
            relativeLayout2.setVisibility(View.VISIBLE);
        }
        String string = BaseTransaction.configStore.get("BRS", "AHST");
        String string2 = BaseTransaction.configStore.get("BRS", "APRT");
        // The test-mode label appears only for one specific BRS/AHST host and BRS/APRT port pair.
        // Nothing here hides it again, so once shown it stays visible for the life of this view.
        if (string.equals("pos-dev.example") && string2.equals("701")) {
            TextView textView3 = findViewById(R.id.lblTestMode);
            textView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Activation button. Type 0 opens SelecaoPinpad for the user to pick a pinpad, and any other
     * type starts a new CardReaderSetup after AppState.reset().
     */
    public void menuAtivar(View view) {
        if (isRapidClick())
            return;
        AppState.reset();
        if (terminalType == 0) {
            startActivityForResult(new Intent(this, SelecaoPinpad.class), 9999);
        } else {
            AppState.setupController = new CardReaderSetup();
            AppState.setupController.startSetupAfterReset(this);
        }
    }

    /**
     * Guide button: resets AppState and opens Guia, whose result the empty onActivityResult
     * ignores.
     */
    public void menuGuia(View view) {
        if (isRapidClick())
            return;
        AppState.reset();
        startActivityForResult(new Intent(this, Guia.class), 9999);
    }

    /**
     * Payments button. BLQPGTO equal to "2" means payments are blocked, and only the stored
     * MSGBLQPGTO text is shown as a toast. Type 1 goes to LeitorVazio, and any other type starts a
     * payment.
     */
    public void menuPagamentos(View view) {
        if (isRapidClick())
            return;
        boolean bl = BaseTransaction.configStore.get("BRS", "BLQPGTO").equals("2");
        String string = BaseTransaction.configStore.get("BRS", "MSGBLQPGTO");
        if (bl) {
            Toast.makeText(this, string, Toast.LENGTH_LONG).show();
        } else if (terminalType == 1) {
            // an E105 whose setup has not ended yet is set up before any payment
            startActivityForResult(new Intent(this, LeitorVazio.class), 9999);
        } else {
            // A payment needs a fresh transaction bound to the current reader before
            // ConnectionHandle.proceed takes over. The same steps appear in
            // PagamentoExterno.onCreate.
            AppState.reset();
            AppState.transaction = BaseTransaction.create();
            AppState.transaction.reader = AppState.reader;
            AppState.connection = new ConnectionHandle();
            AppState.connection.proceed(this);
        }
    }

    /**
     * Services button: same pattern as the guide, opening MenuServicos after a reset.
     */
    public void menuServicos(View view) {
        if (isRapidClick())
            return;
        AppState.reset();
        startActivityForResult(new Intent(this, MenuServicos.class), 9999);
    }

    /**
     * Left empty without calling super, so results from the screens opened here are dropped. The
     * menu is brought up to date instead by onStart and onResume when it comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sets up the layout and fonts, then runs three independent checks: permissions, network and
     * root.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuvero);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The title and message labels use the custom font from the app assets.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "conre19.TTF");
        TextView textView = findViewById(R.id.lblMenuTitulo);
        textView.setTypeface(typeface);
        TextView textView2 = findViewById(R.id.lblMensagem);
        textView2.setTypeface(typeface);

        // Only the first missing permission triggers the dialog, so at most one dialog is shown.
        // It cannot be cancelled, and its Ok button starts the request loop with the current retry
        // count.
        for (String permission : requiredPermissions) {
            if (PermissionHelper.checkPermission(this, permission) != 0) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Permissões")
                        .setCancelable(false)
                        .setMessage("O Vero necessita de todas as permissões habilitadas para funcionar corretamente.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestMissingPermissions(permissionRetries++);
                            }
                        }).show();
                break;
            }
        }
        // Check internet connection
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing manager, no active network, or an active network that is not connected all
        // count as offline.
        boolean hasInternet = cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

        // The offline alert is shown only while AppState.enabled is true, and it then clears the
        // flag. Later creations stay silent until the flag is set true again.
        if (!hasInternet && AppState.enabled) {
            new AlertDialog.Builder(this).
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setTitle("Atenção").
                    setMessage("Algumas funcionalidades exigem conexão de rede. Por favor, ative sua Internet.").
                    setNegativeButton("Ok", null).
                    show();
            AppState.enabled = false;
        }
        // The root check runs on the thread pool so the UI thread is not blocked. Its result comes
        // back in RootCheckTask.onPostExecute.
        new RootCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Disconnects the shared reader, if one exists, when the menu is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (AppState.reader != null)
            AppState.reader.disconnect();
        super.onDestroy();
    }

    /**
     * Only results for request code 6 are looked at here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6) {
            // permScore becomes 1 as soon as any result is non-zero, meaning denied. A length
            // mismatch between permissions and results also counts as failure. Either case makes
            // another request with the next retry number, bounded by the 50-call limit.
            int permScore = 0;
            for (int result : grantResults) {
                permScore |= result != 0 ? 1 : 0;
            }
            if (permScore != 0 || grantResults.length != permissions.length) {
                requestMissingPermissions(permissionRetries++);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // A reader still connected when the menu returns is powered off on a background thread
        // behind a progress dialog, and the display is refreshed only after that finishes;
        // otherwise it is refreshed at once. On a normal start refreshDisplay therefore runs
        // twice, once from onStart and once here.
        if (AppState.reader != null && AppState.reader.isConnected()) {
            showProgress("Desligando o leitor de cartões");
            new ReaderPowerOffTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else {
            refreshDisplay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshed before the checks below because the reader update offer reads terminalType.
        refreshDisplay();

        // Below API level 16 the old-version notice is rate-limited through BRS/ALERTA41. An empty
        // value means warn now and store DateUtil.sevenDaysFromNow(). A stored value equal to
        // DateUtil.today() while still before the limit means warn again and store a new value.
        // Once the limit is passed, notice 1 is shown on every start.
        if (Build.VERSION.SDK_INT < 16) {
            String string = BaseTransaction.configStore.getOrDefault("BRS", "ALERTA41", "");
            if (!string.isEmpty()) {
                String currentDate = DateUtil.today();
                if (!(currentDate.equals(string)) || !(DateUtil.isBeforeLimit(currentDate))) {
                    if (!DateUtil.isBeforeLimit(currentDate))
                        showVersionAlert(1);
                } else {
                    showVersionAlert(0);
                    BaseTransaction.configStore.put("BRS", "ALERTA41", DateUtil.sevenDaysFromNow());
                }
            } else {
                showVersionAlert(0);
                BaseTransaction.configStore.put("BRS", "ALERTA41", DateUtil.sevenDaysFromNow());
            }
        }

        // BLQPGTO "1" is the pending request set by PagamentoExterno. The user's answer is stored
        // ("2" for yes, "0" for no), and the screen finishes with RESULT_OK or RESULT_CANCELED so
        // the calling activity receives it.
        boolean bl = BaseTransaction.configStore.get("BRS","BLQPGTO").equals("1");
        if (bl) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Vero Mobile");
            builder.setMessage("Você deseja bloquear pagamentos usando o aplicativo Vero Mobile?");
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    BaseTransaction.configStore.put("BRS", "BLQPGTO", "2");
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    BaseTransaction.configStore.put("BRS", "BLQPGTO", "0");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // The update offer appears only when BRS/EMVVERSION is empty, the pinpad state is 2 and
        // the shared reader is not a BaseTerminal. Accepting starts a new CardReaderSetup.
        // Declining changes nothing, so the offer comes back on the next start.
        boolean ehPrimeiraVez = "".equals(BaseTransaction.configStore.get("BRS","EMVVERSION"));

        if (ehPrimeiraVez && terminalType == 2 && !(AppState.reader instanceof BaseTerminal)) {
            new AlertDialog.Builder(this).
                    setIcon(R.drawable.ic_leitor).
                    setTitle("Agora a Vero aceita os cartões Elo").
                    setMessage("Atualize o seu leitor Vero Mobile e aproveite para aumentar as suas vendas.").
                    setPositiveButton("ATUALIZAR AGORA", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppState.setupController = new CardReaderSetup();
                            AppState.setupController.startSetupAfterReset(MenuVero.this);
                        }
                    }).setNegativeButton("MAIS TARDE", null).show();
        }
    }

    /**
     * Runs MenuActivity.isDeviceRooted() off the UI thread. When it returns true, it shows a
     * non-cancelable dialog with rootTrace appended to the message, and its Ok button closes the
     * menu.
     */
    final class RootCheckTask extends AsyncTask {
        private RootCheckTask() {
        }

        @Override
        protected final Object doInBackground(Object[] arrobject) {
            return MenuActivity.isDeviceRooted();
        }

        @Override
        protected final void onPostExecute(Object object) {
            Boolean bl = (Boolean) object;
            if (bl) {
                AlertDialog alertDialog = new AlertDialog.Builder(MenuVero.this).
                        setCancelable(false).setTitle("Vero Mobile").
                        setMessage("Por razões de segurança, esta aplicação não pode ser executada em um dispositivo que tenha sido habilitado para acesso ROOT.\n" +
                                "Por favor, entre em contato com o suporte para obter mais detalhes." + MenuActivity.rootTrace).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Closes the shared reader in the background. onResume starts this task only after checking
     * that the reader is non-null and connected. onPostExecute refreshes the menu before hiding
     * the progress dialog shown there.
     */
    final class ReaderPowerOffTask extends AsyncTask {
        private ReaderPowerOffTask() {
        }

        @Override
        protected final Object doInBackground(Object[] arrobject) {
            AppState.reader.close("");
            return null;
        }

        @Override
        protected final void onPostExecute(Object object) {
            refreshDisplay();
            dismissProgress();
        }
    }
}
