/*
 * Defines the input command constants, from waiting for any key to reading text, digit or decimal
 * strings, menu entries or passwords, each with a name and an int code. A static lookup converts a
 * code back into its constant.
 */
package com.solralio.vpi;

public final class EPAS_InputCommand {
  /**
   * Starts at 0 and is taken and incremented by each constant as it is built, so GetAnyKey is 0,
   * DigitString 4 and Password 8.
   */
  private static int swigNext = 0;

  public final static EPAS_InputCommand EPAS_IC_GetAnyKey = new EPAS_InputCommand("EPAS_IC_GetAnyKey");
  public final static EPAS_InputCommand EPAS_IC_GetConfirmation = new EPAS_InputCommand("EPAS_IC_GetConfirmation");
  public final static EPAS_InputCommand EPAS_IC_SiteManager = new EPAS_InputCommand("EPAS_IC_SiteManager");
  public final static EPAS_InputCommand EPAS_IC_TextString = new EPAS_InputCommand("EPAS_IC_TextString");
  public final static EPAS_InputCommand EPAS_IC_DigitString = new EPAS_InputCommand("EPAS_IC_DigitString");
  public final static EPAS_InputCommand EPAS_IC_DecimalString = new EPAS_InputCommand("EPAS_IC_DecimalString");
  public final static EPAS_InputCommand EPAS_IC_GetFunctionKey = new EPAS_InputCommand("EPAS_IC_GetFunctionKey");
  public final static EPAS_InputCommand EPAS_IC_GetMenuEntry = new EPAS_InputCommand("EPAS_IC_GetMenuEntry");
  public final static EPAS_InputCommand EPAS_IC_Password = new EPAS_InputCommand("EPAS_IC_Password");
  /**
   * Order must match the declarations so that index equals code. It is declared after the
   * constants so that none of its entries is null.
   */
  private static EPAS_InputCommand[] swigValues = { EPAS_IC_GetAnyKey, EPAS_IC_GetConfirmation, EPAS_IC_SiteManager, EPAS_IC_TextString, EPAS_IC_DigitString, EPAS_IC_DecimalString, EPAS_IC_GetFunctionKey, EPAS_IC_GetMenuEntry, EPAS_IC_Password };

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_InputCommand swigToEnum(int swigValue) {
    // swigToEnum(4) returns DigitString from the indexed slot. Any code outside 0..8 is not found
    // by the scan either and raises IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_InputCommand.class + " with value " + swigValue);
  }

  private EPAS_InputCommand(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private EPAS_InputCommand(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Reuses the code of an existing constant as an alias and resumes numbering after it.
   */
  private EPAS_InputCommand(String swigName, EPAS_InputCommand swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
}
