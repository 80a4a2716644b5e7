/*
 * Defines a closed set of barcode type constants, each with a name and an int code, and a lookup
 * from a code back to its constant. Codes come from the shared swigNext counter as the constants
 * are built in declaration order, so EAN8 is 0 and PDF417 is 5.
 */
package com.solralio.vpi;

public final class EPAS_BarcodeType {
  private static int swigNext = 0;

  public final static EPAS_BarcodeType EPAS_BT_EAN8 = new EPAS_BarcodeType("EPAS_BT_EAN8");
  public final static EPAS_BarcodeType EPAS_BT_EAN13 = new EPAS_BarcodeType("EPAS_BT_EAN13");
  public final static EPAS_BarcodeType EPAS_BT_UPCA = new EPAS_BarcodeType("EPAS_BT_UPCA");
  public final static EPAS_BarcodeType EPAS_BT_Code25 = new EPAS_BarcodeType("EPAS_BT_Code25");
  public final static EPAS_BarcodeType EPAS_BT_Code128 = new EPAS_BarcodeType("EPAS_BT_Code128");
  public final static EPAS_BarcodeType EPAS_BT_PDF417 = new EPAS_BarcodeType("EPAS_BT_PDF417");
  /**
   * Must stay below the constants, because static fields initialize in textual order and an array
   * declared earlier would hold nulls.
   */
  private static EPAS_BarcodeType[] swigValues = { EPAS_BT_EAN8, EPAS_BT_EAN13, EPAS_BT_UPCA, EPAS_BT_Code25, EPAS_BT_Code128, EPAS_BT_PDF417 };

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_BarcodeType swigToEnum(int swigValue) {
    // Tries the array slot equal to the code first, so 3 returns Code25 directly. The scan finds
    // codes that don't sit at their own index, and a code such as 6 or -1 ends in the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_BarcodeType.class + " with value " + swigValue);
  }

  private EPAS_BarcodeType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private EPAS_BarcodeType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private EPAS_BarcodeType(String swigName, EPAS_BarcodeType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
}
