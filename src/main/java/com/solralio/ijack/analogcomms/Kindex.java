/*
 * Holds the index of the SOF row in the K-code encode table.
 */
package com.solralio.ijack.analogcomms;

class Kindex {
    public final static int SOF = 0x03;
}
