/*
 * Drives an IJack device that is initialized with the Android AudioManager. connect creates and
 * starts the device with an inner listener. send cuts outgoing bytes into framed blocks through
 * IJackMessage and sends them in order. Incoming data reaches the listener, which appends each
 * well-formed block to one shared IJackMessage; once the last block carries ETX, the joined
 * payload goes to the receiver listener on a new thread and the buffer is cleared. calibrateAudio
 * blocks on a semaphore that the listener's link-config-done callback releases.
 */
package com.solralio.vmf.ijack;

import android.content.Context;
import android.media.AudioManager;

import com.solralio.ijack.IJack;
import com.solralio.ijack.IJackLinkConfig;
import com.solralio.ijack.IJackMessageListener;
import com.solralio.vmf.Log;
import com.solralio.vmf.api.VMF;

import java.util.concurrent.Semaphore;

/**
 * Class to handle communication to iJack devices
 */

public class IJackClient {
    private static final String TAG = "IJackClient";

    /**
     * Null until initIJack runs and set back to null by destroy and disconnect; send checks it and
     * returns -11 while null.
     */
    protected IJack iJack;
    private VMF.IJackReceiverListener iJackReceiverListener = null;

    /**
     * Collects blocks across successive onIJackMessage calls until one ends with ETX, then
     * processEOT empties it for the next message.
     */
    private IJackMessage mReceivedMessage;

    /**
     * Starts with zero permits, so the acquire in calibrateAudio waits until onIJackLinkConfigDone
     * releases one.
     */
    private Semaphore configSemaphore;
    /**
     * Written by the listener callbacks and read by calibrateAudio after the semaphore is
     * acquired; null means no usable config was reported.
     */
    private IJackLinkConfig linkConfig;

    public IJackClient(VMF.IJackReceiverListener listener) {
        configSemaphore = new Semaphore(0);
        linkConfig = null;
        iJackReceiverListener = listener;
        mReceivedMessage = new IJackMessage();
    }

    /**
     * Called when EOT is received. Delivers the message on a separate thread so the callback can complete.
     */
    private void processEOT() {
        Log.d(TAG, "Complete Message Received.");
        if (iJackReceiverListener != null) {
            // getData builds a new array, so the clear below cannot change what the delivery
            // thread passes on.
            final byte[] data = mReceivedMessage.getData();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    iJackReceiverListener.onReceived(data);
                }
            }).start();
        }
        mReceivedMessage.clear();
    }

    private int sendMessage(byte[] data) {
        Log.d(TAG, "Send Command: " + Utils.toHex(data));
        return iJack.SendMessage(data);
    }

    /**
     * Runs audio calibration procedure. This call is blocking so run on a separate thread
     *
     * @return 0 or error code
     */
    public int calibrateAudio(boolean temporary) {
        Log.d(TAG, "Starting audio calibration.");

        iJack.Stop();

        // The search result says only whether the search was accepted; the found config arrives
        // later through onIJackLinkConfigDone.
        int iJackResult = iJack.SearchLinkConfig("LinkConfig", "Log");
        configSemaphore.acquireUninterruptibly();
        if (iJackResult == 0 && linkConfig != null) {
            Log.d(TAG, "Link config found, setting to active config.");
            linkConfig.headBuffer = 2000;
            // The return value becomes the result of SetLinkConfig; otherwise it stays the search
            // result.
            iJackResult = iJack.SetLinkConfig(linkConfig, temporary);
        } else {
            Log.d(TAG, "Link config search failed (" + iJackResult + ")");
        }

        // Start runs whether or not the search succeeded, so the link is live again after every
        // call.
        iJack.Start(); // Restart after search config is done

        return iJackResult;

    }

    /**
     * Returns the result of Start, where 0 means connected; the result of Init is not checked
     * here.
     */
    public int connect(android.content.Context context) {
        initIJack(context, new IJackListener());
        int iJackResult = iJack.Start();

        if (iJackResult == 0) {
            Log.d(TAG, "Connect to IJack: " + iJackResult);
        } else {
            Log.e(TAG, "Connect to IJack: " + iJackResult);
            return iJackResult;
        }

        return iJackResult;
    }

    /**
     * Returns -2 when Deinit reports a nonzero code, and 0 otherwise. That includes the case where
     * no device exists and the case where Deinit throws, since the exception is only logged.
     */
    public int destroy() {
        int iJackResult = 0;

        if (iJack != null) {
            iJack.Stop();

            try {
                iJackResult = iJack.Deinit();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            iJack = null;
        }

        if (iJackResult != 0) {
            return -2;
        }

        return 0;
    }

    /**
     * Does the same teardown as destroy but always returns 0, whatever Deinit reports.
     */
    public int disconnect() {
        if (iJack != null) {
            iJack.Stop();

            try {
                iJack.Deinit();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            iJack = null;
        }

        Log.d(TAG, "Disconnected from IJack.");

        return 0;
    }

    protected int initIJack(Context context, IJackMessageListener listener) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // Each call replaces any previous instance without stopping it.
        iJack = new IJack();
        int iJackResult = iJack.Init(mAudioManager, listener, null, context);

        return iJackResult;
    }

    /**
     * Sends data to IJack device. No length. Just send the data
     *
     * @param data data to send
     * @return 0, -11 if not connected, or the IJack error code of the first failed block
     */
    public int send(byte[] data) {
        if (iJack == null) {
            return -11;
        }

        int iJackResult = 0;

        // 5000 bytes become two blocks of 4095 and 905 bytes. Data over 15 × 4095 = 61425 bytes
        // makes this constructor throw a RuntimeException, which leaves send uncaught.
        IJackMessage message = new IJackMessage(data);

        for (IJackMessageBlock block : message) {
            iJackResult = sendMessage(block.getData());
            if (iJackResult != 0) {
                break;
            }
        }

        return iJackResult;
    }

    class IJackListener implements IJackMessageListener {

        private IJackListener() {
        }

        /**
         * A block whose size disagrees with its header length or whose CRC fails is dropped
         * without notice, so the message can only complete on a later ETX block.
         */
        private void processReceivedData(byte[] data) {
            IJackMessageBlock block = new IJackMessageBlock(data);
            if (block.isComplete() && block.isValid()) {
                mReceivedMessage.addBlock(block);
                Log.d(TAG, "New block received (" + mReceivedMessage.getNumberOfBlocks() + ").");
            }
        }

        @Override
        public void onIJackDisconnect() {
            if (iJackReceiverListener != null) {
                iJackReceiverListener.onIJackDisconnect();
            }
        }

        @Override
        public void onIJackLinkConfigDone(boolean success, IJackLinkConfig iJackLinkConfig) {
            Log.d(TAG, "Link Config: " + (success ? "Succeeded" : "Failed"));
            // A failed search leaves linkConfig null, so calibrateAudio skips SetLinkConfig.
            linkConfig = success ? iJackLinkConfig : null;
            configSemaphore.release();
        }

        @Override
        public void onIJackLinkConfigMessage(String s) {
            Log.d(TAG, "Link Config: " + s);
        }

        @Override
        public void onIJackLinkConfigStart() {
            Log.d(TAG, "Link Config: Started");
            // Clears any config left from an earlier search before the new one reports.
            linkConfig = null;
        }

        @Override
        public void onIJackMessage(byte[] data) {
            Log.d(TAG, "New received data: " + Utils.toHex(data));

            processReceivedData(data);

            if (mReceivedMessage.isComplete()) {
                processEOT();
            }
        }

        @Override
        public void onIJackOOBMessage(int i, byte[] data) {
            // Out-of-band messages are only logged and never reach the receiver listener.
            Log.d(TAG, "onIJackOOBMessage: " + Utils.toHex(data));
        }
    }

}
