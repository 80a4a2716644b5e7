/*
 * Wraps a native receipt record holding a document qualifier and an output content, reached
 * through a raw pointer passed to vpiJNI. The qualifier crosses as an integer code converted with
 * EPAS_DocumentQualifier, while the content crosses as the pointer of an EPAS_OutputContent
 * wrapper.
 */
package com.solralio.vpi;

public class EPAS_Receipt {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected EPAS_Receipt(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_Receipt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_Receipt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setQualifier(EPAS_DocumentQualifier value) {
    vpiJNI.EPAS_Receipt_qualifier_set(swigCPtr, this, value.swigValue());
  }

  public EPAS_DocumentQualifier getQualifier() {
    return EPAS_DocumentQualifier.swigToEnum(vpiJNI.EPAS_Receipt_qualifier_get(swigCPtr, this));
  }

  /**
   * A null content passes pointer 0, as getCPtr returns 0 for null.
   */
  public void setContent(EPAS_OutputContent value) {
    vpiJNI.EPAS_Receipt_content_set(swigCPtr, this, EPAS_OutputContent.getCPtr(value), value);
  }

  /**
   * A zero pointer from native code yields null; otherwise the wrapper is built as non-owning, so
   * its delete leaves the native content alone.
   */
  public EPAS_OutputContent getContent() {
    long cPtr = vpiJNI.EPAS_Receipt_content_get(swigCPtr, this);
    return (cPtr == 0) ? null : new EPAS_OutputContent(cPtr, false);
  }

  public EPAS_Receipt() {
    this(vpiJNI.new_EPAS_Receipt(), true);
  }

}
