package com.solralio.vpi;

import android.app.Activity;
import android.util.Log;

import com.solralio.vmf.api.VMF;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VPITransportPwmAdk extends vpiTransport {

    public static final int APPLINK_TIMEOUT = 30000;
    private static final String TAG = "Vx600VPITransport";
    private static final String VERSION_NUMBER = "1.0.0";
    /**
     * Starts with no permits. Each complete response releases one, which wakes a waiting recv()
     * before its timeout.
     */
    private Semaphore mutex = new Semaphore(0);
    private Activity activity;
    private TransportListener transportListener;
    private Queue<byte[]> receivedData;
    private int appId;

    public VPITransportPwmAdk(int appId) {
        this.appId = appId;
        this.receivedData = new ConcurrentLinkedQueue<>();
    }

    /**
     * Convert UnsignedCharVector to a byte array
     */
    private byte[] getBytes(UnsignedCharVector unsignedCharVector) {
        byte[] bytes = new byte[(int) unsignedCharVector.size()];
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps the low 8 bits, so an element of 200 becomes the byte -56.
            bytes[i] = (byte) (unsignedCharVector.get(i) & 0xff);
        }
        return bytes;
    }

    /**
     * Convert generic return code to vpiReturn value
     */
    private int getReturnValue (int retCode){
        // Any nonzero result maps to VPI_FAIL, and the original code is not kept.
        vpiReturn ret = retCode == 0 ? vpiReturn.VPI_OK : vpiReturn.VPI_FAIL;
        return ret.swigValue();
    }

    /**
     * @return VPI_OK if the Vx600 connection was successful, VPI_FAIL if not
     */
    @Override
    public int connect() {
        Log.d(TAG, "Executing Vx600VPITransport.connect()");
        VMF.setAppLinkListener(new AppLinkReceiver());
        int ret = VMF.vmfConnectVx600(activity, transportListener, appId);
        // A printer failure (-2) is only logged. The returned value reflects only the device link.
        if (VMF.vmfConnectBTPrinter(activity, null) == -2) {
            Log.i(TAG, "Error while connecting to Printer");
        }
        return getReturnValue(ret);
    }

    /**
     * Store the activity and listener, then connect to the Vx600 device and the printer.
     *
     * @return VPI_OK if the Vx600 connection was successful, VPI_FAIL if not
     */
    public int connect(Activity activity, TransportListener connectorListener) {
        // These are stored first because the no-argument connect() reads these fields.
        this.activity = activity;
        this.transportListener = connectorListener;
        return connect();
    }

    /**
     * @return true if connected to Vx600, false otherwise
     */
    @Override
    public boolean connected() {
        Log.d(TAG, "Executing Vx600VPITransport.connected()");
        return VMF.isVx600Connected();
    }

    /**
     * @return always VPI_OK
     */
    @Override
    public int disconnect() {
        Log.d(TAG, "Executing Vx600VPITransport.disconnect()");
        VMF.vmfDisconnectVx600();
        VMF.vmfDisconnectBTPrinter();
        // Clearing the listener stops further responses from being queued after disconnect.
        VMF.setAppLinkListener(null);
        activity = null;
        transportListener = null;
        return vpiReturn.VPI_OK.swigValue();
    }

  public String pwmTransportGetVersionLib() {
        return VERSION_NUMBER;
    }

    /**
     * Wait up to the given timeout for a queued response and copy it into the vector.
     * @param vpiUnsignedCharVector the message received
     * @return the number of bytes received, or VPI_TIMEOUT if nothing arrived
     */

    @Override
    public int recv(UnsignedCharVector vpiUnsignedCharVector, int timeout) {
      Log.d(TAG, "Executing vpiTransport.recv()");

      // Blocks only when nothing is queued and the timeout is positive. A timeout of 0 or less
      // polls once. An interrupt is logged and falls through to the poll.
      if(receivedData.isEmpty() && timeout > 0) {
        try {
          // The result is not checked. After a timeout, the poll below simply finds null.
          mutex.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          Log.e(TAG, "Interrupted while waiting for a response", e);
        }
      }

      byte[] byteResponse = receivedData.poll();

      if (byteResponse != null) {
        // The vector's contents are replaced by exactly one response message.
        vpiUnsignedCharVector.clear();
        for(byte b : byteResponse) {
          vpiUnsignedCharVector.add(b);
        }

        return byteResponse.length;
      }

      // Also returned when an interrupted wait brought nothing.
      return vpiReturn.VPI_TIMEOUT.swigValue();
    }

    /**
     * Send a message to the Vx600 over AppLink, discarding any previously queued responses.
     *
     * @param vpiUnsignedCharVector the message
     * @return the number of bytes sent, or -1 if sending failed
     */
    @Override
    public int send(UnsignedCharVector vpiUnsignedCharVector) {
        Log.d(TAG, "Executing vpiTransport.send()");

      // Drops stale responses so the next recv() sees only replies that arrive after this request.
      receivedData.clear();
      mutex.drainPermits();

      byte[] byteRequest = getBytes(vpiUnsignedCharVector);

        if (transportListener != null) {
            transportListener.onSend(byteRequest);
        }

        // Any nonzero result is reported as -1. Otherwise the full request length is returned.
        int ret = VMF.vmfAppLinkSend(128, byteRequest, APPLINK_TIMEOUT);

        if (ret == 0) {
            return byteRequest.length;
        }

        return -1;
    }

    class AppLinkReceiver implements VMF.AppLinkListener {
      @Override
      public void onResponse(byte[] data, boolean partial) {
        // Partial chunks are ignored. Only a complete message is queued and signals recv().
        if (!partial) {
          // complete response message received
          TransportListener listener = transportListener;
          if (listener != null) {
            listener.onReceive(data);
          }

          receivedData.add(data);
          // The release comes after the add, so a woken recv() finds the message already queued.
          mutex.release();
        }
      }

    }
}
