/*
 * Maps native integer status codes to a fixed set of named constants, each taking its value from a
 * vpiJNI getter when the class is initialized. swigToEnum turns a code returned by native calls
 * back into one of these constants.
 */
package com.solralio.vpi;

public final class vpiReturn {
  public final static vpiReturn VPI_OK = new vpiReturn("VPI_OK", vpiJNI.VPI_OK_get());
  public final static vpiReturn VPI_FAIL = new vpiReturn("VPI_FAIL", vpiJNI.VPI_FAIL_get());
  public final static vpiReturn VPI_INVALID_PARAM = new vpiReturn("VPI_INVALID_PARAM", vpiJNI.VPI_INVALID_PARAM_get());
  public final static vpiReturn VPI_TIMEOUT = new vpiReturn("VPI_TIMEOUT", vpiJNI.VPI_TIMEOUT_get());
  public final static vpiReturn VPI_LAST = new vpiReturn("VPI_LAST", vpiJNI.VPI_LAST_get());

  public final int swigValue() {
    return swigValue;
  }

  public final String toString() {
    return swigName;
  }

  public static vpiReturn swigToEnum(int swigValue) {
    // Fast path: if a constant's value equals its array index, for example a code of 2 held at
    // index 2, it is returned without scanning. Otherwise every entry is checked, and an unknown
    // code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + vpiReturn.class + " with value " + swigValue);
  }

  private vpiReturn(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private vpiReturn(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private vpiReturn(String swigName, vpiReturn swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext;
  /**
   * Declared after the constants, so the array is filled with instances that are already built.
   */
  private static vpiReturn[] swigValues = { VPI_OK, VPI_FAIL, VPI_INVALID_PARAM, VPI_TIMEOUT, VPI_LAST };
}
