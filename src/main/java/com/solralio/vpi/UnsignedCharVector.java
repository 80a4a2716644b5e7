/*
 * Wraps a native vector of unsigned bytes behind a long handle, forwarding each operation to
 * vpiJNI with the handle and this object. Elements travel as short, which is wide enough for 0 to
 * 255, whereas Java's byte is signed. The public constructors create an owned vector that delete
 * or finalize frees once; the protected constructor wraps an existing handle.
 */
package com.solralio.vpi;

public class UnsignedCharVector {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public UnsignedCharVector() {
    this(vpiJNI.new_UnsignedCharVector__SWIG_0(), true);
  }
  public UnsignedCharVector(long size) {
    this(vpiJNI.new_UnsignedCharVector__SWIG_1(size), true);
  }

  protected static long getCPtr(UnsignedCharVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(short x) {
    vpiJNI.UnsignedCharVector_add(swigCPtr, this, x);
  }

  public long capacity() {
    return vpiJNI.UnsignedCharVector_capacity(swigCPtr, this);
  }

  public void clear() {
    vpiJNI.UnsignedCharVector_clear(swigCPtr, this);
  }

  /**
   * Ownership is cleared before the vpiJNI release, so repeated calls from finalize or other
   * threads free the vector only once; the handle is zeroed either way.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_UnsignedCharVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public short get(int index) {
    return vpiJNI.UnsignedCharVector_get(swigCPtr, this, index);
  }

  public boolean isEmpty() {
    return vpiJNI.UnsignedCharVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    vpiJNI.UnsignedCharVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, short val) {
    vpiJNI.UnsignedCharVector_set(swigCPtr, this, index, val);
  }

  public long size() {
    return vpiJNI.UnsignedCharVector_size(swigCPtr, this);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  protected UnsignedCharVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

}
