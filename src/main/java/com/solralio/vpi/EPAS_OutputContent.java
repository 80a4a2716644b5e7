/*
 * Wraps a native output-content record reached through a raw pointer, whose data text and format
 * are read and written by passing that pointer to vpiJNI. swigCMemOwn decides whether this wrapper
 * frees the record: delete releases it only when owned, then zeroes the pointer so later calls do
 * nothing further.
 */
package com.solralio.vpi;

public class EPAS_OutputContent {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected EPAS_OutputContent(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_OutputContent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_OutputContent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setData(String value) {
    vpiJNI.EPAS_OutputContent_data_set(swigCPtr, this, value);
  }

  public String getData() {
    return vpiJNI.EPAS_OutputContent_data_get(swigCPtr, this);
  }

  public void setFormat(EPAS_OutputFormat value) {
    // A null format throws NullPointerException here, before any native call is made.
    vpiJNI.EPAS_OutputContent_format_set(swigCPtr, this, value.swigValue());
  }

  public EPAS_OutputFormat getFormat() {
    return EPAS_OutputFormat.swigToEnum(vpiJNI.EPAS_OutputContent_format_get(swigCPtr, this));
  }

  public EPAS_OutputContent() {
    this(vpiJNI.new_EPAS_OutputContent(), true);
  }

}
