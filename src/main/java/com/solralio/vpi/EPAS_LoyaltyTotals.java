/*
 * Holds loyalty totals (an amount as a string, a transaction count and a transaction type) in
 * native memory reached through a pointer. Every getter and setter passes that pointer to vpiJNI.
 * The transaction type crosses as its int code.
 */
package com.solralio.vpi;

public class EPAS_LoyaltyTotals {
  private long swigCPtr;
  /**
   * True when this object must free the native struct. The public constructor sets it to true.
   */
  protected boolean swigCMemOwn;

  protected EPAS_LoyaltyTotals(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_LoyaltyTotals obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before the native delete and zeroes the pointer afterwards, so a second call,
   * including the one from finalize, frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_LoyaltyTotals(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void setAmount(String value) {
    vpiJNI.EPAS_LoyaltyTotals_amount_set(swigCPtr, this, value);
  }

  public String getAmount() {
    return vpiJNI.EPAS_LoyaltyTotals_amount_get(swigCPtr, this);
  }

  public void setTransactionCount(int value) {
    vpiJNI.EPAS_LoyaltyTotals_transactionCount_set(swigCPtr, this, value);
  }

  public int getTransactionCount() {
    return vpiJNI.EPAS_LoyaltyTotals_transactionCount_get(swigCPtr, this);
  }

  public void setType(EPAS_TransactionType value) {
    vpiJNI.EPAS_LoyaltyTotals_type_set(swigCPtr, this, value.swigValue());
  }

  /**
   * Converts the stored int back through swigToEnum, which throws if the code matches no constant.
   */
  public EPAS_TransactionType getType() {
    return EPAS_TransactionType.swigToEnum(vpiJNI.EPAS_LoyaltyTotals_type_get(swigCPtr, this));
  }

  public EPAS_LoyaltyTotals() {
    this(vpiJNI.new_EPAS_LoyaltyTotals(), true);
  }

}
