/*
 * Numbers nine payment types from 0 to 8 in declaration order, Normal 0 through PaidOut 8, by
 * drawing each code from the static counter swigNext as the constants are built. swigValue is the
 * code sent across to native code. swigToEnum looks a code up in swigValues by index, checking
 * that the entry really carries that code, and otherwise scans the table. toString returns the
 * constant's name.
 */
package com.solralio.vpi;

public final class EPAS_PaymentType {

  public final static EPAS_PaymentType EPAS_PT_Normal = new EPAS_PaymentType("EPAS_PT_Normal");
  public final static EPAS_PaymentType EPAS_PT_Refund = new EPAS_PaymentType("EPAS_PT_Refund");
  public final static EPAS_PaymentType EPAS_PT_OneTimeReservation = new EPAS_PaymentType("EPAS_PT_OneTimeReservation");
  public final static EPAS_PaymentType EPAS_PT_FirstReservation = new EPAS_PaymentType("EPAS_PT_FirstReservation");
  public final static EPAS_PaymentType EPAS_PT_UpdateReservation = new EPAS_PaymentType("EPAS_PT_UpdateReservation");
  public final static EPAS_PaymentType EPAS_PT_Completion = new EPAS_PaymentType("EPAS_PT_Completion");
  public final static EPAS_PaymentType EPAS_PT_CashAdvance = new EPAS_PaymentType("EPAS_PT_CashAdvance");
  public final static EPAS_PaymentType EPAS_PT_CashDeposit = new EPAS_PaymentType("EPAS_PT_CashDeposit");
  public final static EPAS_PaymentType EPAS_PT_PaidOut = new EPAS_PaymentType("EPAS_PT_PaidOut");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * For example, code 5 indexes Completion, whose code is 5, and returns it at once; code 9 fails
   * the bound test, the scan finds no match, and IllegalArgumentException names the class and
   * code.
   */
  public static EPAS_PaymentType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_PaymentType.class + " with value " + swigValue);
  }

  /**
   * Uses and then advances the shared counter, so inserting a constant in the middle renumbers
   * every one after it.
   */
  @SuppressWarnings("unused")
  private EPAS_PaymentType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets an explicit code and restarts counting just after it for later constants.
   */
  @SuppressWarnings("unused")
  private EPAS_PaymentType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EPAS_PaymentType(String swigName, EPAS_PaymentType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static EPAS_PaymentType[] swigValues = { EPAS_PT_Normal, EPAS_PT_Refund, EPAS_PT_OneTimeReservation, EPAS_PT_FirstReservation, EPAS_PT_UpdateReservation, EPAS_PT_Completion, EPAS_PT_CashAdvance, EPAS_PT_CashDeposit, EPAS_PT_PaidOut };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
