/*
 * Holds a native pointer as a bare long, with no ownership or release; getCPtr maps a null wrapper
 * to zero.
 */
package com.solralio.vpi;

public class SWIGTYPE_p_p_vpiClientReply {
  private long swigCPtr;

  protected SWIGTYPE_p_p_vpiClientReply(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_vpiClientReply() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_vpiClientReply obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
