/*
 * Sends app-link, barcode and gateway commands to the terminal through one VxBTClient and routes
 * replies from the command and remote channels back to listeners. App-link and barcode requests
 * each allow one outstanding reply at a time. Each is tracked by a volatile pending flag and a
 * TimerTask on a shared Timer. The reply, the timeout or a disconnect clears the flag, and the
 * timeout reports a failed response to the listener. Remote-channel requests are dispatched by
 * message type to the comm, printer and UI helpers, and any response they fill in is written back.
 * connectVx600 stores the app ID used as the source of outgoing messages and installs the listener
 * that opens the channels once connected.
 */
package com.solralio.vmf;

import android.app.Activity;
import android.content.Context;

import com.solralio.vmf.api.VMF;
import com.solralio.vmf.ijack.IJackClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class VMFCore {

    private static final String TAG = "VMFCore";

    /**
     * Stays null when the implementation class cannot be loaded or instantiated; the constructor,
     * getRegisteredPrinterNames and selectPrinter each check for null before using it.
     */
    private static PrinterDriverManager printerDriverManager;
    static {
        // Get an instance of the PrinterDriverManager.
        try {
            // The class is loaded by name through reflection, so the core still runs without the
            // printer module; any exception (class absent, no public no-arg constructor) only logs
            // a warning.
            printerDriverManager = (PrinterDriverManager) Class.forName("com.solralio.vmf.ImplPrinterDriverManager").newInstance();
        } catch (Exception e) {
            android.util.Log.w("BridgeManager", "The Printer module is not available!");
        }
    }
    /**
     * Source ID stamped on outgoing app-link and barcode messages; connectVx600 sets it after
     * checking the range 1..127, and it is 0 before that.
     */
    private int appId;
    private IJackClient iIjackClient;
    private VMF.AppLinkListener appLinkListener;

    private VMF.BarcodeListener barcodeListener;

    private VxBTClient commandBluetoothClient;
    private CommandConnectionListener commandConnectionListener;

    /**
     * Set when an app-link request goes out; cleared by the reply, the timeout task, a failed
     * write or a disconnect. Volatile because the Timer thread also writes it. While true,
     * sendAppLink returns -2 and disconnectVx600 refuses.
     */
    private volatile boolean appLinkPendingResponse;
    private TimerTask appLinkReceiverTimerTask;

    /**
     * Barcode counterpart of appLinkPendingResponse; while true sendBarcodeMessage returns -2.
     * Cleared by a barcode reply, the 2000 ms timeout or disconnectVx600.
     */
    private volatile boolean barcodePendingResponse;
    private TimerTask barcodeReceiverTimerTask;

    private VMFComm vmfComm;
    private VMFUI vmfUI;
    private VMFBTPrinter vmfPrinter;
    private VMFUpdate vmfUpdate;
    /**
     * One Timer thread runs both timeout tasks, one after another.
     */
    private Timer timer;

    /**
     * First registered printer when the driver manager loaded, otherwise null; also handed to
     * VMFBTPrinter at construction.
     */
    private Printer printer = null;

    /*
    *Constructor for the API
     */
    public VMFCore(){

        timer = new Timer("Timer", false);

        commandBluetoothClient = new VxBTClient();
        vmfComm = new VMFComm();
        vmfUI = new VMFUI();
        vmfUpdate = new VMFUpdate();

        if (printerDriverManager != null)
        {
            // Use the first registered printer.
            printer = printerDriverManager.getRegisteredPrinters()[0];
        }
        vmfPrinter = new VMFBTPrinter(printer);


        commandConnectionListener = new CommandConnectionListener();
        // Incoming data from the original client is routed through CommandDataReceiver.
        commandBluetoothClient.setDataReceiverListener(new CommandDataReceiver());
    }

    /**
     * Builds a 16-byte payload of four big-endian ints (ByteBuffer's default order): configuration
     * 0, trigger-mode property, data size 4, then the mode; the public barSet* methods differ only
     * in the mode passed.
     */
    private int barSetTrigger(int triggerMode) {
        ByteBuffer content = ByteBuffer.allocate(16);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_TRIGGER_MODE); // Property ID
        content.putInt(4); // Size of data to set
        content.putInt(triggerMode); // Data
        return sendBarcodeMessage(content.array());
    }

    /**
     * Writes directly without touching the pending flag or timer; the only caller is the gateway
     * announcement sent when a connection is established.
     */
    private int sendAppLink(int destinationId, int sourceId, int type, int instruction, byte[] data, boolean expectResponse) {
        Message message = new Message(destinationId, sourceId, type, instruction, data, expectResponse);

        return commandBluetoothClient.writeCommandData(message);
    }

    /**
     * @return 0 if the send was successful or an error code on fail.
     */
    private int sendBarcodeMessage(byte[] data) {
        // The flag is set and the 2000 ms timer armed before the write. A failed write is returned
        // to the caller with the flag still set, so it clears only when a reply arrives, the timer
        // runs or disconnectVx600 is called.
        if (!barcodePendingResponse) {
            startBarcodeTimer(2000);
            Message message = new Message(Constants.VMF_BARCODE_ID, appId, Constants.VMF_MSG_CLASSES.VMF_CLA_CMD_BC, Constants.VMF_BARCODE_INSTRUCTION.VMF_BC_COMMAND, data, false);
            return commandBluetoothClient.writeCommandData(message);
        }
        return -2;
    }

    /**
     * Sets the flag and cancels any earlier task before scheduling a new one. A timeout of 0 or
     * less schedules nothing, so the flag stays set until a reply, a failed write or a disconnect
     * clears it.
     */
    private void startAppLinkTimer(long miliseconds) {
        appLinkPendingResponse = true;
        stopTimer(appLinkReceiverTimerTask);
        if (miliseconds > 0) {
            appLinkReceiverTimerTask = new AppLinkTimerTask();
            timer.schedule(appLinkReceiverTimerTask, miliseconds);
        }
    }

    private void startBarcodeTimer(long miliseconds) {
        barcodePendingResponse = true;
        stopTimer(barcodeReceiverTimerTask);
        if (miliseconds > 0) {
            barcodeReceiverTimerTask = new BarcodeTimerTask();
            timer.schedule(barcodeReceiverTimerTask, miliseconds);
        }
    }

    /**
     * cancel keeps a scheduled task from running and purge removes cancelled tasks from the
     * timer's queue; a null task or one that already ran needs no special case.
     */
    private void stopTimer(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
        timer.purge();
    }

    public void addConnectionListener(CommandConnectionListener connectionListener) {
        commandBluetoothClient.addConnectionListener(connectionListener);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barAbortScan() {
        // Commands without data are 12 bytes: configuration, property and a size of 0, with no
        // data field.
        ByteBuffer content = ByteBuffer.allocate(12);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_ABORT_SCAN); // Property ID
        content.putInt(0); // Size of data to set
        return sendBarcodeMessage(content.array());
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barEnable1D2D(int enable) {
        // Only 0 or 1 is accepted; anything else returns -4 without sending.
        if (enable < 0 || enable > 1) {
            return -4;
        }

        ByteBuffer content = ByteBuffer.allocate(16);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_ENABLE_1D2D); // Property ID
        content.putInt(4); // Size of data to set
        content.putInt(enable); // Data
        return sendBarcodeMessage(content.array());
    }

    /**
     * @return 0 if the get was successfully and an error code otherwise.
     */
    public int barGetVersion() {
        ByteBuffer content = ByteBuffer.allocate(12);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_APPLICATION_VERSION); // Property ID
        content.putInt(0); // Size of data to set
        return sendBarcodeMessage(content.array());
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barMessageFormat(int enable) {
        if (enable < 0 || enable > 1) {
            return -4;
        }

        ByteBuffer content = ByteBuffer.allocate(16);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_SET_MESSAGE_FORMAT); // Property ID
        content.putInt(4); // Size of data to set
        content.putInt(enable); // Data
        return sendBarcodeMessage(content.array());
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barResetFactoryDefaults() {
        ByteBuffer content = ByteBuffer.allocate(12);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_RESET_FACTORY_DEFAULTS); // Property ID
        content.putInt(0); // Size of data to set
        return sendBarcodeMessage(content.array());
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barSetEdge() {
        return barSetTrigger(Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_EDGE);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barSetLevel() {
        return barSetTrigger(Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_LEVEL);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barSetLevelOnce() {
        return barSetTrigger(Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_LEVEL_ONCE);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barSetPassive() {
        return barSetTrigger(Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_PASSIVE);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barSetSoft() {
        return barSetTrigger(Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_SOFT);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int barStartScan() {
        ByteBuffer content = ByteBuffer.allocate(12);
        content.putInt(0); // Configuration ID
        content.putInt(Constants.VMF_BAR_CMD.BCS_START_SCAN); // Property ID
        content.putInt(0); // Size of data to set
        return sendBarcodeMessage(content.array());
    }

    /**
     * -11 means no iJack client exists yet because connectIJack has not been called.
     */
    public int calibrateAudio(boolean volumeAdjust) {
        int result = -11;
        if (iIjackClient != null) {
            result = iIjackClient.calibrateAudio(volumeAdjust);
        }
        return result;
    }

    public int checkForUpdateVx600(Context context) {
        return vmfUpdate.checkForUpdate(context);
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int connectBTPrinter(Activity activity, VMF.ConnectionListener printerListener) {
        return vmfPrinter.connect(activity, printerListener);
    }

    public int connectIJack(Context context, VMF.IJackReceiverListener iJackReceiverListener) {
        int result;
        // Each call disconnects and replaces the previous client.
        if (iIjackClient != null) {
            iIjackClient.disconnect();
        }
        iIjackClient = new IJackClient(iJackReceiverListener);
        result = iIjackClient.connect(context);
        return result;
    }

    public int connectVx600(Activity activity, VMF.ConnectionListener connectionListener, int appId) {
        int result = 0;
        // App IDs are 1..127 and app-link destinations are 128..253, so source and destination
        // ranges never overlap.
        if (appId <= 0 || appId > 127) {
            android.util.Log.e(TAG, "connectVx600: Invalid APP ID. Valid range: 1 to 127.");
            if (connectionListener != null) {
                connectionListener.onConnectionFailed();
            }
            return -2; //TODO: Change for more friendly return code.
        }
        // When already connected, the listener is told of success at once and 0 is returned; the
        // stored appId is left unchanged even if a different one was passed.
        if (commandBluetoothClient.isConnected()) {
            android.util.Log.w(TAG, "connectVx600: Already connected.");
            if (connectionListener != null) {
                connectionListener.onConnectionEstablished();
            }
        } else {
            this.appId = appId;

            // Clearing first stops listeners from earlier attempts from accumulating; the internal
            // listener is added ahead of the caller's.
            commandBluetoothClient.removeConnectionListeners();
            commandBluetoothClient.addConnectionListener(commandConnectionListener);

            commandBluetoothClient.addConnectionListener(connectionListener);
            // Tries the IAP name first and falls back to SPP only when that returns nonzero; the
            // result of the last attempt is returned.
            result = commandBluetoothClient.connect(activity, Constants.VMF_BT_NAMES.VX_IAP);
            if (result != 0) {
                result = commandBluetoothClient.connect(activity, Constants.VMF_BT_NAMES.VX_SPP);
            }
        }
        return result;
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int disconnectBTPrinter() {
        return vmfPrinter.disconnect();
    }

    public int disconnectIJack() {
        int result = -11;
        if (iIjackClient != null) {
            result = iIjackClient.disconnect();
        }
        return result;
    }

    public int disconnectVx600() {
        int result = -2;

        // Refused with -2 while an app-link reply is pending. The barcode flag is cleared either
        // way, even when the disconnect is refused.
        if (!appLinkPendingResponse && commandBluetoothClient != null) {
            commandBluetoothClient.disconnect();
            result = 0;
        }
        barcodePendingResponse = false;
        return result;
    }

    public Printer getPrinter() {
        return printer;
    }

    /**
     * Gets the registered printer names of the installed printer drivers.
     *
     *
     * @return Returns an array of installed printer names from metadata.
     */
    public String[] getRegisteredPrinterNames() {
        // An empty array rather than null when the printer module is absent.
        return printerDriverManager != null ? printerDriverManager.getRegisteredPrinterNames() : new String[0];
    }

    public String getVersionLibPrt() {
        return vmfPrinter.getVersionLib();
    }

    public boolean installVx600Update() {
        return vmfUpdate.vmfInstallUpdate();
    }

    public boolean isBTPrinterConnected() {
        return vmfPrinter != null && vmfPrinter.isConnected();
    }

    public boolean isVx600Connected() {
        return commandBluetoothClient != null && commandBluetoothClient.isConnected();
    }

    public int print(byte[] data) {
        return vmfPrinter.print(data);
    }

    public int selectPrinter(String printerName) {

        // Returns -4 for an unknown name or an absent module; on success both this field and
        // VMFBTPrinter switch to the new printer.
        Printer printer = printerDriverManager != null ? printerDriverManager.getPrinterByName(printerName) : null;
        if (printer != null) {
            this.printer = printer;
            vmfPrinter.setPrinter(printer);
            return 0;
        } else {
            return -4;
        }
    }

    /**
     * @return 0 if the action was successfully completed, or an error code
     * otherwise.
     */
    public int sendAppLink(int destinationId, byte[] data, long timeout) {
        int result = -1;
        // Checks run in order: oversize data gives -4, an out-of-range destination gives -4, a
        // pending reply gives -2, and otherwise the write result is returned. data must not be
        // null because its length is read first.
        if (data.length > Constants.VMF_MAX_BUFFER_SIZE) {
            return -4;
        }
        if (destinationId < 128 || destinationId > 253) {
            android.util.Log.w(TAG, "The destination id is not in the range between 128 and 253");
            return -4;
        }
        // Example: sendAppLink(200, data, 3000) with nothing pending builds a type-129 message,
        // arms a 3000 ms timer and returns 0 if the write succeeds; a second call before the reply
        // or timeout returns -2.
        if (!appLinkPendingResponse) {
            Message message;
            // The barcode ID gets message type 130 and every other destination gets 129, both with
            // instruction 1 and no response flag.
            if (destinationId == Constants.VMF_BARCODE_ID) {
                message = new Message(destinationId, appId, 130, 1, data, false);
            } else {
                message = new Message(destinationId, appId, 129, 1, data, false);
            }
            startAppLinkTimer(timeout);
            result = commandBluetoothClient.writeCommandData(message);
            // The timer starts before the write so a quick reply finds the flag set. A failed
            // write clears the pending flag so the caller can retry at once.
            if (result != 0) {
                stopTimer(appLinkReceiverTimerTask);
                appLinkPendingResponse = false;
            }
        } else {
            result = -2;
        }

        return result;
    }

    public int sendIJack(byte[] data) {
        int result = -11;
        if (iIjackClient != null) {
            result = iIjackClient.send(data);
        }
        return result;
    }

    @Deprecated
    public int sendUIResponseData(int destinationId, int sourceId, byte[] data) {
        String msg;
        if (destinationId < 128 || destinationId > 253) {
            msg = "sendUIResponseData: Invalid destination ID. Valid range: 128 to 253.";
        } else if (sourceId <= 0 || sourceId > 127) {
            msg = "sendUIResponseData: Invalid source ID. Valid range: 1 to 127.";
        } else {
            return sendUIResponseData(data);
        }
        android.util.Log.e(TAG, msg);
        return -4;
    }

    public int sendUIResponseData(byte[] responseData) {

        // null gives -4 and a missing connection gives -8; otherwise the response goes out on the
        // remote channel to the sender of the most recent UI request.
        if (responseData == null) {
            return -4;
        }
        if (isVx600Connected()) {
            Message response = new Message();

            vmfUI.buildUIResponseData(responseData, response);

            return commandBluetoothClient.writeRemoteData(response);
        }
        return -8;
    }

    public void setAppLinkListener(VMF.AppLinkListener appLinkReceiverListener) {
        this.appLinkListener = appLinkReceiverListener;
    }

    public void setBarcodeListener(VMF.BarcodeListener barcodeReceiverListener) {
        this.barcodeListener = barcodeReceiverListener;
    }

    /**
     * The client passed in replaces the one the constructor built, and this setter does not
     * register CommandDataReceiver on it.
     */
    protected void setCommandBluetoothClient(VxBTClient commandBluetoothClient){
        this.commandBluetoothClient = commandBluetoothClient;
    }

    /**
     * Only changes the field returned by getPrinter; unlike selectPrinter, VMFBTPrinter keeps its
     * current printer.
     */
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public void setPrinterListener(VMF.PrinterDataListener printerReceivedData) {
        vmfPrinter.setPrinterListener(printerReceivedData);
    }

    public void setUIReqListener(VMF.UIReqListener pUIReqListener) {
        vmfUI.setUIReqListener(pUIReqListener);
    }

    public void setUpdateListener(VMF.UpdateListener updateListener) {
        vmfUpdate.setUpdateListener(updateListener);
    }

    public boolean uploadUpdateToVX600(Context context) {
        return vmfUpdate.vmfUploadUpdateToVX600(context);
    }

    class AppLinkTimerTask extends TimerTask {

        @Override
        public void run() {
            // The flag is cleared before the callback, so the listener may send a new request from
            // inside it. null data with true marks the timeout; processCommandResult always passes
            // false.
            appLinkPendingResponse = false;
            if (appLinkListener != null) {
                appLinkListener.onResponse(null, true);
            }
        }
    }

    class BarcodeTimerTask extends TimerTask {

        @Override
        public void run() {
            // Clears the flag and gives the listener this fixed two-byte array in place of scan
            // data.
            barcodePendingResponse = false;
            if (barcodeListener != null) {
                barcodeListener.onReceive(new byte[]{0x1b,0x16});
            }
        }
    }

    class CommandConnectionListener implements VMF.ConnectionListener {

        @Override
        public void onConnectionEstablished() {
            // On connection, sends the raw text "=o2", opens the channels, then announces appId to
            // the gateway with instruction 1 and no data, bypassing the pending flag.
            commandBluetoothClient.sendData("=o2");
            commandBluetoothClient.openChannels();
            sendAppLink(Constants.VMF_GATEWAY_ID, appId, Constants.VMF_MSG_CLASSES.VMF_CLA_CMD_GW, 1, null, false);
        }

        @Override
        public void onConnectionFailed() {
        }

        @Override
        public void onDisconnected(String reason) {
            // Drops any pending app-link wait so sends after a reconnect are not rejected with -2;
            // the barcode flag is not touched here.
            stopTimer(appLinkReceiverTimerTask);
            appLinkPendingResponse = false;
            commandBluetoothClient.closeChannels();
        }
    }

    class CommandDataReceiver implements VxBTClient.CommandDataReceiverListener {

        @Override
        public void onReceived(int channel, Message message) {

            android.util.Log.d("DataReceiver", "Data In: " + Arrays.toString(message.getRawMessage()));

            // Messages on any other channel are only logged.
            switch (channel) {
                case Constants.VMF_CHANNELS.CMD_CHANNEL:
                    processCommandResult(message);
                    break;
                case Constants.VMF_CHANNELS.RMT_CHANNEL:
                    processRemoteResult(message);
                    break;
                default:
                    break;
            }
        }

        private void processCommandResult(Message message) {
            int sourceId = message.getSourceId();
            int typeId = message.getType();
            byte[] resultData = message.getData();
            // For non-barcode replies the timer is cancelled first and the reply is dropped when
            // nothing is pending, for example one arriving after the timeout already fired. Each
            // request therefore gets at most one callback.
            if (sourceId != Constants.VMF_BARCODE_ID) { // Not from the barcode scanner
                stopTimer(appLinkReceiverTimerTask);
                if (!appLinkPendingResponse) {
                    return;
                }
                appLinkPendingResponse = false;
                // Updater replies go to VMFUpdate, which may send the next upload step; its
                // IOExceptions are only logged. Other sources reach the app-link listener only for
                // types 0 or 1, and any other type is consumed silently.
                if (sourceId == Constants.VMF_UPDATER_ID) {    // Update messages
                    try {
                        vmfUpdate.vmfUpdateProcess(message);
                    } catch (IOException ex) {
                        android.util.Log.d(TAG, "Problem while updating Vx600.");
                    }
                } else if ((typeId == 0 || typeId == 1) && appLinkListener != null) {
                    appLinkListener.onResponse(resultData, false);
                }
            } else {
                stopTimer(barcodeReceiverTimerTask);
                barcodePendingResponse = false;
                if (barcodeListener != null) {
                    // The first 12 bytes are stripped before the data is passed on; for example a
                    // 20-byte reply yields bytes 12..19.
                    barcodeListener.onReceive(Arrays.copyOfRange(resultData, 12, resultData.length));
                }
            }
        }

        private void processRemoteResult(Message message) {

            // Each handler may fill this empty response, and it is written back only if its length
            // ends up above 0. VMFUI.process never writes to it, so UI requests get no reply here.
            Message response = new Message();

            switch (message.getType()) {

                case Constants.VMF_MSG_CLASSES.VMF_CLA_REQ_COM:
                    vmfComm.process(message, response);
                    break;
                case Constants.VMF_MSG_CLASSES.VMF_CLA_REQ_PRT:
                    vmfPrinter.process(message, response);
                    break;
                case Constants.VMF_MSG_CLASSES.VMF_CLA_REQ_UI:
                    vmfUI.process(message, response);
                    break;
                default:
                    break;
            }

            if (response.getLength() > 0) {
                commandBluetoothClient.writeRemoteData(response);
            }
        }
    }
}
