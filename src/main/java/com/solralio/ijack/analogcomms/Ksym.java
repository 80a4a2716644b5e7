/*
 * Names the control symbols the encoder can emit; only SOF exists.
 */
package com.solralio.ijack.analogcomms;

public enum Ksym {
    SOF,
}
