/*
 * Wraps a native transport by its address and lets a Java subclass supply its behaviour. The
 * public constructor connects the new native object back to this wrapper, so native calls can
 * reach Java overrides. Each operation forwards to vpiJNI with the address and the wrapper, and
 * ownership can be moved between Java and native code.
 */
package com.solralio.vpi;

public class vpiTransport {
  protected boolean swigCMemOwn;
  private long cPtr;

  protected vpiTransport(long pCPtr, boolean pCMemoryOwn) {
    swigCMemOwn = pCMemoryOwn;
    cPtr = pCPtr;
  }

  protected static long getCPtr(vpiTransport pObj) {
    return (pObj == null) ? 0 : pObj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiTransport(cPtr);
      }

      cPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public int accept() {
    return vpiJNI.vpiTransport_accept(cPtr, this);
  }

  /**
   * The copy is created with ownership false, so deleting it never frees the native clone; a
   * native result of 0 yields null.
   */
  public vpiTransport clone() {
    long cPtr = vpiJNI.vpiTransport_clone(this.cPtr, this);
    return (cPtr == 0) ? null : new vpiTransport(cPtr, false);
  }

  public int connect() {
    return vpiJNI.vpiTransport_connect(cPtr, this);
  }

  public boolean connected() {
    return vpiJNI.vpiTransport_connected(cPtr, this);
  }

  public int disconnect() {
    return vpiJNI.vpiTransport_disconnect(cPtr, this);
  }

  public int recv(UnsignedCharVector pBuffer, int pBufferSize) {
    return vpiJNI.vpiTransport_recv(cPtr, this, UnsignedCharVector.getCPtr(pBuffer), pBuffer, pBufferSize);
  }

  public int send(UnsignedCharVector pBuffer) {
    return vpiJNI.vpiTransport_send(cPtr, this, UnsignedCharVector.getCPtr(pBuffer), pBuffer);
  }

  /**
   * Allocates a native object and owns it, then connects it as a director so that native calls
   * reach this object's overrides.
   */
  public vpiTransport() {
    this(vpiJNI.new_vpiTransport(), true);
    vpiJNI.vpiTransport_director_connect(this, cPtr, swigCMemOwn, true);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiTransport_change_ownership(this, cPtr, true);
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiTransport_change_ownership(this, cPtr, false);
  }

  /**
   * Clears ownership before calling delete, so disconnecting only zeroes the address and never
   * frees the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

}
