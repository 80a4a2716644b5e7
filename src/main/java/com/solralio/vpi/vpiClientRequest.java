/*
 * Wraps a native request object that can call back into Java. The public constructor allocates an
 * owned native object and connects this instance as its director, so native code can dispatch the
 * request methods to a Java subclass. Each request method uses the exact runtime class to choose
 * between the virtual native entry and an explicit base entry. processRequest always uses one
 * native entry. Ownership can be handed to the native side or taken back, and delete frees the
 * native object only while this wrapper owns it.
 */
package com.solralio.vpi;

public class vpiClientRequest {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected vpiClientRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(vpiClientRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiClientRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates an owned native object and then registers this Java instance against it. The connect
   * call needs swigCPtr, so it has to follow this(...).
   */
  public vpiClientRequest() {
    this(vpiJNI.new_vpiClientRequest(), true);
    vpiJNI.vpiClientRequest_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  // Subclasses call the explicit base implementation so the native director does not call back into Java.
  public void login(vpiData message, vpiServerSession source) {
    // The exact-class test, unlike instanceof, sends only a plain vpiClientRequest to the virtual
    // entry. Any subclass, even one that does not override login, takes the explicit base entry,
    // so a subclass override that calls super.login cannot loop back into itself.
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_login__SWIG_1(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_loginSwigExplicitvpiClientRequest__SWIG_1(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * This overload, with the operator id, maps to the _SWIG_0 pair of native entries. The one
   * without it maps to _SWIG_1, and both use the same class test.
   */
  public void login(String operatorId, vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_login__SWIG_0(swigCPtr, this, operatorId, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_loginSwigExplicitvpiClientRequest__SWIG_0(swigCPtr, this, operatorId, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void logout(vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_logout(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_logoutSwigExplicitvpiClientRequest(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * Amounts and payment types are sent as Strings, so no numeric parsing or rounding happens on
   * the Java side.
   */
  public void payment(String paymentType, String amount, vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_payment(swigCPtr, this, paymentType, amount, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_paymentSwigExplicitvpiClientRequest(swigCPtr, this, paymentType, amount, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void reversal(String transactionIdentifier, vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_reversal(swigCPtr, this, transactionIdentifier, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_reversalSwigExplicitvpiClientRequest(swigCPtr, this, transactionIdentifier, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void refund(String paymentType, String amount, vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_refund(swigCPtr, this, paymentType, amount, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_refundSwigExplicitvpiClientRequest(swigCPtr, this, paymentType, amount, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void reconciliation(vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_reconciliation(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_reconciliationSwigExplicitvpiClientRequest(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * A null category throws NullPointerException from swigValue before either native entry is
   * reached.
   */
  public void abort(EPAS_MessageCategory category, vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_abort(swigCPtr, this, category.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_abortSwigExplicitvpiClientRequest(swigCPtr, this, category.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void diagnosis(vpiData message, vpiServerSession source) {
    if (getClass() == vpiClientRequest.class) {
      vpiJNI.vpiClientRequest_diagnosis(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
      return;
    }
    vpiJNI.vpiClientRequest_diagnosisSwigExplicitvpiClientRequest(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * This method has no class test, so base instances and subclasses reach the same native entry.
   */
  public void processRequest(vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientRequest_processRequest(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * Clearing ownership first means the following delete only zeroes swigCPtr and never frees the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize no longer free the native object. The native side is told
   * through change_ownership with false.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiClientRequest_change_ownership(this, swigCPtr, false);
  }

  /**
   * Restores Java ownership, so the next delete or finalize frees the native object.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiClientRequest_change_ownership(this, swigCPtr, true);
  }

}
