/*
 * Connects to a Bluetooth printer and prints through the VMF calls for the vpiPrinter lifecycle.
 * open connects using the stored Activity. print takes the receipt text out of a request tree,
 * sends it and reports the outcome to the client session. close disconnects and drops the
 * Activity. Each call maps a VMF status of 0 to VPI_OK and any other status to VPI_FAIL, so open
 * is expected before print.
 */
package com.solralio.vpi;

import android.app.Activity;
import android.util.Log;

import com.solralio.vmf.api.VMF;

public class BluetoothVPIPrinter extends vpiPrinter{

	private static final String TAG = "BlueToothVPIPrinter";
	private Activity activity = null;

	public BluetoothVPIPrinter(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Any nonzero status, including the -2 that print uses for missing text, maps to VPI_FAIL.
	 */
	private int getReturnValue(int bytesSent){
		if(bytesSent == 0){
			return vpiReturn.VPI_OK.swigValue();
		}
		else
		{
			return vpiReturn.VPI_FAIL.swigValue();
		}
	}

	@Override
	public void close() {
		Log.d(TAG, "executing vpiPrinter.close()");
		VMF.vmfDisconnectBTPrinter();
		// Cleared after disconnecting, so an open on the same instance after close would pass a
		// null Activity to the connect call.
		activity = null;
	}
	
	@Override
	public int open() {
		Log.d(TAG, "executing vpiPrinter.open()");
		int bytesSent = VMF.vmfConnectBTPrinter(activity, null);
		if(bytesSent == -2)
		{
			Log.e(TAG, "Error while connecting with Printer");
		}
		return getReturnValue(bytesSent);
	}

	@Override
	public int print(vpiData outData, vpiClientSession session) {
		Log.d(TAG, "Executing vpiPrinter.print()");
		vpiNode outNode = outData.findTag(vpiConstants.EPAS_TAG_PrintRequest + "/" +
                vpiConstants.EPAS_TAG_PrintOutput + "/" +
                vpiConstants.EPAS_TAG_OutputContent + "/" +
                vpiConstants.EPAS_TAG_OutputText + "/" +
                vpiConstants.EPAS_TAG_Text);
		String[] text = new String[1];
		if(outNode != null){
			outNode.read(text);
		}
		
		// Stays -2 when no text was found, which leads to the failure response below.
		int bytesSent = -2;
		if(text[0] != null)
		{
            // getBytes encodes with the platform default charset.
            bytesSent = VMF.vmfPrint(text[0].getBytes());
    		
		}
		else
		{
			Log.w(TAG, "Printing error. Text to print is null.");
		}

		if(bytesSent == 0)
		{
			session.printResponse(EPAS_Result.EPAS_Result_Success);
		}
		else
		{
			// Every failure, whatever its cause, is reported as Result=Failure with
			// ErrorCondition=UnavailableDevice under PrintResponse/Response.
			vpiData respData = new vpiData();
			vpiNode node = respData.writeTag(vpiConstants.EPAS_TAG_PrintResponse + "/" +
					vpiConstants.EPAS_TAG_Response + "/" +
					vpiConstants.EPAS_TAG_Result);
			node.write(EPAS_Result.EPAS_Result_Failure.swigValue());
			node = respData.writeTag(vpiConstants.EPAS_TAG_PrintResponse + "/" +
					vpiConstants.EPAS_TAG_Response + "/" +
					vpiConstants.EPAS_TAG_ErrorCondition);
			node.write(EPAS_ErrorCondition.EPAS_EC_UnavailableDevice.swigValue());
			session.printResponse(EPAS_Result.EPAS_Result_Failure, respData);
		}
		return getReturnValue(bytesSent);
	}
}
