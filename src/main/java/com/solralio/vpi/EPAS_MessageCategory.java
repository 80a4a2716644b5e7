/*
 * Models message categories as a fixed set of typed constants, each pairing a name with an integer
 * code used when crossing to native code through vpiJNI. The first constant takes its code from
 * the native side. Every later one takes the next number from the shared static counter swigNext,
 * so codes run consecutively in declaration order. swigToEnum maps a code back to its constant
 * through the swigValues table, and toString returns the constant's name.
 */
package com.solralio.vpi;

public final class EPAS_MessageCategory {

  /**
   * Abort's code comes from native code, and this constructor sets swigNext to that code plus one,
   * so the constants below follow on from it; for example, if the native code were 4, Admin would
   * get 5 and TransactionStatus 26.
   */
  public final static EPAS_MessageCategory EPAS_MC_Abort = new EPAS_MessageCategory("EPAS_MC_Abort", vpiJNI.EPAS_MC_Abort_get());
  public final static EPAS_MessageCategory EPAS_MC_Admin = new EPAS_MessageCategory("EPAS_MC_Admin");
  public final static EPAS_MessageCategory EPAS_MC_BalanceInquiry = new EPAS_MessageCategory("EPAS_MC_BalanceInquiry");
  public final static EPAS_MessageCategory EPAS_MC_CardAcquisition = new EPAS_MessageCategory("EPAS_MC_CardAcquisition");
  public final static EPAS_MessageCategory EPAS_MC_Diagnosis = new EPAS_MessageCategory("EPAS_MC_Diagnosis");
  public final static EPAS_MessageCategory EPAS_MC_Display = new EPAS_MessageCategory("EPAS_MC_Display");
  public final static EPAS_MessageCategory EPAS_MC_EnableService = new EPAS_MessageCategory("EPAS_MC_EnableService");
  public final static EPAS_MessageCategory EPAS_MC_Event = new EPAS_MessageCategory("EPAS_MC_Event");
  public final static EPAS_MessageCategory EPAS_MC_GetTotals = new EPAS_MessageCategory("EPAS_MC_GetTotals");
  public final static EPAS_MessageCategory EPAS_MC_Input = new EPAS_MessageCategory("EPAS_MC_Input");
  public final static EPAS_MessageCategory EPAS_MC_Login = new EPAS_MessageCategory("EPAS_MC_Login");
  public final static EPAS_MessageCategory EPAS_MC_Logout = new EPAS_MessageCategory("EPAS_MC_Logout");
  public final static EPAS_MessageCategory EPAS_MC_Loyalty = new EPAS_MessageCategory("EPAS_MC_Loyalty");
  public final static EPAS_MessageCategory EPAS_MC_Payment = new EPAS_MessageCategory("EPAS_MC_Payment");
  public final static EPAS_MessageCategory EPAS_MC_PIN = new EPAS_MessageCategory("EPAS_MC_PIN");
  public final static EPAS_MessageCategory EPAS_MC_Print = new EPAS_MessageCategory("EPAS_MC_Print");
  public final static EPAS_MessageCategory EPAS_MC_CardReaderAPDU = new EPAS_MessageCategory("EPAS_MC_CardReaderAPDU");
  public final static EPAS_MessageCategory EPAS_MC_CardReaderInit = new EPAS_MessageCategory("EPAS_MC_CardReaderInit");
  public final static EPAS_MessageCategory EPAS_MC_CardReaderPowerOff = new EPAS_MessageCategory("EPAS_MC_CardReaderPowerOff");
  public final static EPAS_MessageCategory EPAS_MC_Reconciliation = new EPAS_MessageCategory("EPAS_MC_Reconciliation");
  public final static EPAS_MessageCategory EPAS_MC_Reversal = new EPAS_MessageCategory("EPAS_MC_Reversal");
  public final static EPAS_MessageCategory EPAS_MC_StoredValue = new EPAS_MessageCategory("EPAS_MC_StoredValue");
  public final static EPAS_MessageCategory EPAS_MC_TransactionStatus = new EPAS_MessageCategory("EPAS_MC_TransactionStatus");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries a direct index first, which only succeeds when a code equals its position in swigValues,
   * and otherwise scans the whole table. With Abort at 1, code 2 lands on index 2, whose code is
   * 3, so the scan finds Admin at index 1. A code held by no constant raises
   * IllegalArgumentException.
   */
  public static EPAS_MessageCategory swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_MessageCategory.class + " with value " + swigValue);
  }

  /**
   * Takes the current counter value and moves it on by one; the counter is shared by every
   * constant of this class.
   */
  private EPAS_MessageCategory(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private EPAS_MessageCategory(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Gives the new constant the same code as an existing one and continues counting after it.
   */
  private EPAS_MessageCategory(String swigName, EPAS_MessageCategory swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Order must match declaration order for the direct-index path of swigToEnum; the array is built
   * after all constants exist, so no entry is null.
   */
  private static EPAS_MessageCategory[] swigValues = { EPAS_MC_Abort, EPAS_MC_Admin, EPAS_MC_BalanceInquiry, EPAS_MC_CardAcquisition, EPAS_MC_Diagnosis, EPAS_MC_Display, EPAS_MC_EnableService, EPAS_MC_Event, EPAS_MC_GetTotals, EPAS_MC_Input, EPAS_MC_Login, EPAS_MC_Logout, EPAS_MC_Loyalty, EPAS_MC_Payment, EPAS_MC_PIN, EPAS_MC_Print, EPAS_MC_CardReaderAPDU, EPAS_MC_CardReaderInit, EPAS_MC_CardReaderPowerOff, EPAS_MC_Reconciliation, EPAS_MC_Reversal, EPAS_MC_StoredValue, EPAS_MC_TransactionStatus };
  /**
   * This initializer runs after the constants above have been built, so it only resets the counter
   * once they are done; Abort has already set the counter explicitly before the rest counted from
   * it.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
