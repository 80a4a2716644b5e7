/*
 * Wraps a native event handler whose processEvent can be overridden in Java. Construction creates
 * the native object and then connects this instance to it. The class check in processEvent picks
 * the plain native call for vpiServerEvent itself and the explicit base call for subclasses.
 * Ownership follows the same flag rules as the other wrappers.
 */
package com.solralio.vpi;

public class vpiServerEvent {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected vpiServerEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(vpiServerEvent obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(cPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiServerEvent(cPtr);
      }
      cPtr = 0;
    }
  }

  public vpiServerEvent() {
    this(vpiJNI.new_vpiServerEvent(), true);
    vpiJNI.vpiServerEvent_director_connect(this, cPtr, swigCMemOwn, true);
  }

  public void processEvent(vpiData event, vpiClientSession session) {
    if (getClass() == vpiServerEvent.class) {
      vpiJNI.vpiServerEvent_processEvent(cPtr, this, vpiData.getCPtr(event), event, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerEvent_processEventSwigExplicitvpiServerEvent(cPtr, this, vpiData.getCPtr(event), event, vpiClientSession.getCPtr(session), session);
    }
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiServerEvent_change_ownership(this, cPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiServerEvent_change_ownership(this, cPtr, true);
  }

  /**
   * Ownership is dropped before delete, so only the handle is zeroed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

}
