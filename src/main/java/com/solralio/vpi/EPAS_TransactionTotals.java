/*
 * Wraps a native transaction-totals record behind a long handle. Each getter and setter passes
 * that handle and this object to a vpiJNI call, and delete releases the record at most once. The
 * public constructor asks vpiJNI for a new record and marks it owned, so delete or finalize frees
 * it; the protected constructor wraps an existing handle, owned or not.
 */
package com.solralio.vpi;

public class EPAS_TransactionTotals {
  /**
   * Handle to the native record; it is zero after delete, and getCPtr also yields zero for a null
   * wrapper.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected EPAS_TransactionTotals(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_TransactionTotals obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Ownership is cleared before calling vpiJNI, so a second call from finalize or another thread
    // never frees the record twice; the handle is zeroed even when it was not owned.
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_TransactionTotals(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAcquirerId(String value) {
    vpiJNI.EPAS_TransactionTotals_acquirerId_set(swigCPtr, this, value);
  }

  public String getAcquirerId() {
    return vpiJNI.EPAS_TransactionTotals_acquirerId_get(swigCPtr, this);
  }

  public void setInstrument(EPAS_PaymentInstrumentType value) {
    // A null value throws NullPointerException here, because swigValue() is called on it before
    // anything reaches vpiJNI.
    vpiJNI.EPAS_TransactionTotals_instrument_set(swigCPtr, this, value.swigValue());
  }

  public EPAS_PaymentInstrumentType getInstrument() {
    return EPAS_PaymentInstrumentType.swigToEnum(vpiJNI.EPAS_TransactionTotals_instrument_get(swigCPtr, this));
  }

  public void setPaymTotals(SWIGTYPE_p_std__vectorT_EPAS_PaymentTotals_t value) {
    vpiJNI.EPAS_TransactionTotals_paymTotals_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_EPAS_PaymentTotals_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_EPAS_PaymentTotals_t getPaymTotals() {
    long cPtr = vpiJNI.EPAS_TransactionTotals_paymTotals_get(swigCPtr, this);
    // A zero handle maps to null; otherwise the view is built with false, a flag the vector class
    // ignores, so the view never frees anything.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_EPAS_PaymentTotals_t(cPtr, false);
  }

  public void setLoyTotals(SWIGTYPE_p_std__vectorT_EPAS_LoyaltyTotals_t value) {
    vpiJNI.EPAS_TransactionTotals_loyTotals_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_EPAS_LoyaltyTotals_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_EPAS_LoyaltyTotals_t getLoyTotals() {
    long cPtr = vpiJNI.EPAS_TransactionTotals_loyTotals_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_EPAS_LoyaltyTotals_t(cPtr, false);
  }

  public EPAS_TransactionTotals() {
    this(vpiJNI.new_EPAS_TransactionTotals(), true);
  }

}
