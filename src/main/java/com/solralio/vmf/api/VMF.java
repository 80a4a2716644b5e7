/*
 * Static entry point for apps: almost every method forwards to one VMFCore created when the class
 * loads, so all callers share its connection and listener state. The barcode calls first check
 * isVx600Connected and return -8 without reaching the core when no VX600 is connected. The
 * listener interfaces declared here are the callback types that the setters and connect methods
 * hand to the core.
 */
package com.solralio.vmf.api;

import android.app.Activity;
import android.content.Context;

import com.solralio.vmf.Constants;
import com.solralio.vmf.Printer;
import com.solralio.vmf.VMFCore;

public class VMF {

    public static boolean isBTPrinterConnected(){
        return vmf.isBTPrinterConnected();
    }

    public static boolean isVx600Connected(){
        return vmf.isVx600Connected();
    }

    /**
     * Forwards the two ids with the data; the overload below passes only the data.
     */
    @Deprecated
    public static int sendUIResponseData(int id, int exId, byte[] data) {
        return vmf.sendUIResponseData(id, exId, data);
    }

    public static int sendUIResponseData(byte[] data) { return vmf.sendUIResponseData(data); }

    public static void setAppLinkListener(AppLinkListener appLinkListener){ vmf.setAppLinkListener(appLinkListener); }
    public interface AppLinkListener {
        void onResponse(byte[] byteArray, boolean restart);
    }

    public static void setBarcodeListener(BarcodeListener barcodeListener){ vmf.setBarcodeListener(barcodeListener); }
    public interface BarcodeListener {
        void onReceive(byte[] byteArray);
    }

    public static void setPrinterDataListener(PrinterDataListener printerDataListener){ vmf.setPrinterListener(printerDataListener); }
    public interface PrinterDataListener {
        void onReceive(byte[] byteArray);
    }

    public static void setUIReqListener(UIReqListener uiReqListener){ vmf.setUIReqListener(uiReqListener); }
    public interface UIReqListener {
        void onReceive(byte[] byteArray);
    }

    public static void setUpdateListener(UpdateListener updateListener){ vmf.setUpdateListener(updateListener); }
    public interface UpdateListener {
        void onUpdateComplete(boolean wasSuccess);
        void onUpdateVersionAvailable(String vx600version, String mddVersion);
    }

    public interface IJackReceiverListener {
        void onIJackDisconnect();
        void onReceived(byte[] receivedData);
    }

    public interface ConnectionListener {
        void onConnectionEstablished();
        void onConnectionFailed();
        void onDisconnected(String reason);
    }

    /**
     * A static initializer runs at class initialisation, before any static method body, so
     * declaring it after the methods still leaves it set when they run.
     */
    private static VMFCore vmf = new VMFCore();

    /**
     * packetSize, data and delay go to sendAppLink unchanged.
     */
    public static int vmfAppLinkSend(int packetSize, byte[] data, long delay){
        return vmf.sendAppLink(packetSize, data, delay);
    }

    public static boolean vmfInstallVx600Update(){
        return vmf.installVx600Update();
    }

    public static boolean vmfUploadUpdateToVX600(Context context){
        return vmf.uploadUpdateToVX600(context);
    }

    public static int vmfCheckForUpdateVx600(Context context){
        return vmf.checkForUpdateVx600(context);
    }

    /**
     * Forwards to calibrateAudio with the flag as given.
     */
    public static int vmfSearchLinkConfigIJack(boolean enable){
        return vmf.calibrateAudio(enable);
    }

    public static int vmfSendIJack(byte[] message){
        return vmf.sendIJack(message);
    }
    public static int vmfConnectIJack(Context context, IJackReceiverListener IJackReceiverListener){
        return vmf.connectIJack(context, IJackReceiverListener);
    }
    public static int vmfDisconnectIJack(){
        return vmf.disconnectIJack();
    }

    public static int vmfBarAbortScan() {
        // -8 is returned before the core is reached, so a disconnected device never sees the
        // request.
        if (!isVx600Connected()) return -8;

        return vmf.barAbortScan();
    }

    public static int vmfBarEnable1D2D(int type) {
        if (!isVx600Connected()) return -8;

        return vmf.barEnable1D2D(type);
    }

    public static int vmfBarGetVersion() {
        if (!isVx600Connected()) return -8;

        return vmf.barGetVersion();
    }

    public static int vmfBarMessageFormat(int type) {
        if (!isVx600Connected()) return -8;

        return vmf.barMessageFormat(type);
    }

    public static int vmfBarResetFactoryDefaults() {
        if (!isVx600Connected()) return -8;

        return vmf.barResetFactoryDefaults();
    }

    public static int vmfBarStartScan() {
        if (!isVx600Connected()) return -8;

        return vmf.barStartScan();
    }

    /**
     * After the connection check, the three known modes each map to their own core call; any other
     * value returns -4, so a disconnected device with a bad mode still gets -8.
     */
    public static int vmfBarTriggerMode(int mode) {
        if (!isVx600Connected()) return -8;
        if (mode == Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_EDGE) {
            return vmf.barSetEdge();
        }
        else if( mode == Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_LEVEL) {
            return vmf.barSetLevel();
        }
        else if( mode == Constants.VMF_BAR_TRIGGER_MODE.BCS_BUTTON_LEVEL_ONCE) {
            return vmf.barSetLevelOnce();
        }
        return -4;
    }

    /**
     * appId is passed through to the core along with the activity and listener.
     */
    public static int vmfConnectVx600(Activity activity, ConnectionListener connectionListener, int appId) {
        return vmf.connectVx600(activity, connectionListener, appId);
    }

    public static int vmfDisconnectVx600() {
        return vmf.disconnectVx600();
    }

    /**
     * Returns whatever printer the core currently holds.
     */
    public static Printer vmfGetSelectedPrinter() {
        return vmf.getPrinter();
    }

    /**
     * Returns a constant, so it works without any connection or core call.
     */
    public static String vmfGetVersionLib() {
        return Constants.VMF_VERSION;
    }

    /**
     * The listener given here receives connect, failure and disconnect events for the printer.
     */
    public static int vmfConnectBTPrinter(Activity activity, ConnectionListener connectionListener) {
        return vmf.connectBTPrinter(activity, connectionListener);
    }

    public static String[] vmfGetRegisteredPrinterNames() {
        return vmf.getRegisteredPrinterNames();
    }

    public static String vmfPrtGetVersionLib() {
        return vmf.getVersionLibPrt();
    }

    public static int vmfPrint(byte[] data) {
        return vmf.print(data);
    }

    /**
     * The printer name is forwarded as given; vmfGetRegisteredPrinterNames returns the names the
     * core knows.
     */
    public static int vmfSelectPrinter(String printer) {
        return vmf.selectPrinter(printer);
    }

    public static int vmfDisconnectBTPrinter() {
        return vmf.disconnectBTPrinter();
    }


}
