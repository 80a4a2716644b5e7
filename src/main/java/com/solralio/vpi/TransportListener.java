/*
 * Connection listener that is also told the raw bytes sent and received.
 */
package com.solralio.vpi;

import com.solralio.vmf.api.VMF;

public interface TransportListener extends VMF.ConnectionListener {
    void onReceive(byte[] data);

    void onSend(byte[] data);
}
