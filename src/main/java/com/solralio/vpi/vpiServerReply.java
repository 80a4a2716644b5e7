/*
 * Wraps a native reply handler whose request and result callbacks can be overridden in Java. The
 * constructor creates the native object and then connects this instance. Each callback turns
 * wrapper arguments into handles with getCPtr, and each result callback also converts its result
 * to an int with swigValue. Every callback then picks the plain native call for an exact
 * vpiServerReply or the explicit base call for a subclass. Overloads reach separate numbered
 * native entry points. Ownership can move between Java and native code, and disconnecting drops
 * ownership before delete.
 */
package com.solralio.vpi;

public class vpiServerReply {
  /**
   * Native handle, which is zero after delete.
   */
  private long cPtr;
  /**
   * True when this wrapper must free the native object on delete.
   */
  protected boolean swigCMemOwn;

  protected vpiServerReply(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  /**
   * Maps null to 0, so a missing argument is passed to native code as a zero handle.
   */
  protected static long getCPtr(vpiServerReply obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  /**
   * Runs delete when the collector reclaims this object, so an owned native object that was never
   * deleted explicitly is freed then.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before freeing, so a later call or the finalizer cannot free twice. The
   * handle is zeroed in both cases.
   */
  public synchronized void delete() {
    if(cPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiServerReply(cPtr);
      }
      cPtr = 0;
    }
  }

  public vpiServerReply() {
    this(vpiJNI.new_vpiServerReply(), true);
    // This needs the handle and ownership flag set by the chained constructor, so it must follow
    // it.
    vpiJNI.vpiServerReply_director_connect(this, cPtr, swigCMemOwn, true);
  }

  public void processReply(vpiData request, vpiClientSession session) {
    // An exact vpiServerReply goes to the ordinary native call. A subclass instance uses the
    // explicit variant, so its super call reaches the base native code rather than its own
    // override.
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_processReply(cPtr, this, vpiData.getCPtr(request), request, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_processReplySwigExplicitvpiServerReply(cPtr, this, vpiData.getCPtr(request), request, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * A null result throws NullPointerException at swigValue before any native call, while null
   * wrappers pass as handle 0.
   */
  public void loginResult(EPAS_Result result, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_loginResult(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_loginResultSwigExplicitvpiServerReply(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  public void logoutResult(EPAS_Result result, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_logoutResult(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_logoutResultSwigExplicitvpiServerReply(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * The short form carries no totals and uses the first native entry point of the pair.
   */
  public void reconciliationResult(EPAS_Result result, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_reconciliationResult__SWIG_0(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_reconciliationResultSwigExplicitvpiServerReply__SWIG_0(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * Adds a native vector of transaction totals, passed only by its handle, and uses the second
   * native entry point of this overload pair.
   */
  public void reconciliationResult(EPAS_Result result, SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t totalList, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_reconciliationResult__SWIG_1(cPtr, this, result.swigValue(), SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t.getCPtr(totalList), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_reconciliationResultSwigExplicitvpiServerReply__SWIG_1(cPtr, this, result.swigValue(), SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t.getCPtr(totalList), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  public void diagnosisResult(EPAS_Result result, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_diagnosisResult(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_diagnosisResultSwigExplicitvpiServerReply(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * The short form carries only a status message besides the result and response data.
   */
  public void paymentResult(EPAS_Result result, String statusMessage, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_paymentResult__SWIG_0(cPtr, this, result.swigValue(), statusMessage, vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_paymentResultSwigExplicitvpiServerReply__SWIG_0(cPtr, this, result.swigValue(), statusMessage, vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * The long form adds an invoice number, an auth code and a native vector of receipt lines passed
   * by handle.
   */
  public void paymentResult(EPAS_Result result, String invoiceNumber, String authCode, String statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t receiptLines, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_paymentResult__SWIG_1(cPtr, this, result.swigValue(), invoiceNumber, authCode, statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(receiptLines), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_paymentResultSwigExplicitvpiServerReply__SWIG_1(cPtr, this, result.swigValue(), invoiceNumber, authCode, statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(receiptLines), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  public void reversalResult(EPAS_Result result, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_reversalResult(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_reversalResultSwigExplicitvpiServerReply(cPtr, this, result.swigValue(), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  public void refundResult(EPAS_Result result, String statusMessage, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_refundResult__SWIG_0(cPtr, this, result.swigValue(), statusMessage, vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_refundResultSwigExplicitvpiServerReply__SWIG_0(cPtr, this, result.swigValue(), statusMessage, vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * Has the same shape as the long paymentResult form but is routed to the refund entry points.
   */
  public void refundResult(EPAS_Result result, String invoiceNumber, String authCode, String statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t receiptLines, vpiData responseData, vpiClientSession session) {
    if (getClass() == vpiServerReply.class) {
      vpiJNI.vpiServerReply_refundResult__SWIG_1(cPtr, this, result.swigValue(), invoiceNumber, authCode, statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(receiptLines), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    } else {
      vpiJNI.vpiServerReply_refundResultSwigExplicitvpiServerReply__SWIG_1(cPtr, this, result.swigValue(), invoiceNumber, authCode, statusMessage, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(receiptLines), vpiData.getCPtr(responseData), responseData, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * Clears the Java flag and informs native code, so delete will only zero the handle.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiServerReply_change_ownership(this, cPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiServerReply_change_ownership(this, cPtr, true);
  }

  /**
   * With ownership dropped first, delete zeroes the handle without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

}
