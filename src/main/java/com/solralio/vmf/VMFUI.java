/*
 * Relays UI requests from the terminal to the app and builds the app's replies. vmfUIRequest saves
 * the request's IDs swapped, decodes an octet string from its data and hands it to the listener.
 * buildUIResponseData later addresses the reply with those saved IDs, so a reply always goes to
 * the sender of the most recent request.
 */
package com.solralio.vmf;

import com.solralio.vmf.api.VMF;

import java.util.Arrays;

class VMFUI {

    private static final String TAG = "VMFUI";
    /**
     * IDs of the latest request, already swapped for replying; both are 0 before any request
     * arrives.
     */
    private int lastDestinationId;
    private int lastSourceId;
    private VMF.UIReqListener mUIReqListener;

    public void buildUIResponseData(byte[] responseData, Message msg) {
        Encoder encoder = new Encoder();
        msg.setDestinationId(lastDestinationId);
        msg.setSourceId(lastSourceId);
        msg.setType(Constants.VMF_MSG_CLASSES.VMF_CLA_REQ_UI);
        msg.setInstruction(Constants.VMF_UI_INSTRUCTION.VMF_UI_REQUEST);
        // The length is encoded first and the octet string only when it is non-empty, so an empty
        // reply carries just the length.
        encoder.encode(responseData.length);
        if (responseData.length > 0)
            encoder.encodeOctetString(responseData);
        msg.setData(encoder.getEncodedData());
        encoder.close();
    }

    public int process(Message msg, Message result) {
        switch (msg.getInstruction()) {
            case Constants.VMF_UI_INSTRUCTION.VMF_UI_REQUEST:
                return vmfUIRequest(msg);
            default:
                // Other instructions give -5; the result message is never filled in either case.
                return -5;
        }
    }

    public void setUIReqListener(VMF.UIReqListener pUIReqListener) {
        this.mUIReqListener = pUIReqListener;
    }

    private int vmfUIRequest(Message message) {

        Decoder decoder = new Decoder(message.getData());
        // Swapped so the reply's source is the request's destination and its destination is the
        // request's source.
        lastSourceId = message.getDestinationId();
        lastDestinationId = message.getSourceId();
        try {
            byte[] data = decoder.getOctetString();
            Log.d(TAG, "vmfUIRequest length: " + message.getLength());
            Log.d(TAG, "vmfUIRequest data: " + Arrays.toString(data));
            if (mUIReqListener != null) {
                mUIReqListener.onReceive(data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in UI request.");
        }
        decoder.close();
        return 0;
    }

}
