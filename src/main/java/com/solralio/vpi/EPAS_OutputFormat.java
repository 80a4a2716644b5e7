/*
 * Lists five output formats as constants numbered 0 to 4 in declaration order, MessageRef being 0
 * and MenuEntry 4. Each uses the counting constructor, and the counter starts at Java's default
 * zero. swigValue gives the code handed to native setters, and swigToEnum turns a native code back
 * into a constant, as EPAS_OutputContent.getFormat does.
 */
package com.solralio.vpi;

public final class EPAS_OutputFormat {

  public final static EPAS_OutputFormat EPAS_OF_MessageRef = new EPAS_OutputFormat("EPAS_OF_MessageRef");
  public final static EPAS_OutputFormat EPAS_OF_Text = new EPAS_OutputFormat("EPAS_OF_Text");
  public final static EPAS_OutputFormat EPAS_OF_XHTML = new EPAS_OutputFormat("EPAS_OF_XHTML");
  public final static EPAS_OutputFormat EPAS_OF_BarCode = new EPAS_OutputFormat("EPAS_OF_BarCode");
  public final static EPAS_OutputFormat EPAS_OF_MenuEntry = new EPAS_OutputFormat("EPAS_OF_MenuEntry");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Because codes equal positions here, a code from 0 to 4 is found by direct index; any other,
   * such as 5 or -1, fails both the index check and the scan and raises IllegalArgumentException.
   */
  public static EPAS_OutputFormat swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_OutputFormat.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EPAS_OutputFormat(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private EPAS_OutputFormat(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EPAS_OutputFormat(String swigName, EPAS_OutputFormat swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * getFormat depends on this table listing every constant at the index equal to its code.
   */
  private static EPAS_OutputFormat[] swigValues = { EPAS_OF_MessageRef, EPAS_OF_Text, EPAS_OF_XHTML, EPAS_OF_BarCode, EPAS_OF_MenuEntry };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
