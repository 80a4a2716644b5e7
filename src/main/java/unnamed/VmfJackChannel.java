/*
 * Drives a terminal over the headphone-jack link through the VMF library, turning the base class's
 * commands into raw byte frames and collecting replies that arrive on a library callback. open
 * connects with retries, then probes the terminal until it answers status 0x9000. sendCommand
 * clears the stored reply and pushes a frame; onReceived later fills the volatile response field,
 * which receiveResponse polls. close runs a fixed command sequence before dropping the link, and
 * the connected flag tracks link state for isReady.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.solralio.ijack.IJack;
import com.solralio.ijack.IJackAudioFocusChangeListener;
import com.solralio.ijack.IJackLinkConfig;
import com.solralio.ijack.IJackMessageListener;
import com.solralio.vmf.api.VMF;

public final class VmfJackChannel extends BaseTerminal implements VMF.IJackReceiverListener {
    
    
    public Context context;
    private volatile byte[] response;
    private boolean connected;
    AudioManager audioManager = null;
    
    public VmfJackChannel(Context mainActivity) {
        this.context = mainActivity;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    @Override
    public final int open() {
        int connectResult = 0;
        // Try connection up to 3 times
        for (int i = 0; i < 3; i++) {
                // Each failed attempt is followed by a disconnect, so the next try starts from a
                // released link.
                connectResult = VMF.vmfConnectIJack(this.context, this);
            if (connectResult == 0) {
                break;
            }
            else { // try again
                VMF.vmfDisconnectIJack();
            }
        }
        if(connectResult != 0) { // Give up and report failure
            return 31;
        }
        Log.d("Vero", "Detected VMF version " + VMF.vmfGetVersionLib());
        
        // Try up to 3 times to get a 0x9000 status word back
        byte[] response = null;
        // The same probe frame is resent up to three times, waiting one second for each reply,
        // until the status equals 0x9000.
        for (int i = 0; i < 3; i++) {
                response = sendAndReceive(0x20, 0, 0, 0, null, 1000);
            if (readBigEndianShort(response) == 0x9000) {
                break;
            }
        }
        // If even the last probe lacks 0x9000, the link is dropped before returning, so a later
        // open starts fresh.
        if(readBigEndianShort(response) != 0x9000) {
            VMF.vmfDisconnectIJack();
            return 31;
        }
        connected = true;
        return 0;
    }
    
    
    @Override
    protected final int sendCommand(int INS, int P1, int P2, int Lc, byte[] block) {
        int length;
        if (block != null)
            length = block.length;
        else
            length = 0;
        // Four header bytes followed by the data block
        byte[] apdu = new byte[4 + length];
        // Each header value is cast to a byte, so only its low 8 bits are kept. Lc is written as
        // given and is not derived from the block, so a 3-byte block yields a 7-byte frame
        // whatever Lc says.
        apdu[0] = (byte) INS;
        apdu[1] = (byte) P1;
        apdu[2] = (byte) P2;
        apdu[3] = (byte) Lc;
        if (length > 0)
            System.arraycopy(block, 0, apdu, 4, length);
        // The old reply is cleared before sending, so receiveResponse cannot hand back a frame
        // left over from an earlier command.
        response = null;
        int rc = VMF.vmfSendIJack(apdu);
        
        if(rc != 0)
            return 31;
        connected = true;
        return 0;
    }
    
    /** Disconnects from the terminal */
    @Override
    public final int close(String displayMessage) {
        // The && chain short-circuits: each command runs only if the one before got a reply, and
        // the last, longer-timeout command runs only when all seven did. The disconnect below runs
        // either way.
        if((sendAndReceive(0x20, 2, 0, 0, null, 1500) != null) &&
            (sendAndReceive(0x21, 0, 0, 1, null, 1500) != null) &&
            (sendAndReceive(0x41, 4, 0, 0, null, 1500) != null) &&
            (sendAndReceive(0x41, 0, 0, 1, null, 1500) != null) &&
            (sendAndReceive(0x23, 0, 0, 1, null, 1500) != null) &&
            (sendAndReceive(0x39, 0, 0, 1, null, 1500) != null) &&
            (sendAndReceive(0x22, 0, 0, 1, null, 1500) != null)) 
        {
            sendAndReceive(0x20, 1, 0, 0, null, 3000);
        }
        
        if(VMF.vmfDisconnectIJack() != 0)
            return 31;
        connected = false;
        return 0;
    }
    
    /** Closes the terminal session, if the link is up */
    @Override
    public final void disconnect() {
        if (isReady())
            close("");
    }
    
    public final void onIJackConnect() {
        
    }
    @Override
    protected final byte[] receiveResponse(int timeoutMs)  {
        byte[] toReturn;
        final long startTime = System.currentTimeMillis();
        while (true) {
            // Busy-waits with Thread.yield until a reply arrives or the timeout passes. A timeout
            // of zero or less returns null at once. Taking the reply and then clearing it gives
            // each frame to one caller only.
            if ((System.currentTimeMillis() - startTime) < timeoutMs) {
                if(response != null) {
                    toReturn = response;
                    response = null;
                    return toReturn;
                }
                
                Thread.yield();
            } else {
                break;
            }
        }
        return null;
    }
    
        @Override
    public final boolean isReady() {
        return this.connected;
    }
        @Override
    public final void onIJackDisconnect() {
        this.connected = false;
        
    }
        @Override
    public final void onReceived(byte[] data) {
        // Runs on the library's thread. The volatile field makes the stored reply visible to the
        // thread polling in receiveResponse.
        this.response = data;
        connected = true;
        
    }
    @Override
    public final boolean isConnected() {
        // Reports only whether a wired headset is plugged in, independent of the connected flag.
        return audioManager.isWiredHeadsetOn();
    }
    public static final class AudioFocusListener extends IJackAudioFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int focusChange) {
            super.onAudioFocusChange(focusChange);
        }
    }


    /**
     * Callers can wait on done, which becomes true when link configuration ends or the link drops.
     * success holds whether the configuration worked.
     */
    public final class LinkConfigListener implements IJackMessageListener {
        IJackLinkConfig linkConfig = null;
        public volatile boolean done = false;
        public volatile boolean success = false;
        public LinkConfigListener(IJack jack) {
            super();
            
            this.jack = jack;
        }
        
        private IJack jack = null;
        
         @Override
        public final void onIJackMessage(byte[] arg0) {
            
        }
    
         @Override
        public final void onIJackLinkConfigDone(boolean tickle, IJackLinkConfig link_config) {
            success = tickle;
            linkConfig = link_config;
            if(tickle)
                jack.SetLinkConfig(null, true);
    
            done = true;
        }
    
         @Override
        public final void onIJackLinkConfigMessage(String arg0) {
    
        }
    
         @Override
        public final void onIJackLinkConfigStart() {
            // done is reset when a new configuration starts, so a waiter sees only the completion
            // of this run.
            done = false;
        }
    
         @Override
        public final void onIJackDisconnect() {
            success = false;
            done = true;
        }
    
         @Override
        public final void onIJackOOBMessage(int arg0, byte[] arg1) {
            
        }
    }

}
