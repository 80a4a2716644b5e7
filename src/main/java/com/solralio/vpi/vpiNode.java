/*
 * Wraps a native tree node by a long handle and follows the same ownership and delete rules as
 * vpiData. Tag lookups and writes return new owning node wrappers, while the setters return
 * non-owning ones. Each read and write overload goes to its own native entry point and reports
 * through a boolean.
 */
package com.solralio.vpi;

public class vpiNode {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected vpiNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(vpiNode obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free, so the node is never freed twice. The
   * handle is zeroed even for a node this wrapper does not own.
   */
  public synchronized void delete() {
    if(cPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiNode(cPtr);
      }
      cPtr = 0;
    }
  }

  public vpiNode() {
    this(vpiJNI.new_vpiNode__SWIG_0(), true);
  }

  public vpiNode(vpiNode rhs) {
    this(vpiJNI.new_vpiNode__SWIG_2(getCPtr(rhs), rhs), true);
  }

  public vpiNode(SWIGTYPE_p_void node) {
    this(vpiJNI.new_vpiNode__SWIG_1(SWIGTYPE_p_void.getCPtr(node)), true);
  }

  /**
   * The returned wrapper does not own its native object, so deleting it or letting it be collected
   * leaves the node intact.
   */
  public vpiNode setString(String value) {
    return new vpiNode(vpiJNI.vpiNode_setString(cPtr, this, value), false);
  }

  /**
   * Passing null for arg0 sends a zero handle, since getCPtr maps null to 0.
   */
  public vpiNode setOther(vpiNode arg0) {
    return new vpiNode(vpiJNI.vpiNode_setOther(cPtr, this, getCPtr(arg0), arg0), false);
  }

  public boolean exists() {
    return vpiJNI.vpiNode_exists(cPtr, this);
  }

  /**
   * Each call returns a fresh owning wrapper, and a null last is sent as handle 0.
   */
  public vpiNode findNextTag(vpiNode last, String tag) {
    return new vpiNode(vpiJNI.vpiNode_findNextTag(cPtr, this, getCPtr(last), last, tag), true);
  }

  public vpiNode writeTag(String tag) {
    return new vpiNode(vpiJNI.vpiNode_writeTag(cPtr, this, tag), true);
  }

  public vpiNode appendTag(String tag) {
    return new vpiNode(vpiJNI.vpiNode_appendTag(cPtr, this, tag), true);
  }

  public vpiNode findTag(String tag) {
    return new vpiNode(vpiJNI.vpiNode_findTag(cPtr, this, tag), true);
  }

  public void erase() {
    vpiJNI.vpiNode_erase(cPtr, this);
  }

  public boolean read(int[] value) {
    return vpiJNI.vpiNode_read__SWIG_1(cPtr, this, value);
  }

  public boolean read(String[] value) {
    return vpiJNI.vpiNode_read__SWIG_3(cPtr, this, value);
  }

  public boolean read(String[] value, String defaultValue) {
    return vpiJNI.vpiNode_read__SWIG_2(cPtr, this, value, defaultValue);
  }

  public boolean read(String tag, long[] value) {
    return vpiJNI.vpiNode_read__SWIG_4(cPtr, this, tag, value);
  }

  public boolean read(int[] value, int _true) {
    return vpiJNI.vpiNode_read__SWIG_0(cPtr, this, value, _true);
  }

  public boolean write(int decimal) {
    return vpiJNI.vpiNode_write__SWIG_0(cPtr, this, decimal);
  }

  public boolean write(String string) {
    return vpiJNI.vpiNode_write__SWIG_1(cPtr, this, string);
  }

  public boolean write(String tag, long decimal) {
    return vpiJNI.vpiNode_write__SWIG_2(cPtr, this, tag, decimal);
  }

}
