/*
 * Manages one RFCOMM serial link to a paired Bluetooth device. connect registers a disconnect
 * receiver and tries open on each bonded device whose name contains the filter until one succeeds.
 * open builds the socket and streams, starts a worker thread that reads bursts and hands them to
 * the data listener, and notifies connection listeners. sendData writes through the shared output
 * stream and disconnect closes everything. The broadcast receiver turns an unrequested link drop
 * into a disconnect plus onDisconnected callbacks.
 */
package com.solralio.vmf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solralio.vmf.api.VMF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class BTClient {

    private static final String TAG = "BTClient";

    /**
     * processIncomingMessage casts this to DataReceiverListener to deliver data.
     */
    protected BTDataReceiverListener dataReceiverListener;
    protected OutputStream mmOutputStream;
    /**
     * Collects one read burst; it is reset after each delivery.
     */
    protected ByteArrayOutputStream readBuffer;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mDevice;
    private BluetoothDevice mAllBondedDevices[];
    private InputStream mmInputStream;
    /**
     * Volatile because disconnect sets it from another thread to stop the worker loop.
     */
    private volatile boolean stopWorker;
    /**
     * Tells the broadcast receiver whether a link drop came from disconnect.
     */
    private boolean userRequestedToDisconnect;
    private Thread workerThread;
    private List<VMF.ConnectionListener> connectionListeners = new ArrayList();
    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();

    public BTClient() {
    }

    private void beginListeningForData() {
        stopWorker = false;
        readBuffer = new ByteArrayOutputStream();

        workerThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[1024];
                int len;

                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    // Read each pass, so once disconnect nulls the stream the thread returns at
                    // its next check.
                    InputStream in = mmInputStream;
                    if (in == null)
                        return;

                    try {
                        // Blocks for at least one byte, then keeps reading while more is already
                        // available, so a burst is delivered as one message; end of stream becomes
                        // an IOException.
                        do {
                            len = in.read(buffer);
                            if (len < 0)
                                throw new IOException("End of stream");
                            readBuffer.write(buffer, 0, len);
                        } while (in.available() > 0);

                        StringBuilder hex = new StringBuilder();
                        for (byte b : readBuffer.toByteArray())
                            hex.append(String.format("%02x ", b & 0xff));
                        Log.d(this.getClass().getName(), "--> " + readBuffer.toByteArray().length + " bytes received");
                        Log.d(this.getClass().getName(), hex.toString());

                        // invoke receiver
                        processIncomingMessage(readBuffer.toByteArray());

                    } catch (IOException ex) {
                        // Any read failure ends the loop; the worker does not notify listeners
                        // itself.
                        stopWorker = true;
                    }
                }
            }
        });

        workerThread.start();
    }

    /**
     * On success the streams are set and the reader is running before listeners hear
     * onConnectionEstablished.
     */
    private void open() throws IOException {
        try {
            userRequestedToDisconnect = false;
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            beginListeningForData();

            Log.i(TAG, "Connected to " + mDevice.getName());

            for (VMF.ConnectionListener l : connectionListeners) {
                l.onConnectionEstablished();
            }
        } catch (IOException e) {
            // Closes and clears the half-made socket, reports onConnectionFailed, and rethrows so
            // connect moves on to the next matching device.
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                } catch (IOException ignored) {
                }
                mmSocket = null;
            }
            for (VMF.ConnectionListener l : connectionListeners) {
                l.onConnectionFailed();
            }
            throw e;
        }
    }

    public void addConnectionListener(VMF.ConnectionListener l) {
        if (l != null) connectionListeners.add(l);
    }

    /**
     * Returns 0 on the first device that opens, and -2 when there is no adapter, no bonded device
     * or no match that connects. The receiver is registered first, so every failure path
     * unregisters it; on success it stays registered.
     */
    public int connect(Activity owner, String deviceNameFilter) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Register Bluetooth's broadcast on disconnection
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        owner.getApplicationContext().registerReceiver(bluetoothBroadcastReceiver, filter);

        if (mBluetoothAdapter == null) {
            Log.w(TAG, "Device not available.");
            unregisterDisconnectReceiver(owner.getApplicationContext());
            return -2;
        }

        mAllBondedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);
        if (mAllBondedDevices.length > 0) {
            for (BluetoothDevice b : mAllBondedDevices) {
                // Substring match, so several bonded devices may be tried in turn.
                if (b.getName().contains(deviceNameFilter)) {
                    mDevice = b;
                    try {
                        Log.i(TAG, "Trying to connect to device: " + mDevice.getName());
                        open();
                        return 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            unregisterDisconnectReceiver(owner.getApplicationContext());
            return -2;
        }

        unregisterDisconnectReceiver(owner.getApplicationContext());
        return -2;
    }

    /**
     * Swallows the exception so callers need not track whether the receiver already removed
     * itself.
     */
    private void unregisterDisconnectReceiver(Context context) {
        try {
            context.unregisterReceiver(bluetoothBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered by the receiver itself.
        }
    }

    /**
     * Returns 0 when not connected or after a clean close, and -2 if a close throws, leaving the
     * later fields still set.
     */
    public int disconnect() {
        if (isConnected()) {
            try {
                // Set first so the worker loop stops after its current read returns or fails.
                stopWorker = true;

                mmOutputStream.close();
                mmOutputStream = null;
                mmInputStream.close();
                mmInputStream = null;
                mmSocket.close();
                mmSocket = null;

                // Set only after a full close, so the receiver sees a drop it triggered through
                // disconnect as requested.
                userRequestedToDisconnect = true;

                Log.i(TAG, "Bluetooth connection closed");
            } catch (IOException ex) {
                Log.e(TAG, "Connection not closed: " + ex.getMessage());
                return -2;
            }
        }
        return 0;
    }

    /**
     * Connected means socket and both streams are non-null.
     */
    public boolean isConnected() {
        if (mmOutputStream == null || mmInputStream == null || mmSocket == null)
            return false;
        return true;
    }

    /**
     * Called on the worker thread, so listeners run there; resetting readBuffer starts the next
     * burst empty.
     */
    protected void processIncomingMessage(byte[] message) {
        if (dataReceiverListener != null)
            ((DataReceiverListener) dataReceiverListener).onReceived(message);
        readBuffer.reset();
    }

    public void removeConnectionListener(VMF.ConnectionListener l) {
        connectionListeners.remove(l);
    }

    public void removeConnectionListeners() {
        if (connectionListeners != null) {
            connectionListeners.clear();
        }
    }

    /**
     * Uses the platform default charset.
     */
    public int sendData(String message) {
        return sendData(message.getBytes());
    }

    /**
     * Returns 0 on success and -2 when not connected, given null, or when the write throws; the
     * hex dump is logged even after a failed write.
     */
    protected int sendData(byte[] message) {
        int val = 0;

        if (isConnected()) {
            if (message != null) {

                try {
                    mmOutputStream.write(message);
                } catch (IOException ex) {
                    Log.w(TAG, "Send Failed: " + ex.getMessage());
                    val = -2;
                }

                StringBuilder hex = new StringBuilder();
                for (byte b : message)
                    hex.append(String.format("%02x ", b & 0xff));
                Log.d(this.getClass().getName(), "<-- " + message.length + " bytes sent");
                Log.d(this.getClass().getName(), hex.toString());
            } else {
                val = -2;
            }
        } else {
            Log.w(TAG, "Send Fail. Bluetooth not connected yet!");
            val = -2;
        }

        return val;
    }

    public void setDataReceiverListener(BTDataReceiverListener l) {
        this.dataReceiverListener = l;
    }

    /**
     * Marker type; only its DataReceiverListener subtype carries the callback.
     */
    interface BTDataReceiverListener {
    }

    interface DataReceiverListener extends BTDataReceiverListener {
        void onReceived(byte[] data);
    }

    /**
     * Registered on the application context by connect, and removes itself after handling a drop
     * of the tracked device.
     */
    class BluetoothBroadcastReceiver extends BroadcastReceiver {
        private BluetoothBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            //Check disconnection
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Shadows the field; devices are compared by address below, so drops of other
                // devices are ignored.
                BluetoothDevice mDevice = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                if (mDevice != null && BTClient.this.mDevice != null && mDevice.getAddress().equals(BTClient.this.mDevice.getAddress())) {

                    // Only an unrequested drop calls disconnect and onDisconnected; either way the
                    // receiver unregisters itself.
                    if (!BTClient.this.userRequestedToDisconnect) {

                        //Automatically disconnect
                        BTClient.this.disconnect();

                        String btName = mDevice.getName();

                        //Notify listeners about disconnection
                        for (VMF.ConnectionListener l : connectionListeners) {
                            l.onDisconnected(btName);
                        }
                    }

                    //Unregister receiver
                    context.getApplicationContext().unregisterReceiver(BTClient.this.bluetoothBroadcastReceiver);
                }
            }
        }

    }
}
