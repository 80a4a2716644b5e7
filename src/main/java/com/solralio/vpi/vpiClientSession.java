/*
 * Wraps a native client session built over a vpiTransport. Handler setters, request methods,
 * response methods, waitServer and getServerData all forward to vpiJNI with the session's native
 * address. Each maps the returned int to a vpiReturn through swigToEnum. Most operations come in
 * pairs that differ only in whether a vpiData argument is passed, and each member of a pair
 * reaches its own native entry. delete, called directly or from finalize, frees the native session
 * at most once, and only while this wrapper owns it.
 */
package com.solralio.vpi;

public class vpiClientSession {
  /**
   * Native session address. It becomes 0 after delete, and calls made after that pass 0 to native
   * code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected vpiClientSession(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(vpiClientSession obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A session its owner never deleted is still freed at garbage collection, provided this wrapper
   * owns it.
   */
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete and the address after it, so repeated
   * calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        vpiJNI.delete_vpiClientSession(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Both constructors allocate a new native session that this wrapper owns. This one passes
   * useLogging explicitly; the one-argument form calls a separate native entry without it. A null
   * transport crosses as address 0.
   */
  public vpiClientSession(vpiTransport comm, boolean useLogging) {
    this(vpiJNI.new_vpiClientSession__SWIG_0(vpiTransport.getCPtr(comm), comm, useLogging), true);
  }

  public vpiClientSession(vpiTransport comm) {
    this(vpiJNI.new_vpiClientSession__SWIG_1(vpiTransport.getCPtr(comm), comm), true);
  }

  /**
   * Every method below returns the native status converted by vpiReturn.swigToEnum. The wrapper
   * never inspects it, so callers must check it.
   */
  public vpiReturn setEventHandler(vpiServerEvent eventHandler) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setEventHandler(swigCPtr, this, vpiServerEvent.getCPtr(eventHandler), eventHandler));
  }

  /**
   * The handler set here is the one getReplyHandler reports back through its pointer argument.
   */
  public vpiReturn setReplyHandler(vpiServerReply replyHandler) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setReplyHandler(swigCPtr, this, vpiServerReply.getCPtr(replyHandler), replyHandler));
  }

  /**
   * The handler is written through the pointer-to-pointer argument, not returned. The return value
   * carries only the status.
   */
  public vpiReturn getReplyHandler(SWIGTYPE_p_p_vpiServerReply ppReplyHandler) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_getReplyHandler(swigCPtr, this, SWIGTYPE_p_p_vpiServerReply.getCPtr(ppReplyHandler)));
  }

  public vpiReturn setUserDialogHandler(vpiUserDialog dialogHandler) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setUserDialogHandler(swigCPtr, this, vpiUserDialog.getCPtr(dialogHandler), dialogHandler));
  }

  public vpiReturn setPrinterHandler(vpiPrinter printerHandler) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setPrinterHandler(swigCPtr, this, vpiPrinter.getCPtr(printerHandler), printerHandler));
  }

  /**
   * The context is an opaque native pointer sent as an address. needsDuplicate is passed only by
   * this overload; the two-argument form calls a different native entry instead.
   */
  public vpiReturn setSyncWaitAbortHandler(vpiAbort abortHandler, SWIGTYPE_p_void context, boolean needsDuplicate) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setSyncWaitAbortHandler__SWIG_0(swigCPtr, this, vpiAbort.getCPtr(abortHandler), abortHandler, SWIGTYPE_p_void.getCPtr(context), needsDuplicate));
  }

  public vpiReturn setSyncWaitAbortHandler(vpiAbort abortHandler, SWIGTYPE_p_void context) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_setSyncWaitAbortHandler__SWIG_1(swigCPtr, this, vpiAbort.getCPtr(abortHandler), abortHandler, SWIGTYPE_p_void.getCPtr(context)));
  }

  /**
   * The four login overloads map to separate native entries: operator id with reply data, operator
   * id only, reply data only, or neither. Passing null replyData here is not the same as the
   * overload without it, because the call still reaches the _SWIG_2 entry, with address 0.
   */
  public vpiReturn loginRequest(String operatorId, vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_loginRequest__SWIG_2(swigCPtr, this, operatorId, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn loginRequest(String operatorId) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_loginRequest__SWIG_3(swigCPtr, this, operatorId));
  }

  public vpiReturn loginRequest(vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_loginRequest__SWIG_0(swigCPtr, this, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn loginRequest() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_loginRequest__SWIG_1(swigCPtr, this));
  }

  public vpiReturn logoutRequest(vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_logoutRequest__SWIG_0(swigCPtr, this, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn logoutRequest() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_logoutRequest__SWIG_1(swigCPtr, this));
  }

  /**
   * The amount stays a String across the call, so the Java side never converts or validates it.
   */
  public vpiReturn paymentRequest(String paymentType, String amount, vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_paymentRequest__SWIG_0(swigCPtr, this, paymentType, amount, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn paymentRequest(String paymentType, String amount) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_paymentRequest__SWIG_1(swigCPtr, this, paymentType, amount));
  }

  /**
   * The transaction identifier is forwarded as given. No format check is made before the native
   * call.
   */
  public vpiReturn reversalRequest(String transactionIdentifier, vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_reversalRequest__SWIG_0(swigCPtr, this, transactionIdentifier, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn reversalRequest(String transactionIdentifier) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_reversalRequest__SWIG_1(swigCPtr, this, transactionIdentifier));
  }

  public vpiReturn refundRequest(String paymentType, String amount, vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_refundRequest__SWIG_0(swigCPtr, this, paymentType, amount, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn refundRequest(String paymentType, String amount) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_refundRequest__SWIG_1(swigCPtr, this, paymentType, amount));
  }

  public vpiReturn reconciliationRequest(vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_reconciliationRequest__SWIG_0(swigCPtr, this, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn reconciliationRequest() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_reconciliationRequest__SWIG_1(swigCPtr, this));
  }

  public vpiReturn diagnosisRequest(vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_diagnosisRequest__SWIG_0(swigCPtr, this, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn diagnosisRequest() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_diagnosisRequest__SWIG_1(swigCPtr, this));
  }

  /**
   * Three native entries exist here: a count with reply data, a count only, or no count at all.
   */
  public vpiReturn abortRequest(int productAbortCount, vpiData replyData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_abortRequest__SWIG_0(swigCPtr, this, productAbortCount, vpiData.getCPtr(replyData), replyData));
  }

  public vpiReturn abortRequest(int productAbortCount) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_abortRequest__SWIG_1(swigCPtr, this, productAbortCount));
  }

  public vpiReturn abortRequest() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_abortRequest__SWIG_2(swigCPtr, this));
  }

  /**
   * A null EPAS_Result or EPAS_InputCommand throws NullPointerException from swigValue before the
   * native call. The message is optional in every response pair.
   */
  public vpiReturn inputResponse(EPAS_Result productInput, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponse__SWIG_0(swigCPtr, this, productInput.swigValue(), vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponse(EPAS_Result productInput) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponse__SWIG_1(swigCPtr, this, productInput.swigValue()));
  }

  public vpiReturn displayResponse(EPAS_Result productInput, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_displayResponse__SWIG_0(swigCPtr, this, productInput.swigValue(), vpiData.getCPtr(message), message));
  }

  public vpiReturn displayResponse(EPAS_Result productInput) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_displayResponse__SWIG_1(swigCPtr, this, productInput.swigValue()));
  }

  public vpiReturn printResponse(EPAS_Result productInput, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_printResponse__SWIG_0(swigCPtr, this, productInput.swigValue(), vpiData.getCPtr(message), message));
  }

  public vpiReturn printResponse(EPAS_Result productInput) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_printResponse__SWIG_1(swigCPtr, this, productInput.swigValue()));
  }

  public vpiReturn inputResponseVoid(EPAS_Result productInput, EPAS_InputCommand productValue, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseVoid__SWIG_0(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponseVoid(EPAS_Result productInput, EPAS_InputCommand productValue) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseVoid__SWIG_1(swigCPtr, this, productInput.swigValue(), productValue.swigValue()));
  }

  /**
   * The number is sent as a Java int with no range check on this side.
   */
  public vpiReturn inputResponseInt(EPAS_Result productInput, EPAS_InputCommand productValue, int productNumber, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseInt__SWIG_0(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productNumber, vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponseInt(EPAS_Result productInput, EPAS_InputCommand productValue, int productNumber) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseInt__SWIG_1(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productNumber));
  }

  public vpiReturn inputResponseBool(EPAS_Result productInput, EPAS_InputCommand productValue, boolean productBoolean, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseBool__SWIG_0(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productBoolean, vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponseBool(EPAS_Result productInput, EPAS_InputCommand productValue, boolean productBoolean) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseBool__SWIG_1(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productBoolean));
  }

  public vpiReturn inputResponseText(EPAS_Result productInput, EPAS_InputCommand productValue, String productText, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseText__SWIG_0(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productText, vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponseText(EPAS_Result productInput, EPAS_InputCommand productValue, String productText) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseText__SWIG_1(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productText));
  }

  /**
   * productData and productDataNoc are forwarded unchanged. Nothing here checks the count against
   * the string's length.
   */
  public vpiReturn inputResponseByteSequence(EPAS_Result productInput, EPAS_InputCommand productValue, String productData, int productDataNoc, vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseByteSequence__SWIG_0(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productData, productDataNoc, vpiData.getCPtr(message), message));
  }

  public vpiReturn inputResponseByteSequence(EPAS_Result productInput, EPAS_InputCommand productValue, String productData, int productDataNoc) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_inputResponseByteSequence__SWIG_1(swigCPtr, this, productInput.swigValue(), productValue.swigValue(), productData, productDataNoc));
  }

  /**
   * The timeout reaches native code unchanged. The no-argument overload calls its own entry rather
   * than supplying a value here.
   */
  public vpiReturn waitServer(int timeout) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_waitServer__SWIG_0(swigCPtr, this, timeout));
  }

  public vpiReturn waitServer() {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_waitServer__SWIG_1(swigCPtr, this));
  }

  /**
   * Passes message by both native address and Java reference. The status is the only value
   * returned, and a null message crosses as address 0.
   */
  public vpiReturn getServerData(vpiData message) {
    return vpiReturn.swigToEnum(vpiJNI.vpiClientSession_getServerData(swigCPtr, this, vpiData.getCPtr(message), message));
  }

}
