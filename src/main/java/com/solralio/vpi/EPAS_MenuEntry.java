/*
 * Wraps a native menu entry, made of a tag and a text, behind a pointer that every accessor passes
 * to vpiJNI. The tag crosses as its int code.
 */
package com.solralio.vpi;

public class EPAS_MenuEntry {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected EPAS_MenuEntry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EPAS_MenuEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Safe to call twice, because ownership is dropped before the native delete and the pointer is
   * zeroed afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_EPAS_MenuEntry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void setTag(EPAS_MenuEntryTag value) {
    vpiJNI.EPAS_MenuEntry_tag_set(swigCPtr, this, value.swigValue());
  }

  public EPAS_MenuEntryTag getTag() {
    return EPAS_MenuEntryTag.swigToEnum(vpiJNI.EPAS_MenuEntry_tag_get(swigCPtr, this));
  }

  public void setText(String value) {
    vpiJNI.EPAS_MenuEntry_text_set(swigCPtr, this, value);
  }

  public String getText() {
    return vpiJNI.EPAS_MenuEntry_text_get(swigCPtr, this);
  }

  public EPAS_MenuEntry() {
    this(vpiJNI.new_EPAS_MenuEntry(), true);
  }

}
