/*
 * Wraps a native data object held by a long handle and forwards its operations to vpiJNI. The four
 * tag calls return vpiNode wrappers that own their native objects, while setData returns a wrapper
 * that does not.
 */
package com.solralio.vpi;

public class vpiData {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected vpiData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(vpiData obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only if this wrapper owns it, clearing the flag first. It then zeroes the
   * handle, so a repeated call or the finalizer does nothing more.
   */
  public synchronized void delete() {
    if(cPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiData(cPtr);
      }
      cPtr = 0;
    }
  }

  public vpiData() {
    this(vpiJNI.new_vpiData__SWIG_0(), true);
  }

  public vpiData(vpiData rhs) {
    this(vpiJNI.new_vpiData__SWIG_1(getCPtr(rhs), rhs), true);
  }

  /**
   * The returned wrapper is created non-owning, so its delete never frees the native object.
   */
  public vpiData setData(vpiData rhs) {
    return new vpiData(vpiJNI.vpiData_setData(cPtr, this, getCPtr(rhs), rhs), false);
  }

  public vpiNode findNextTag(vpiNode last, String tag) {
    return new vpiNode(vpiJNI.vpiData_findNextTag(cPtr, this, vpiNode.getCPtr(last), last, tag), true);
  }

  public vpiNode writeTag(String tag) {
    return new vpiNode(vpiJNI.vpiData_writeTag(cPtr, this, tag), true);
  }

  public vpiNode appendTag(String tag) {
    return new vpiNode(vpiJNI.vpiData_appendTag(cPtr, this, tag), true);
  }

  public vpiNode findTag(String tag) {
    return new vpiNode(vpiJNI.vpiData_findTag(cPtr, this, tag), true);
  }

  public void clear() {
    vpiJNI.vpiData_clear(cPtr, this);
  }

  /**
   * A status code with no matching vpiReturn constant makes swigToEnum throw
   * IllegalArgumentException.
   */
  public vpiReturn importBuffer(UnsignedCharVector buffer) {
    return vpiReturn.swigToEnum(vpiJNI.vpiData_importBuffer(cPtr, this, UnsignedCharVector.getCPtr(buffer), buffer));
  }

  public vpiReturn exportBuffer(UnsignedCharVector buffer) {
    return vpiReturn.swigToEnum(vpiJNI.vpiData_exportBuffer(cPtr, this, UnsignedCharVector.getCPtr(buffer), buffer));
  }

}
