/*
 * Wraps a native abort hook that Java subclasses can override. The public constructor creates an
 * owned native object and then passes this instance to vpiAbort_director_connect. abortProcessing
 * calls the plain vpiJNI method only when this object is exactly a vpiAbort, and calls the
 * explicit variant for subclasses. swigReleaseOwnership and swigTakeOwnership update the Java flag
 * and report the change to vpiJNI.
 */
package com.solralio.vpi;

public class vpiAbort {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public vpiAbort() {
    this(vpiJNI.new_vpiAbort(), true);
    vpiJNI.vpiAbort_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected static long getCPtr(vpiAbort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public boolean abortProcessing(SWIGTYPE_p_void token) {
    return (getClass() == vpiAbort.class)?vpiJNI.vpiAbort_abortProcessing(swigCPtr, this, SWIGTYPE_p_void.getCPtr(token)):vpiJNI.vpiAbort_abortProcessingSwigExplicitvpiAbort(swigCPtr, this, SWIGTYPE_p_void.getCPtr(token));
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiAbort(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete only zero the handle, without freeing the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiAbort_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiAbort_change_ownership(this, swigCPtr, true);
  }

  protected vpiAbort(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

}
