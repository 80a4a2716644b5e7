/*
 * Callbacks for link-configuration progress and result, regular and out-of-band messages, and
 * disconnects.
 */
package com.solralio.ijack;

public interface IJackMessageListener {
    void onIJackLinkConfigStart();
    void onIJackLinkConfigDone(boolean status, IJackLinkConfig linkConfig);
    void onIJackLinkConfigMessage(String message);
    void onIJackMessage(byte[] response);
    void onIJackOOBMessage(int code, byte[] message);
    void onIJackDisconnect();
}
