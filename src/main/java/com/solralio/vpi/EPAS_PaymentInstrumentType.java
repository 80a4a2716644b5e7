/*
 * Defines five payment instrument kinds as constants with codes 0 to 4 in declaration order: Card
 * 0, Check 1, Mobile 2, StoredValue 3, Cash 4. Each constant takes the next value of the shared
 * counter swigNext when built. swigValue supplies the code for native calls, and swigToEnum
 * converts a code back, looking first at swigValues by index and falling back to a full scan.
 */
package com.solralio.vpi;

public final class EPAS_PaymentInstrumentType {

  public final static EPAS_PaymentInstrumentType EPAS_PI_Card = new EPAS_PaymentInstrumentType("EPAS_PI_Card");
  public final static EPAS_PaymentInstrumentType EPAS_PI_Check = new EPAS_PaymentInstrumentType("EPAS_PI_Check");
  public final static EPAS_PaymentInstrumentType EPAS_PI_Mobile = new EPAS_PaymentInstrumentType("EPAS_PI_Mobile");
  public final static EPAS_PaymentInstrumentType EPAS_PI_StoredValue = new EPAS_PaymentInstrumentType("EPAS_PI_StoredValue");
  public final static EPAS_PaymentInstrumentType EPAS_PI_Cash = new EPAS_PaymentInstrumentType("EPAS_PI_Cash");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * A code outside 0 to 4 fails the bounds test before the array is read, so no index error
   * occurs; the scan then finds nothing and IllegalArgumentException is thrown.
   */
  public static EPAS_PaymentInstrumentType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_PaymentInstrumentType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EPAS_PaymentInstrumentType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private EPAS_PaymentInstrumentType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies an existing constant's code and continues the count just after it.
   */
  @SuppressWarnings("unused")
  private EPAS_PaymentInstrumentType(String swigName, EPAS_PaymentInstrumentType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static EPAS_PaymentInstrumentType[] swigValues = { EPAS_PI_Card, EPAS_PI_Check, EPAS_PI_Mobile, EPAS_PI_StoredValue, EPAS_PI_Cash };
  /**
   * Its initializer runs after the constants are built, leaving the counter at 0 once the class is
   * ready; the constants themselves counted up from Java's default zero.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
