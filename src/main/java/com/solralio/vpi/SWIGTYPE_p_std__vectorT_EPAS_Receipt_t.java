/*
 * Opaque handle to a native receipt vector, kept as a long and never freed here; getCPtr maps a
 * null wrapper to zero.
 */
package com.solralio.vpi;

public class SWIGTYPE_p_std__vectorT_EPAS_Receipt_t {
  private long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_EPAS_Receipt_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_EPAS_Receipt_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_EPAS_Receipt_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
