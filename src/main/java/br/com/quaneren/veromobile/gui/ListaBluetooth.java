/*
 * Lets the user pick a Bluetooth card reader and connect to it. Bonded devices fill the list at
 * creation and again after Bluetooth is enabled. searchDevices lists them again and starts
 * discovery: its ACTION_FOUND broadcasts add unlisted, unbonded devices, and its finish broadcast
 * hides the progress. Tapping an unbonded row starts a background connect through AppState.reader
 * at once, while tapping a bonded row reveals the right-hand panel, whose button starts the same
 * connect. onConnectionResult then routes by the DESTINO extra or reports a disconnect, and the
 * back key and onDestroy tear down discovery, the task and the shared AppState.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import br.com.quaneren.veromobile.R;
import unnamed.AbstractResponseHandler;
import unnamed.AnimationController;
import unnamed.AppState;
import unnamed.CardReaderSetup;
import unnamed.ConnectionListener;
import unnamed.MenuActivity;

public class ListaBluetooth extends MenuActivity implements ConnectionListener {

	/**
	 * Taken from getDefaultAdapter in onCreate; used for discovery, the bonded-device queries and
	 * the enabled check in onStart.
	 */
	private BluetoothAdapter bluetoothAdapter;
	
    private AnimationController leftAnimation;
    private AnimationController rightAnimation;
    
    /**
     * Holds only the most recently started connect task, whichever listener created it;
     * onBackPressed and onDestroy cancel that one with interruption allowed.
     */
    private AsyncTask<Void, Void, Void> connectTask;
    
    /**
     * Set once in onCreate and compared against BXT and ATV in onConnectionResult.
     */
    private String destination;
    
    private View progressView;
	private DeviceAdapter deviceAdapter;

	/**
	 * Written by itemClickListener from the tapped row's text_macaddress view and null until a row
	 * has been tapped, so the connect button depends on an earlier row tap.
	 */
	String selectedName;
	
	@Override
	public final void onConnectionResult(int event) {
		// Progress is dismissed for every event, including values other than 0 and 1, which do
		// nothing else.
		dismissProgress();
		
		switch (event) {
		// Event 0 hands control on by destination: BXT restarts setup after a reset, ATV runs the
		// normal setup, and any other value lets the pending connection proceed.
		case 0:
			if(destination.equals("BXT")){
				AppState.setupController.startSetupAfterReset(this);
			}else if(destination.equals("ATV")){
				AppState.setupController.startSetup(this);
			}else{
				AppState.connection.proceed(this);
			}
			break;
		// Event 1 is also what onProgressUpdate passes when a connect attempt throws.
		case 1:
			Toast.makeText(getBaseContext(), "Bluetooth Desconectado", Toast.LENGTH_LONG).show();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5, the enable-Bluetooth request made in onStart, is handled here;
		// results from any other child are passed up unchanged and this screen closes.
		if (requestCode != 5) {
			setResult(resultCode, data);
			finish();
			return;
		}
		
		// Once Bluetooth is on, bonded devices are appended to whatever the list already holds;
		// nothing is cleared first.
		if (resultCode == Activity.RESULT_OK) {
			Set pairedDevices = bluetoothAdapter.getBondedDevices();
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (Iterator localIterator = pairedDevices.iterator(); localIterator.hasNext(); ) {
                    BluetoothDevice device = (BluetoothDevice) localIterator.next();
                    // Add the device to the adapter to show it in the ListView
                    deviceAdapter.add(device);
                }
            }
            
		} else {
			// Declining to enable Bluetooth runs the full back-key teardown, so the screen closes.
			Toast.makeText(getBaseContext(), "Ativação Bluetooth cancelada", Toast.LENGTH_LONG).show();
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The shared connection is cancelled and then dropped, so AppState holds no connection
		// after leaving.
		if (AppState.connection != null) {
			AppState.connection.cancel();
			AppState.connection = null;
		}
		
		// A pending setup controller is discarded after CardReaderSetup.prepare runs.
		if (AppState.setupController != null) {
			CardReaderSetup.prepare();
			AppState.setupController = null;
		}
		if (connectTask != null)
			connectTask.cancel(true);
		finish();
	}
	
	/**
	 * View overload so a click handler can run the same teardown as the back key.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	// Lists the paired devices again and starts a new discovery
	private void searchDevices() {
		// This progress stays up until discoveryReceiver sees ACTION_DISCOVERY_FINISHED.
		showProgress("Buscando dispositivos, aguarde...");
		deviceAdapter.clear();
		deviceAdapter.notifyDataSetChanged();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				deviceAdapter.add(device);
			}
		}
		// A scan already running is cancelled first, so startDiscovery begins a fresh one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_bluetooth);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		Typeface customfont = Typeface.createFromAsset(getAssets(), "conre19.TTF");

		TextView titulo = (TextView) findViewById(R.id.txAjuda);
        titulo.setText(R.string.MSG_PAREAR);
		titulo.setTypeface(customfont);
		
		TextView tx2 = (TextView) findViewById(R.id.txAjuda2);
		tx2.setTypeface(customfont);
		
		TextView tx3 = (TextView) findViewById(R.id.text_fixo3);
		tx3.setTypeface(customfont);
		
		TextView tx4 = (TextView) findViewById(R.id.txAjuda4);
		tx4.setTypeface(customfont);
		
        // Both animations cycle the same off frame and then three hover frames, with durations of
        // 1000, 150, 150 and 1500, which sum to 2800 per cycle. The left animation runs from
        // onStart until search is tapped; the right one runs from a bonded-row tap until connect
        // is tapped.
        ImageView imageOff = (ImageView) findViewById(R.id.imgAnimacaoPareamento);
        leftAnimation = new AnimationController(imageOff);
        leftAnimation.addFrame(R.drawable.off, 1000);
        leftAnimation.addFrame(R.drawable.ochover_1, 150);
        leftAnimation.addFrame(R.drawable.ochover_2, 150);
        leftAnimation.addFrame(R.drawable.ochover_3, 1500);
        
        ImageView imageOn = (ImageView) findViewById(R.id.imgAnimacaoPareamentoOn);
        rightAnimation = new AnimationController(imageOn);
        rightAnimation.addFrame(R.drawable.off, 1000);
        rightAnimation.addFrame(R.drawable.onhover_1, 150);
        rightAnimation.addFrame(R.drawable.onhover_2, 150);
        rightAnimation.addFrame(R.drawable.onhover_3, 1500);
        
        // listLayout is captured as final for the click listeners below; progressView is a field
        // because itemClickListener also toggles it.
        final View listLayout = findViewById(R.id.linearListBluetooth);
        progressView = findViewById(R.id.bluetoothProgress);
        
        Button imgOff = (Button) findViewById(R.id.btnImgPareamento);
        imgOff.setTypeface(customfont);
        // Shows the device list again and restarts the left animation.
        imgOff.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if(isRapidClick())
	    			return;
	            leftAnimation.startAnimation();
	            listLayout.setVisibility(View.VISIBLE);
	        }
        });
        
        Button btnSearch = (Button) findViewById(R.id.btnBuscarLeitor);
        btnSearch.setTypeface(customfont);
        // Hides the list, stops the left animation and rescans; only imgOff makes the list visible
        // again.
        btnSearch.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if(isRapidClick())
	    			return;
	            leftAnimation.stopAnimation();
	            listLayout.setVisibility(View.GONE);
	            searchDevices();
	        }
        });
        
        Button imgOn = (Button) findViewById(R.id.btnImgPareamentoOn);
        imgOn.setTypeface(customfont);
        // Reached after a bonded row was tapped: hides that row's panel, then connects to
        // selectedName.
        imgOn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if(isRapidClick())
	    			return;
	        	rightAnimation.stopAnimation();
	            progressView.setVisibility(View.GONE);
	            
	            showProgress("Conectando ao dispositivo Bluetooth...");
	            
	        	// Connects off the UI thread. handleResponse gets the address text from the
	        	// selected row and this activity. If it throws, publishProgress moves the failure
	        	// to onProgressUpdate on the UI thread, where onConnectionResult(1) can show its
	        	// toast.
	        	connectTask = new AsyncTask<Void, Void, Void>() {
	        		
	        		ListaBluetooth activity = ListaBluetooth.this;
	        		
	        		public Void connectDevice() {
    					try {					
    						((AbstractResponseHandler)AppState.reader).handleResponse(selectedName, activity);						
    					} catch (Exception e) {
    						this.publishProgress(); // necessário para atualizar a tela
    						return null;
    					}    					
	        			return null;
	        		}

					@Override
					protected Void doInBackground(Void... nothings) {
						return connectDevice();
					}
					
	                @Override
	                protected void onProgressUpdate(Void... updates) {
	                    onConnectionResult(1);
	                }
	            };
	            
                // executeOnExecutor exists only from API 11; the thread pool keeps the connect
                // from waiting behind other AsyncTasks on the default serial executor.
                if (Build.VERSION.SDK_INT < 11)
                    connectTask.execute();
                else
                    connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
        });
        
        // Starts empty; onCreate, onActivityResult, searchDevices and discoveryReceiver add to it.
        deviceAdapter = new DeviceAdapter(this,new ArrayList<BluetoothDevice>());
        ListView deviceList = (ListView)findViewById(R.id.lista_maquinas);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(itemClickListener);
        
        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Get a set of currently paired devices
        Set pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (Iterator localIterator = pairedDevices.iterator(); localIterator.hasNext(); ) {
                BluetoothDevice device = (BluetoothDevice) localIterator.next();
                // Add the device to the adapter to show it in the ListView
                deviceAdapter.add(device);
            }
        }
            
        // Without a DESTINO extra, destination is PGT, so a successful connection calls
        // AppState.connection.proceed.
        if(getIntent().hasExtra("DESTINO"))
        	destination = getIntent().getExtras().getString("DESTINO");
        else
        	destination = "PGT";

        
    }
	
	@Override
	protected void onDestroy() {
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        if (connectTask != null)
            connectTask.cancel(true);
        // Unregister broadcast listeners
        unregisterReceiver(discoveryReceiver);
        
        dismissProgress();
        
        leftAnimation.stopAnimation();
        rightAnimation.stopAnimation();
		// super.onDestroy runs last, after all of this screen's teardown.
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen restarts the left animation.
		leftAnimation.startAnimation();
		
        // With Bluetooth off, the system enable prompt is launched with request code 5, and its
        // answer arrives in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            Intent localIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(localIntent, 5);
        }
	}
	
	/**
	 * Shows each BluetoothDevice's name and address, reusing inflated rows through ViewHolder.
	 */
	public final class DeviceAdapter extends ArrayAdapter<BluetoothDevice>{
    	
    	public DeviceAdapter(Context context, List<BluetoothDevice> items) {
            super(context, R.layout.layout_itemlista_bluetooth, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The font asset is read only when a new row is inflated; recycled rows reuse the
			// holder kept in the tag. The address view keeps its default typeface, and extraView
			// is styled but given no text here.
			if (convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.layout_itemlista_bluetooth, parent, false);
				
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.text_nome);
	            holder.addressView = (TextView) convertView.findViewById(R.id.text_macaddress);
	            holder.extraView = (TextView) convertView.findViewById(R.id.nomedn);
	            
				Typeface customfont = Typeface.createFromAsset(ListaBluetooth.this.getAssets(), "conre17.TTF");
				holder.nameView.setTypeface(customfont);
				holder.extraView.setTypeface(customfont);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			BluetoothDevice device = getItem(position);
			holder.nameView.setText(device.getName());
            holder.addressView.setText(device.getAddress());

            return convertView;       
        }
        
        final class ViewHolder{
        	TextView nameView;
        	TextView addressView;
        	TextView extraView;
        }
	}
	
	/**
	 * Tap handler for device rows; discovery is cancelled first so it is not still scanning during
	 * the connect.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public final void onItemClick(AdapterView adapterView, View view, int position, long l) {
			if (isRapidClick())
				return;
			bluetoothAdapter.cancelDiscovery();
			
			TextView nome = (TextView)view.findViewById(R.id.text_macaddress);
			selectedName = nome.getText().toString();
			
			BluetoothDevice bt = (BluetoothDevice)adapterView.getItemAtPosition(position);
			// An unbonded device connects immediately, using the same background task as the
			// connect button; a bonded one only reveals the right panel, and the connect button
			// does the rest.
			if(bt.getBondState() != BluetoothDevice.BOND_BONDED){
				showProgress("Aguardando confirmações...");
	            
                connectTask = new AsyncTask<Void, Void, Void>() {
                   
                   ListaBluetooth activity = ListaBluetooth.this;
                   
                   public Void connectDevice() {
                           try {                                   
                                   ((AbstractResponseHandler)AppState.reader).handleResponse(selectedName, activity);                                          
                           } catch (Exception e) {
                                   this.publishProgress(); // necessário para atualizar a tela
                                   return null;
                           }
                           return null;
                   }

                   @Override
                   protected Void doInBackground(Void... nothings) {
                           return connectDevice();
                   }
                   
                   @Override
                   protected void onProgressUpdate(Void... updates) {
                           onConnectionResult(1);
                   }
                };
                if (Build.VERSION.SDK_INT < 11)
                    connectTask.execute();
                else
                    connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				rightAnimation.startAnimation();
				progressView.setVisibility(View.VISIBLE);
				
				
			}
		}
	};
	
	// The BroadcastReceiver that listens for discovered devices and
    // dismisses the progress when discovery is finished
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                
                // Skip devices that are already listed or already paired
                boolean paired = false;
                // Concatenating with an empty string turns a null name or address into the text
                // null, so equals is never called on null and two unnamed devices can still match
                // on address.
                String nome= device.getName()+"";
                String address= device.getAddress()+"";
                
                
                // A found device counts as listed only when both its name and its address match an
                // existing row.
                for(int i = 0; i < deviceAdapter.getCount(); i++)
                {
                	nome= device.getName()+"";
                	address= device.getAddress()+"";
                	if(nome.equals(deviceAdapter.getItem(i).getName()+"") && address.equals(deviceAdapter.getItem(i).getAddress()+""))
                		paired = true;
                }
                
                // Bonded devices are left out because the bonded set already fills the list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && !paired) {
                    deviceAdapter.add(device);
                }
            }
            // When discovery is finished, dismiss the progress
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	dismissProgress();
            }
        }
    };
}
