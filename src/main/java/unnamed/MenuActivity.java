/*
 * Base activity holding helpers shared by the app's screens: pinpad setup and state read from the
 * BRS config, choosing an error image for a card, root checks, a single progress dialog, click
 * debouncing, keyboard hiding, vibration, routing to a card screen by status bits, and passing
 * results back to the caller. Pinpad work goes through shared static state:
 * BaseTransaction.configStore, AppState.reader and BaseTransaction.modelCode. initPinpad registers
 * the database stores when configStore is null. checkPinpadState and the reads that follow in
 * initPinpad need configStore to be set first. rootTrace is static and rebuilt on each
 * isDeviceRooted call.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.quaneren.veromobile.R;
import br.com.quaneren.veromobile.gui.CartaoData;
import br.com.quaneren.veromobile.gui.CartaoParcelas;
import br.com.quaneren.veromobile.gui.CartaoPrazo;
import br.com.quaneren.veromobile.gui.CartaoSeguranca;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class MenuActivity extends Activity {
	/**
	 * Reset to a single space by isDeviceRooted, then filled with each su path found, the su
	 * output line and "c2" when the build tags contain test-keys.
	 */
	public static String rootTrace;

	// Pinpad state: 0 without network port, 2 with one, 1 if an E105 on it is calibrated
	public static int checkPinpadState() {
		// BaseTransaction.configStore must be non-null here, since both reads below call get on
		// it.
		int ret = 0;
		if (BaseTransaction.configStore.get("BRS", "REDE").length() == 0)
			ret = 0;
		else // Jack
			ret = 2;

		// Only a non-empty REDE together with model E105 can reach 1. For example, REDE set with
		// model D150 stays 2, and E105 with an empty CALB also stays 2.
		if (ret == 2 && BaseTransaction.configStore.get("BRS", "MODELOPINPAD").equals("E105")) { // Checks for calibration
				if (!BaseTransaction.configStore.get("BRS", "CALB").equals(""))
					ret = 1;
		}

		return ret;
	}

	/**
	 * Expects the card number in the dotted form built by maskCardNumber, so prefixes such as
	 * "6271.55" can match. A null product code or card number gives error_message_2.
	 */
	protected static int getErrorMessageId(String productCode, String cardNumber, String aid, String application) {
      
		if (productCode == null)
			return R.drawable.error_message_2;

		if (cardNumber == null)
			return R.drawable.error_message_2;

		// The aid and application checks come before the product code, so these cards get
		// error_message_3 whatever the code.
		if ("A0000004942010".equals(aid) || "A0000004941010".equals(aid)) {
			return R.drawable.error_message_3;
		} else if ("A00000000305076020".equals(aid)) {
			return R.drawable.error_message_3;
		} else if ("A00000000305076010".equals(aid)) {
			return R.drawable.error_message_3;
		} else if (application.contains(" ELO") || application.contains("ELO ")) {
			return R.drawable.error_message_3;
		}

		if (productCode.equals("01")) {
			return R.drawable.error_message_4;
		} else if (productCode.equals("02")) {
			return R.drawable.error_message_5;
		} else if (productCode.equals("03") || productCode.equals("03C") || productCode.equals("03D")) {
			// An empty number gives error_message_6. The first digit 4 or 5 is tested before the
			// dotted prefixes, so "4111.1111" gives error_message_11.
			if (cardNumber.length() == 0) {
				return R.drawable.error_message_6;
			} else if (cardNumber.charAt(0) == '4') {
				return R.drawable.error_message_11;
			} else if (cardNumber.charAt(0) == '5') {
				return R.drawable.error_message_7;
			} else if (cardNumber.startsWith("6271.55")) {
				return R.drawable.error_message_4;
			} else if (cardNumber.startsWith("6396.64")) {
				return R.drawable.error_message_4;
			} else if (cardNumber.startsWith("0019")) {
				return R.drawable.error_message_10;
			} else if (cardNumber.startsWith("6278.94")) {
				return R.drawable.error_message_10;
			} else if (cardNumber.startsWith("6047")) {
				return R.drawable.error_message_10;
			}
		}

		// Any other product code, or an 03 code whose number matches no prefix, falls through to
		// error_message_2.
		return R.drawable.error_message_2;
	}   
   
	/**
	 * Turns F and X into * and joins groups of four with dots, the last group possibly shorter.
	 * For example, "1234567890F" becomes "1234.5678.90*". Null or empty input gives "".
	 */
	protected static String maskCardNumber(String cardNumber) {
		String aux = "";
		if (cardNumber == null)
			return "";
      
		cardNumber = cardNumber.replace("F", "*");
		cardNumber = cardNumber.replace("X", "*");

		int i = 0;
		while (i < cardNumber.length()) {
			if (i > 0)
				aux += ".";
			aux += cardNumber.substring(i, (i+4 < cardNumber.length() ? i+4 : cardNumber.length()));
			i += 4;
		}

		return aux;
	}     

	/**
	 * True when su actually returns uid 0 or the build tags contain test-keys. An su binary that
	 * exists but does not grant root does not count by itself.
	 */
	public static boolean isDeviceRooted() {
		// Reset before checkSuAccess appends, so the trace reflects only this call.
		rootTrace = " ";
		boolean checkA = checkSuAccess();
		boolean checkC = false;
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys"))
			checkC = true;
		if (checkC)
			rootTrace += "c2";

		if (checkA || checkC) 
			return true;

		return false;
	}

    /**
     * Checks each PATH directory for an su file and runs "su -c id" only if one exists. It reads
     * just the first output line and looks for uid=0 in any letter case.
     */
    private static boolean checkSuAccess() {
        Process process = null;
        boolean check = false;
        // Check if "su" binary exists in any of the usual paths.
        String[] paths = System.getenv("PATH").split(":");
        for (String path : paths) {
            if ((new File(path, "su")).exists()) {
                check = true;
                rootTrace += path + "|";
            }
        }
        // Check if we can actually get root granted.
        if (check) {
            try {
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String output = br.readLine();
                if (output != null && output.toLowerCase().contains("uid=0")) {
                    rootTrace += output + "|";
                    return true;
                }
            } catch (Exception e) {
                // Any failure to run su or read its output counts as not rooted.
                return false;
            } finally {
                // The su process is destroyed on every exit from the try, including the early
                // return true.
                if (process != null)
                    process.destroy();
            }
        }
        return false;
    }

    /**
     * Uses the telephony id when READ_PHONE_STATE is granted and it is non-null. Otherwise it
     * falls back to the secure ANDROID_ID.
     */
    public final String getDeviceIdentifier() {
    	String deviceId = null;
    	TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)); 
    	if (PermissionHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
    		deviceId = telephonyManager.getDeviceId();
	    if (deviceId != null)
			return deviceId;
        return Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Holds at most one dialog; showProgress dismisses any earlier one before creating another.
     */
    private ProgressDialog progressDialog;
	
	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final void showProgress(String message) {
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		// The user cannot cancel it, so it stays until dismissProgress is called.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

    private long lastClickTime = 0;

    /**
     * Rejected clicks do not update lastClickTime, so the 500 ms window counts from the last
     * accepted click. For example, clicks at 1000, 1300 and 1600 ms give false, true, false. The
     * first click always passes because lastClickTime starts at 0.
     */
    public final boolean isRapidClick() {
        if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public final void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Focus is cleared even when no input manager is available.
            view.clearFocus();
        }
    }

    /**
     * Ação de vibração para interação do usuário
     */
    public final void vibrateFeedback() {
        // 0 – Start without a delay
        // 100 – Vibrate for 100 milliseconds
        // 100 – Turn off vibration for 100 milliseconds
        // 100 – Vibrate for 100 milliseconds
        long[] pattern = {0, 100, 100, 100};

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }
 
	/**
	 * Any result other than 2, including those from the 9999 requests below, is forwarded to this
	 * activity's caller and closes it. A result of 2 keeps it open.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != 2) {
			setResult(resultCode, data);
			finish();
		}
		// resultCode == 2, don't do setResult() or finish()
	}

	/**
	 * The lowest set bit among 1, 2, 4 and 8 picks the screen; for example, status 6 opens
	 * CartaoPrazo. With none set, connection.proceed runs and no activity is started.
	 */
	public final void openCardScreen() {
		Intent intent = null;

		if ((AppState.status & 1) > 0)
			intent = new Intent(this, CartaoData.class);
		else if ((AppState.status & 2) > 0)
			intent = new Intent(this, CartaoPrazo.class);
		else if ((AppState.status & 4) > 0)
			intent = new Intent(this, CartaoParcelas.class);
		else if ((AppState.status & 8) > 0)
			intent = new Intent(this, CartaoSeguranca.class);
		else
			AppState.connection.proceed(this);

		// Set on both paths; in the proceed case it is set only after proceed has returned.
		AppState.transaction.putTagValue(9, "986");

		if (intent != null)
			startActivityForResult(intent, 9999);
	}
 
    protected final void initPinpad() {
		// An existing reader of the right type is kept, and modelCode is set only when a new
		// reader is created.
		if (BaseTransaction.configStore != null) {
			String model = BaseTransaction.configStore.get("BRS", "MODELOPINPAD");
			String port = BaseTransaction.configStore.get("BRS", "REDE");
			if (model.equals("MOBIPIN")) {
				if (AppState.reader instanceof PinPadController)
					return;
				AppState.reader = new PinPadController(this.getBaseContext());
				BaseTransaction.modelCode = "057";
			} else if (model.equals("MOBIPIN5")) {
				if (AppState.reader instanceof PinPadController)
					return;
				AppState.reader = new PinPadController(this.getBaseContext());
				BaseTransaction.modelCode = "071";
			} else if (model.equals("D150")) {
				if (AppState.reader instanceof D150Driver)
					return;
				AppState.reader = new D150Driver();
				BaseTransaction.modelCode = "047";
			} else if (model.equals("ICMP")) {
				if (AppState.reader instanceof BluetoothPinpadConnection)
					return;
				AppState.reader = new BluetoothPinpadConnection();
				BaseTransaction.modelCode = "064";
			} else if (model.equals("E105") || port.length() > 0) { // Jack
				if (!(AppState.reader instanceof VmfJackChannel)) {
					AppState.reader = new VmfJackChannel( getApplicationContext() );
					BaseTransaction.modelCode = "044";
				}
			}
		} else {
			// Opens the writable database and registers the three stores, which the configStore
			// reads just below depend on.
			BankDatabaseHelper db = new BankDatabaseHelper(getApplicationContext());
			SQLiteDatabase database = db.getWritableDatabase();
			BaseTransaction.register(new SqliteConfigStore(database));       
			BaseTransaction.register(new SqliteAuthorizationStore(database));
			BaseTransaction.register(new SqliteRejectionStore(database));

			String model = BaseTransaction.configStore.get("BRS", "MODELOPINPAD");
			String port = BaseTransaction.configStore.get("BRS", "REDE");
			// This branch always replaces the reader without an instanceof check. If no model
			// matches and REDE is empty, the reader and modelCode are left unchanged.
			if (model.equals("MOBIPIN")) {
				AppState.reader = new PinPadController(this.getBaseContext());
				BaseTransaction.modelCode = "057";
			} else if (model.equals("MOBIPIN5")) {
				AppState.reader = new PinPadController(this.getBaseContext());
				BaseTransaction.modelCode = "071";
			} else if (model.equals("D150")) {
				AppState.reader = new D150Driver();
				BaseTransaction.modelCode = "047";
			} else if (model.equals("ICMP")) {
				AppState.reader = new BluetoothPinpadConnection();
				BaseTransaction.modelCode = "064";
			} else if (model.equals("E105") || port.length() > 0) { // Jack
				AppState.reader = new VmfJackChannel( getApplicationContext() );
				BaseTransaction.modelCode = "044";
			}
		}
	}

	/**
	 * Debounced through isRapidClick. The call starts only when CALL_PHONE is granted, and any
	 * exception from starting it is ignored.
	 */
	public void ligarSuporte(View v) {
        if( isRapidClick() ) return;

		Intent ligar = new Intent(Intent.ACTION_CALL);
		ligar.setData(Uri.parse("tel:08001234567"));
        try {
            if (PermissionHelper.checkPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(ligar, 9999);
        } catch (Exception ex) {
        }
	}    
}
