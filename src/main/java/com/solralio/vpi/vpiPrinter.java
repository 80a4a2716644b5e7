/*
 * Wraps a native printer whose calls can be served by Java subclasses. The public constructor
 * creates the native object and then connects this Java object to it. printText, printXHTML,
 * printMsgRef, printBarcode, open and close each pick one of two native entry points by comparing
 * the runtime class with vpiPrinter itself, while print always takes its single plain entry point.
 * Ownership can be moved between Java and native code, and disconnecting drops ownership before
 * delete.
 */
package com.solralio.vpi;

public class vpiPrinter {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected vpiPrinter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(vpiPrinter obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(cPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiPrinter(cPtr);
      }
      cPtr = 0;
    }
  }

  public vpiPrinter() {
    this(vpiJNI.new_vpiPrinter(), true);
    // This must run after the chained constructor, because it uses the handle and ownership flag
    // that call set.
    vpiJNI.vpiPrinter_director_connect(this, cPtr, swigCMemOwn, true);
  }

  public int printText(String text, vpiData props, vpiClientSession session) {
    // A plain vpiPrinter uses the ordinary native call, while a subclass instance uses the
    // explicit variant. That way an override that calls super reaches the base native behaviour
    // instead of looping back into itself.
    if (getClass() == vpiPrinter.class) {
      return vpiJNI.vpiPrinter_printText(cPtr, this, text, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    } else {
      return vpiJNI.vpiPrinter_printTextSwigExplicitvpiPrinter(cPtr, this, text, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    }
  }

  public int printXHTML(String document, vpiData props, vpiClientSession session) {
    if (getClass() == vpiPrinter.class) {
      return vpiJNI.vpiPrinter_printXHTML(cPtr, this, document, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    } else {
      return vpiJNI.vpiPrinter_printXHTMLSwigExplicitvpiPrinter(cPtr, this, document, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    }
  }

  public int printMsgRef(String tag, vpiData props, vpiClientSession session) {
    if (getClass() == vpiPrinter.class) {
      return vpiJNI.vpiPrinter_printMsgRef(cPtr, this, tag, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    } else {
      return vpiJNI.vpiPrinter_printMsgRefSwigExplicitvpiPrinter(cPtr, this, tag, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    }
  }

  public int printBarcode(EPAS_BarcodeType type, String barcode, vpiData props, vpiClientSession session) {
    if (getClass() == vpiPrinter.class) {
      return vpiJNI.vpiPrinter_printBarcode(cPtr, this, type.swigValue(), barcode, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    } else {
      return vpiJNI.vpiPrinter_printBarcodeSwigExplicitvpiPrinter(cPtr, this, type.swigValue(), barcode, vpiData.getCPtr(props), props, vpiClientSession.getCPtr(session), session);
    }
  }

  /**
   * There is no class check here, so every instance takes the same native call.
   */
  public int print(vpiData message, vpiClientSession session) {
    return vpiJNI.vpiPrinter_print(cPtr, this, vpiData.getCPtr(message), message, vpiClientSession.getCPtr(session), session);
  }

  public int open() {
    if (getClass() == vpiPrinter.class) {
      return vpiJNI.vpiPrinter_open(cPtr, this);
    } else {
      return vpiJNI.vpiPrinter_openSwigExplicitvpiPrinter(cPtr, this);
    }
  }

  public void close() {
    if (getClass() == vpiPrinter.class) {
      vpiJNI.vpiPrinter_close(cPtr, this);
    } else {
      vpiJNI.vpiPrinter_closeSwigExplicitvpiPrinter(cPtr, this);
    }
  }

  /**
   * After this, delete only zeroes the handle and does not free the native object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    vpiJNI.vpiPrinter_change_ownership(this, cPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    vpiJNI.vpiPrinter_change_ownership(this, cPtr, true);
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes the following delete zero the handle without freeing the
    // native object.
    swigCMemOwn = false;
    delete();
  }

}
