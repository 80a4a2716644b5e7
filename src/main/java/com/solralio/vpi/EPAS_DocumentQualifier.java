/*
 * Defines the document qualifier constants (sale, cashier and customer receipts, document,
 * voucher, journal) as objects with a name and an int code, with a lookup from a code back to its
 * object. Because codes are assigned by position, the declaration order fixes their numbers.
 */
package com.solralio.vpi;

public final class EPAS_DocumentQualifier {
  /**
   * Next code to hand out. Each one-argument constructor takes its current value and then
   * increments it, so the six constants get 0 through 5, and inserting one shifts every later
   * code.
   */
  private static int swigNext = 0;

  public final static EPAS_DocumentQualifier EPAS_DQ_SaleReceipt = new EPAS_DocumentQualifier("EPAS_DQ_SaleReceipt");
  public final static EPAS_DocumentQualifier EPAS_DQ_CashierReceipt = new EPAS_DocumentQualifier("EPAS_DQ_CashierReceipt");
  public final static EPAS_DocumentQualifier EPAS_DQ_CustomerReceipt = new EPAS_DocumentQualifier("EPAS_DQ_CustomerReceipt");
  public final static EPAS_DocumentQualifier EPAS_DQ_Document = new EPAS_DocumentQualifier("EPAS_DQ_Document");
  public final static EPAS_DocumentQualifier EPAS_DQ_Voucher = new EPAS_DocumentQualifier("EPAS_DQ_Voucher");
  public final static EPAS_DocumentQualifier EPAS_DQ_Journal = new EPAS_DocumentQualifier("EPAS_DQ_Journal");
  private static EPAS_DocumentQualifier[] swigValues = { EPAS_DQ_SaleReceipt, EPAS_DQ_CashierReceipt, EPAS_DQ_CustomerReceipt, EPAS_DQ_Document, EPAS_DQ_Voucher, EPAS_DQ_Journal };

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_DocumentQualifier swigToEnum(int swigValue) {
    // swigToEnum(2) returns EPAS_DQ_CustomerReceipt through the direct index check. A code outside
    // 0..5 fails both checks and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_DocumentQualifier.class + " with value " + swigValue);
  }

  private EPAS_DocumentQualifier(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets the code explicitly and moves the counter past it, so a constant built with 10 would be
   * followed by one numbered 11.
   */
  private EPAS_DocumentQualifier(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private EPAS_DocumentQualifier(String swigName, EPAS_DocumentQualifier swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
}
