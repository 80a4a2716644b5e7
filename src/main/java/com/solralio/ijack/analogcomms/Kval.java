/*
 * Holds the decoded byte value that marks an SOF K-symbol.
 */
package com.solralio.ijack.analogcomms;

public class Kval {
    public final static int SOF = 60;
}
