/*
 * Defines three operation outcomes, Success, Failure and Partial, as constants coded 0, 1 and 2 in
 * declaration order. Each takes the next value of the shared counter swigNext while the class
 * initializes. swigValue gives the code, and swigToEnum maps a code back, trying a direct index
 * into swigValues before a full scan and throwing IllegalArgumentException when no constant
 * matches.
 */
package com.solralio.vpi;

public final class EPAS_Result {

  public final static EPAS_Result EPAS_Result_Success = new EPAS_Result("EPAS_Result_Success");
  public final static EPAS_Result EPAS_Result_Failure = new EPAS_Result("EPAS_Result_Failure");
  public final static EPAS_Result EPAS_Result_Partial = new EPAS_Result("EPAS_Result_Partial");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_Result swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_Result.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EPAS_Result(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private EPAS_Result(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EPAS_Result(String swigName, EPAS_Result swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Entries must stay at the index equal to their code for the direct lookup to hit; for code 1 it
   * returns Failure without scanning.
   */
  private static EPAS_Result[] swigValues = { EPAS_Result_Success, EPAS_Result_Failure, EPAS_Result_Partial };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
