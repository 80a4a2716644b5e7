/*
 * Drives an update of the terminal over app-link messages to the updater ID, as a state machine
 * that advances on each reply VMFCore passes to vmfUpdateProcess. vmfUpdateVersions sends a
 * version query and reads the bundled version from assets; the "U1" reply fills vx600UpdateVersion
 * for checkForUpdate to compare. vmfUploadUpdateToVX600 queues asset files, and uploadFiles opens
 * each in turn and sends its target name. Each following acknowledgement sends the next 1024-byte
 * chunk prefixed by 'A', then "C", then the next file. checkForUpdate or vmfUploadUpdateToVX600
 * must set the context before any asset is read.
 */
package com.solralio.vmf;

import android.content.Context;

import com.solralio.vmf.api.VMF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VMFUpdate {

    private VMF.UpdateListener listener;
    /**
     * Key is the name sent to the terminal and value is the asset name; a TreeMap polls in key
     * order, so "OF:UPDATE.ZIP" goes before "OUPDATE.ZIP.P7S" because 'F' sorts before 'U'.
     */
    private TreeMap<String, String> filesToCopy;
    private InputStream pFile;
    /**
     * 0 idle, 1 sending chunks, 2 last partial chunk sent, 3 "C" sent; vmfUpdateVersions refuses
     * unless it is 0.
     */
    private int iState;
    private Context context;
    private final String udpateZipFile = "UPDATE.ZIP";
    private final String udpateZipP7SFile = "UPDATE.ZIP.P7S";
    private final String udpateVerFile = "UPDATE.VER";
    private String vx600UpdateVersion;
    private String availableUpdateVersion;

    private void sendData(byte[] data) {
        VMF.vmfAppLinkSend(Constants.VMF_UPDATER_ID, data, 5000L);
    }

    private void uploadFiles() throws IOException {
        Map.Entry<String, String> entry = filesToCopy.pollFirstEntry();
        // Once the queue is empty, the state returns to idle and the terminal version is
        // forgotten, so the next checkForUpdate queries again.
        if (entry == null) {
            iState = 0;
            vx600UpdateVersion = null;
            listener.onUpdateComplete(false);
        } else {
            pFile = context.getResources().getAssets().open(entry.getValue());
            iState = 1;
            sendData(entry.getKey().getBytes());
        }
    }

    public int checkForUpdate(Context context) {
        this.context = context.getApplicationContext();
        // Without a known terminal version this only sends the query and returns -1; after
        // onUpdateVersionAvailable fires, a new call returns 0 (no bundled version), 1 (same) or 2
        // (different).
        if (vx600UpdateVersion == null) {
            vmfUpdateVersions();
            return -1;
        }
        
        if (availableUpdateVersion == null) {
            return 0;
        } else if (availableUpdateVersion.equals(vx600UpdateVersion)) {
            return 1;
        }
        return 2; //Different versions
    }

    public void setUpdateListener(VMF.UpdateListener listener) {
        this.listener = listener;
    }

    public boolean vmfInstallUpdate() {
        // Sends "R" and always returns true.
        sendData("R".getBytes());
        return true;
    }

    public boolean vmfUpdateAvailable(Context context) {
        try {
            List<String> fileList = Arrays.asList(context.getResources().getAssets().list(""));
            if (fileList.contains(udpateZipFile) && fileList.contains(udpateZipP7SFile)) {
                return fileList.contains(udpateVerFile);
            }
        } catch (IOException e) {
        }
        return false;
    }

    public boolean vmfUpdateProcess(Message message) throws IOException {
        byte data[];
        data = message.getData();

        // A version reply is exactly 16 bytes starting "U1", leaving 14 version bytes, the same
        // count read from UPDATE.VER, so equals can match; other replies need at least 2 bytes.
        if (data.length == 16 && new String(Arrays.copyOfRange(data, 0, 2)).equals("U1")) {
            vx600UpdateVersion = new String(Arrays.copyOfRange(data, 2, data.length));
            listener.onUpdateVersionAvailable(vx600UpdateVersion, availableUpdateVersion);
            return true;
        } else if (data.length < 2) {
            return false;
        }

        // Any second byte other than '1' aborts the upload: the file is closed, the state goes
        // idle and completion is reported with true.
        if (data[1] != '1') {
            if (pFile != null) {
                pFile.close();
                pFile = null;
            }
            iState = 0;
            listener.onUpdateComplete(true);
            return false;
        }

        // One byte for 'A' plus 1024 file bytes. For a 2500-byte file the reads return 1024, 1024
        // and 452; the last is trimmed to 453 bytes with state 2, the next ack sends "C" and sets
        // state 3, and the one after starts the next file. For exactly 2048 bytes the third read
        // returns -1 and "C" is sent at once.
        byte[] buffer = new byte[1025];
        int iRead;
        switch (iState) {
            case 1:
                buffer[0] = 'A';
                iRead = pFile.read(buffer, 1, 1024);
                if (iRead < 1024) {
                    buffer = Arrays.copyOfRange(buffer, 0, iRead + 1);
                    iState = 2;
                }
                if (iRead == -1) {
                    iState = 3;
                    pFile.close();
                    pFile = null;
                    buffer = "C".getBytes();
                }
                break;
            case 2:
                iState = 3;
                pFile.close();
                pFile = null;
                buffer = "C".getBytes();
                break;
            case 3:
                uploadFiles();
                return true;
            case 0:
            default:
                return false;
        }
        sendData(buffer);
        return true;
    }

    public boolean vmfUpdateVersions() {
        byte buffer[] = new byte[14];

        // Refused while an upload is in progress.
        if (iState != 0) {
            return false;
        }

        sendData("U".getBytes());
        availableUpdateVersion = null;
        try {
            InputStream verFile = context.getResources().getAssets().open(udpateVerFile);
            // The bundled version is set only when 14 bytes come back from one read; otherwise it
            // stays null and checkForUpdate returns 0.
            if (verFile.read(buffer, 0, 14) == 14) {
                availableUpdateVersion = new String(buffer);
            }
            verFile.close();
        } catch (IOException e) {
        }

        return true;
    }

    public boolean vmfUploadUpdateToVX600(Context context) {
        this.context = context.getApplicationContext();
        // Proceeds when all three update assets exist or the versions differ; the checkForUpdate
        // call here can itself send a version query and return -1.
        if (!vmfUpdateAvailable(context) && (checkForUpdate(context) != 2)) {
            return false;
        }

        filesToCopy = new TreeMap<>();
        filesToCopy.put("OF:" + udpateZipFile, udpateZipFile);
        filesToCopy.put("O" + udpateZipP7SFile, udpateZipP7SFile);

        try {
            uploadFiles();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
