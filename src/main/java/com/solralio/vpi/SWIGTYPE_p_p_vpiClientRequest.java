/*
 * Carries a native pointer as a plain long, never freeing it; getCPtr turns a null wrapper into
 * zero.
 */
package com.solralio.vpi;

public class SWIGTYPE_p_p_vpiClientRequest {
  private long swigCPtr;

  protected SWIGTYPE_p_p_vpiClientRequest(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_vpiClientRequest() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_vpiClientRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
