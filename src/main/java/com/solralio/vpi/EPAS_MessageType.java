/*
 * Maps the three message types to integer codes for the native layer: Request takes its code from
 * vpiJNI, and Response and Notification follow as that code plus one and plus two via the shared
 * counter swigNext. swigToEnum turns a native code back into one of these constants, and toString
 * gives its name.
 */
package com.solralio.vpi;

public final class EPAS_MessageType {

  public final static EPAS_MessageType EPAS_MT_Request = new EPAS_MessageType("EPAS_MT_Request", vpiJNI.EPAS_MT_Request_get());
  public final static EPAS_MessageType EPAS_MT_Response = new EPAS_MessageType("EPAS_MT_Response");
  public final static EPAS_MessageType EPAS_MT_Notification = new EPAS_MessageType("EPAS_MT_Notification");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Indexes swigValues directly when the code matches its position, and otherwise scans all three;
   * with Request at 0 the codes are 0, 1 and 2 and the direct check hits for each. Unknown codes
   * raise IllegalArgumentException.
   */
  public static EPAS_MessageType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_MessageType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EPAS_MessageType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private EPAS_MessageType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EPAS_MessageType(String swigName, EPAS_MessageType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static EPAS_MessageType[] swigValues = { EPAS_MT_Request, EPAS_MT_Response, EPAS_MT_Notification };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
