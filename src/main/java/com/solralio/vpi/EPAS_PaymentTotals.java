/*
 * Wraps a native payment-totals record through a raw pointer. The record holds a transaction type,
 * a transaction count and an amount kept as a string, each read and written by passing the pointer
 * to vpiJNI. The public constructor creates and owns a new native record. delete frees it only
 * while owned and zeroes the pointer, so repeated or finalizer calls do nothing further.
 */
package com.solralio.vpi;

public class EPAS_PaymentTotals {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected EPAS_PaymentTotals(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_PaymentTotals obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_PaymentTotals(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setType(EPAS_TransactionType value) {
    vpiJNI.EPAS_PaymentTotals_type_set(swigCPtr, this, value.swigValue());
  }

  public EPAS_TransactionType getType() {
    // Converts the native code through EPAS_TransactionType.swigToEnum, which throws for a code it
    // does not know.
    return EPAS_TransactionType.swigToEnum(vpiJNI.EPAS_PaymentTotals_type_get(swigCPtr, this));
  }

  public void setTransactionCount(int value) {
    vpiJNI.EPAS_PaymentTotals_transactionCount_set(swigCPtr, this, value);
  }

  public int getTransactionCount() {
    return vpiJNI.EPAS_PaymentTotals_transactionCount_get(swigCPtr, this);
  }

  public void setAmount(String value) {
    vpiJNI.EPAS_PaymentTotals_amount_set(swigCPtr, this, value);
  }

  public String getAmount() {
    return vpiJNI.EPAS_PaymentTotals_amount_get(swigCPtr, this);
  }

  public EPAS_PaymentTotals() {
    this(vpiJNI.new_EPAS_PaymentTotals(), true);
  }

}
