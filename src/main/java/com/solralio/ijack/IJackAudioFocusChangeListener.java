/*
 * Reacts to audio focus changes by pausing or resuming an IJack, and can save and later restore
 * the music stream volume. Both references start null, so setIJackRef and setAudioManagerRef must
 * run before focus callbacks arrive or before either volume method is called.
 */
package com.solralio.ijack;

import android.media.AudioManager;

import com.solralio.applog.AppLog;

public class IJackAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    protected IJack ijack;
    protected AudioManager audioManager;

    private AppLog appLog = new AppLog("IJackAFCL");
    /**
     * This holds 0 until saveOriginalVolume runs, so calling restore first sets the music volume
     * to 0.
     */
    private int origVolume = 0;

    @Override
    public void onAudioFocusChange(int focusChange) {
        appLog.Info("onAudioFocusChange()+ " + focusChange);
        // Regaining focus resumes the IJack. All three kinds of loss pause it, including the duck
        // case, so the link stops instead of playing at a lower volume. Any other code is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                appLog.Info("AUDIOFOCUS_GAIN");
                ijack.Resume();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                appLog.Info("AUDIOFOCUS_LOSS_*");
                ijack.Pause();
                break;
            default:
                break;
        }
        appLog.Info("onAudioFocusChange()-");
    }

    protected void restoreOriginalVolume() {
        // Flags of 0 mean no volume UI is shown and no feedback sound is played.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
        appLog.Info("restoreOriginalVolume " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }


    protected void saveOriginalVolume() {
        origVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        appLog.Info("saveOriginalVolume " + origVolume);
    }


    protected void setAudioManagerRef(AudioManager audioManager) {
        this.audioManager = audioManager;
    }


    protected void setIJackRef(IJack ijack) {
        this.ijack = ijack;
    }

}
