/*
 * Wraps a native reply object whose address is held in swigCPtr and forwards each reply callback
 * to vpiJNI. Each call passes that address, this object, each enum's swigValue, and both the
 * native address and the Java reference of the message and the session. Objects are built only
 * from an existing native pointer. delete, called directly or from finalize, frees the native
 * object at most once, and only while this wrapper owns it.
 */
package com.solralio.vpi;

public class vpiClientReply {
  /**
   * Native address. It is 0 after delete, and any later forwarding call then passes 0 through to
   * native code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected vpiClientReply(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass this object into native calls. A null argument maps to address 0.
   */
  protected static long getCPtr(vpiClientReply obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * If the owner never called delete, garbage collection falls back to it, so owned native memory
   * is still released.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before the native free and zeroing the address afterwards makes repeat
   * calls, from user code or the finalizer, do nothing. A wrapper that does not own its object
   * only has its address cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiClientReply(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The forwarding methods dereference their enum arguments. A null EPAS_Result or
   * EPAS_InputCommand therefore throws NullPointerException before any native call, while a null
   * message or source crosses as address 0.
   */
  public void inputResult(EPAS_Result productInput, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResult(swigCPtr, this, productInput.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void displayResult(EPAS_Result result, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_displayResult(swigCPtr, this, result.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void printResult(EPAS_Result result, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_printResult(swigCPtr, this, result.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void inputResultVoid(EPAS_Result result, EPAS_InputCommand productInput, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResultVoid(swigCPtr, this, result.swigValue(), productInput.swigValue(), vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void inputResultInt(EPAS_Result result, EPAS_InputCommand productInput, int productValue, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResultInt(swigCPtr, this, result.swigValue(), productInput.swigValue(), productValue, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void inputResultBool(EPAS_Result result, EPAS_InputCommand productInput, boolean productValue, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResultBool(swigCPtr, this, result.swigValue(), productInput.swigValue(), productValue, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void inputResultText(EPAS_Result result, EPAS_InputCommand productInput, String productText, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResultText(swigCPtr, this, result.swigValue(), productInput.swigValue(), productText, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  /**
   * The text and its count are sent as separate arguments. Nothing here derives productDataNoc
   * from productData's length.
   */
  public void inputResultByteSequence(EPAS_Result result, EPAS_InputCommand productInput, String productData, int productDataNoc, vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_inputResultByteSequence(swigCPtr, this, result.swigValue(), productInput.swigValue(), productData, productDataNoc, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

  public void processClientReply(vpiData message, vpiServerSession source) {
    vpiJNI.vpiClientReply_processClientReply(swigCPtr, this, vpiData.getCPtr(message), message, vpiServerSession.getCPtr(source), source);
  }

}
