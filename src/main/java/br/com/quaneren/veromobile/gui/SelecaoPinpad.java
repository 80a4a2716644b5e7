/*
 * Presents five reader buttons. A click disconnects whatever AppState.reader holds, installs a new
 * driver object for the chosen kind and stores its code string in BaseTransaction.modelCode.
 * checkPinpadState then decides between opening Inicializacao for a result and starting a
 * CardReaderSetup without a session. Four of the buttons first require a Bluetooth adapter and
 * show a toast when none exists; the button bound to VmfJackChannel skips that test. Both the back
 * key and the back control finish with RESULT_CANCELED.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quaneren.veromobile.R;

import unnamed.AppState;
import unnamed.BaseTransaction;
import unnamed.BluetoothPinpadConnection;
import unnamed.CardReaderSetup;
import unnamed.D150Driver;
import unnamed.MenuActivity;
import unnamed.PinPadController;
import unnamed.VmfJackChannel;

/**
 * Screen that picks the card reader; each choice replaces AppState.reader and BaseTransaction.modelCode
 * before moving on.
 */
public class SelecaoPinpad extends MenuActivity  {
	/**
	 * Shared exit for the hardware back key and voltarMenuAnterior; no reader has been confirmed
	 * here, so the caller receives RESULT_CANCELED.
	 */
	private void cancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecao_pinpad);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The font is loaded from assets once and applied to the title and all five buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		TextView lblTitulo=(TextView)findViewById(R.id.objetoTitulo);
		lblTitulo.setText("Selecione o Leitor");
		
        TextView btnTeclado = (TextView)findViewById(R.id.objetoSolralio);
		TextView btnPinPad = (TextView)findViewById(R.id.objetoUSB);
        TextView btnCompativel = (TextView)findViewById(R.id.objetoSolraLioVX);
        TextView btnBluetooth = (TextView)findViewById(R.id.objetoBluetooth);
        TextView btnD150 = (TextView)findViewById(R.id.objetoD150);
        
        lblTitulo.setTypeface(font);
        btnTeclado.setTypeface(font);
        btnPinPad.setTypeface(font);
        btnCompativel.setTypeface(font);
        btnBluetooth.setTypeface(font);
        btnD150.setTypeface(font);
        
        
		// Jack-channel reader: VmfJackChannel is built with the application context, and no
		// Bluetooth check is made, so this path also runs on devices without an adapter.
		btnPinPad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When isRapidClick reports true the tap is dropped before any reader is touched.
				if (isRapidClick ())
					return;
								
				// The previous reader is disconnected before the field is overwritten, since after
				// the assignment nothing here refers to it.
				if (AppState.reader != null) {
					AppState.reader.disconnect();
				}
				AppState.reader = new VmfJackChannel (getApplicationContext());			
								
				BaseTransaction.modelCode = "044";
				// AppState.reader and BaseTransaction.modelCode are both set before this call. Zero
				// opens Inicializacao; any other value runs CardReaderSetup without a session.
				if (checkPinpadState() == 0) {
					Intent i = new Intent(SelecaoPinpad.this, Inicializacao.class);
					startActivityForResult(i,9999);
				} else {
					AppState.setupController = new CardReaderSetup ();
					AppState.setupController.startSetupWithoutSession(SelecaoPinpad.this);					
				}
			}
		});
		
        btnTeclado.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRapidClick ())
					return;
				
				if (AppState.reader != null) {
					AppState.reader.disconnect();
				}
				// disconnect has already run, so on a device with no Bluetooth adapter the old
				// reader is disconnected yet stays in AppState.reader, and modelCode keeps its
				// earlier value.
				if (BluetoothAdapter.getDefaultAdapter() == null) {
					Toast.makeText(SelecaoPinpad.this, "Bluetooth indisponível", Toast.LENGTH_LONG).show();
				} else {			
					// This button and the next both install a PinPadController with the base
					// context; only the model code stored with it differs.
					AppState.reader = new PinPadController (getBaseContext());			

					BaseTransaction.modelCode = "071";
					if (checkPinpadState() == 0) {
						Intent i = new Intent(SelecaoPinpad.this, Inicializacao.class);
						startActivityForResult(i,9999);
					} else {
						// A fresh CardReaderSetup replaces any earlier one in
						// AppState.setupController before it is started with this activity.
						AppState.setupController = new CardReaderSetup ();
						AppState.setupController.startSetupWithoutSession(SelecaoPinpad.this);
					}
				}
			}
		});

        btnCompativel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRapidClick ())
					return;
				
				if (AppState.reader != null) {
					AppState.reader.disconnect();
				}
				if (BluetoothAdapter.getDefaultAdapter() == null) {
					Toast.makeText(SelecaoPinpad.this, "Bluetooth indisponível", Toast.LENGTH_LONG).show();
				} else {					
					AppState.reader = new PinPadController (getBaseContext());			

					BaseTransaction.modelCode = "057";
					if (checkPinpadState() == 0) {
						Intent i = new Intent(SelecaoPinpad.this, Inicializacao.class);
						startActivityForResult(i,9999);
					} else {
						AppState.setupController = new CardReaderSetup ();
						AppState.setupController.startSetupWithoutSession(SelecaoPinpad.this);
					}
				}
			}
		});

        btnBluetooth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRapidClick ())	
					return;
				
				if (AppState.reader != null) {
					AppState.reader.disconnect();
				}
				if (BluetoothAdapter.getDefaultAdapter() == null) {
					Toast.makeText(SelecaoPinpad.this, "Bluetooth indisponível", Toast.LENGTH_LONG).show();
				} else {				
					AppState.reader = new BluetoothPinpadConnection();
					BaseTransaction.modelCode = "064";
					if (checkPinpadState() == 0) {
						Intent i = new Intent(SelecaoPinpad.this, Inicializacao.class);
						startActivityForResult(i,9999);
					} else {
						AppState.setupController = new CardReaderSetup ();
						AppState.setupController.startSetupWithoutSession(SelecaoPinpad.this);
					}
				}
			}
		});

        btnD150.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRapidClick ())	
					return;
				
				if (AppState.reader != null) {
					AppState.reader.disconnect();
				}
				if (BluetoothAdapter.getDefaultAdapter() == null) {
					Toast.makeText(SelecaoPinpad.this, "Bluetooth indisponível", Toast.LENGTH_LONG).show();
				} else {				
					// Like the other Bluetooth-gated choices, D150Driver is never created when the
					// device has no adapter.
					AppState.reader = new D150Driver();
					BaseTransaction.modelCode = "047";
					if (checkPinpadState() == 0) {
						Intent i = new Intent(SelecaoPinpad.this, Inicializacao.class);
						startActivityForResult(i,9999);
					} else {
						AppState.setupController = new CardReaderSetup ();
						AppState.setupController.startSetupWithoutSession(SelecaoPinpad.this);
					}
				}
			}
		});
	}
	
    /**
     * Takes a View so it can serve as a click handler; it leaves the screen the same way as the
     * back key.
     */
    public void voltarMenuAnterior(android.view.View View) {
       cancel();
	}
   
}
