/*
 * Defines seventeen error condition constants, each with a name and an int code, and a lookup that
 * turns a code back into its constant. The codes follow declaration order from 0 to 16. The int
 * form is what other code writes into response data, for example the printer's failure response,
 * so the numbering and the lookup have to agree.
 */
package com.solralio.vpi;

public final class  EPAS_ErrorCondition {
  /**
   * Shared counter read by each one-argument constructor. It starts at 0 and is bumped once per
   * constant, so Aborted gets 0, Busy gets 1 and WrongPIN gets 16.
   */
  private static int swigNext = 0;

  public final static EPAS_ErrorCondition EPAS_EC_Aborted = new EPAS_ErrorCondition("EPAS_EC_Aborted");
  public final static EPAS_ErrorCondition EPAS_EC_Busy = new EPAS_ErrorCondition("EPAS_EC_Busy");
  public final static EPAS_ErrorCondition EPAS_EC_Cancel = new EPAS_ErrorCondition("EPAS_EC_Cancel");
  public final static EPAS_ErrorCondition EPAS_EC_DeviceOut = new EPAS_ErrorCondition("EPAS_EC_DeviceOut");
  public final static EPAS_ErrorCondition EPAS_EC_InsertedCard = new EPAS_ErrorCondition("EPAS_EC_InsertedCard");
  public final static EPAS_ErrorCondition EPAS_EC_InProgress = new EPAS_ErrorCondition("EPAS_EC_InProgress");
  public final static EPAS_ErrorCondition EPAS_EC_LoggedOut = new EPAS_ErrorCondition("EPAS_EC_LoggedOut");
  public final static EPAS_ErrorCondition EPAS_EC_MessageFormat = new EPAS_ErrorCondition("EPAS_EC_MessageFormat");
  public final static EPAS_ErrorCondition EPAS_EC_NotAllowed = new EPAS_ErrorCondition("EPAS_EC_NotAllowed");
  public final static EPAS_ErrorCondition EPAS_EC_NotFound = new EPAS_ErrorCondition("EPAS_EC_NotFound");
  public final static EPAS_ErrorCondition EPAS_EC_PaymentRestriction = new EPAS_ErrorCondition("EPAS_EC_PaymentRestriction");
  public final static EPAS_ErrorCondition EPAS_EC_Refusal = new EPAS_ErrorCondition("EPAS_EC_Refusal");
  /**
   * Thirteenth in order, so its code is 12. It is the condition the Bluetooth printer reports for
   * any print failure.
   */
  public final static EPAS_ErrorCondition EPAS_EC_UnavailableDevice = new EPAS_ErrorCondition("EPAS_EC_UnavailableDevice");
  public final static EPAS_ErrorCondition EPAS_EC_UnavailableService = new EPAS_ErrorCondition("EPAS_EC_UnavailableService");
  public final static EPAS_ErrorCondition EPAS_EC_InvalidCard = new EPAS_ErrorCondition("EPAS_EC_InvalidCard");
  public final static EPAS_ErrorCondition EPAS_EC_UnreachableHost = new EPAS_ErrorCondition("EPAS_EC_UnreachableHost");
  public final static EPAS_ErrorCondition EPAS_EC_WrongPIN = new EPAS_ErrorCondition("EPAS_EC_WrongPIN");
  /**
   * Listed in the same order as the declarations, so each constant sits at the index equal to its
   * code. Keeping that order lets swigToEnum take its fast path, and the array must come after the
   * constants or it would hold nulls.
   */
  private static EPAS_ErrorCondition[] swigValues = { EPAS_EC_Aborted, EPAS_EC_Busy, EPAS_EC_Cancel, EPAS_EC_DeviceOut, EPAS_EC_InsertedCard, EPAS_EC_InProgress, EPAS_EC_LoggedOut, EPAS_EC_MessageFormat, EPAS_EC_NotAllowed, EPAS_EC_NotFound, EPAS_EC_PaymentRestriction, EPAS_EC_Refusal, EPAS_EC_UnavailableDevice, EPAS_EC_UnavailableService, EPAS_EC_InvalidCard, EPAS_EC_UnreachableHost, EPAS_EC_WrongPIN };

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_ErrorCondition swigToEnum(int swigValue) {
    // For 12 the slot check succeeds and returns UnavailableDevice at once. The loop only matters
    // if a code differs from its index, and a value such as 17 or -1 falls through to
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_ErrorCondition.class + " with value " + swigValue);
  }

  private EPAS_ErrorCondition(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Forces a specific code and resets the counter to one past it, so any implicitly numbered
   * constant declared after it continues from there.
   */
  private EPAS_ErrorCondition(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies another constant's code, making the two share one number, and then continues the
   * counter after it.
   */
  private EPAS_ErrorCondition(String swigName, EPAS_ErrorCondition swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
}
