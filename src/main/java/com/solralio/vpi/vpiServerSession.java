/*
 * Wraps a native server session held by its address in cPtr, and forwards each request, response
 * and handler method to a static native method on vpiJNI. Each call passes the address, the
 * wrapper itself and the arguments, with enum arguments turned into ints through swigValue. The
 * int result is mapped back through vpiReturn.swigToEnum. Most operations come in pairs that
 * differ only by a trailing vpiData argument and call distinct native entries. The native object
 * is freed by delete, called directly or from finalize, only while swigCMemOwn is set.
 */
package com.solralio.vpi;

/**
 * Keeps only the native address and an ownership flag, so any session state beyond these two
 * fields is held on the native side.
 */
public class vpiServerSession {
  /**
   * True when this wrapper must free the native session; delete clears it before freeing, so the
   * free happens at most once.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address of the session; it becomes 0 after delete, and every method called afterwards
   * passes 0 as the handle.
   */
  private long cPtr;

  /**
   * Adopts an existing native address without allocating; pCMemoryOwn decides whether delete will
   * free it, so pass false for an address owned elsewhere.
   */
  protected vpiServerSession(long pCPtr, boolean pCMemoryOwn) {
    swigCMemOwn = pCMemoryOwn;
    cPtr = pCPtr;
  }

  /**
   * Allocates a native session on the transport's address and takes ownership. pTransport is
   * passed as well as its address, which keeps the transport wrapper reachable for the duration of
   * the call.
   */
  public vpiServerSession(vpiTransport pTransport) {
    this(vpiJNI.new_vpiServerSession__SWIG_1(vpiTransport.getCPtr(pTransport), pTransport), true);
  }

  /**
   * Same as the one-argument constructor, but passes pControl on to a different native constructor
   * entry; the new session is owned by this wrapper.
   */
  public vpiServerSession(vpiTransport pTransport, boolean pControl) {
    this(vpiJNI.new_vpiServerSession__SWIG_0(vpiTransport.getCPtr(pTransport), pTransport, pControl), true);
  }

  /**
   * Returns 0 for null, so callers can hand an absent session to native code without checking for
   * null first.
   */
  protected static long getCPtr(vpiServerSession pObj) {
    return (pObj == null) ? 0 : pObj.cPtr;
  }

  /**
   * Synchronized so that two threads, or a thread and the finalizer, cannot both free the same
   * address. For example, a wrapper from a public constructor owns its session, so the first call
   * frees it and zeroes cPtr, and a second call sees 0 and does nothing. A wrapper built with
   * pCMemoryOwn false only has its address zeroed.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared first, so it is already gone by the time the native free runs.
        swigCMemOwn = false;
        vpiJNI.delete_vpiServerSession(cPtr);
      }

      // Zeroed whether or not this wrapper owned the memory, so the wrapper stops referring to the
      // session in both cases.
      cPtr = 0;
    }
  }

  /**
   * The result enum is sent as its swigValue int, so a null pResult throws NullPointerException
   * before any native call is made. The same holds for every enum argument in this class.
   */
  public vpiReturn diagnosisResponse(EPAS_Result pResult) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_diagnosisResponse__SWIG_1(cPtr, this, pResult.swigValue()));
  }

  /**
   * The vpiData variant calls the separate _0 native entry. pData is passed next to its address,
   * so the data wrapper stays reachable during the call.
   */
  public vpiReturn diagnosisResponse(EPAS_Result pResult, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_diagnosisResponse__SWIG_0(cPtr, this, pResult.swigValue(), vpiData.getCPtr(pData), pData));
  }

  /**
   * The timeout here and in the other display and input requests is an int named in seconds,
   * whereas waitClient takes its limit named in milliseconds.
   */
  public vpiReturn displayBarcodeRequest(EPAS_BarcodeType pType, String pText, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayBarcodeRequest__SWIG_1(cPtr, this, pType.swigValue(), pText, pTimeout_s));
  }

  public vpiReturn displayBarcodeRequest(EPAS_BarcodeType pType, String pText, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayBarcodeRequest__SWIG_0(cPtr, this, pType.swigValue(), pText, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  /**
   * Takes a message reference string in place of literal text; otherwise it follows the same
   * pattern as displayTextRequest.
   */
  public vpiReturn displayMsgRefRequest(String pMsgRef, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayMsgRefRequest__SWIG_1(cPtr, this, pMsgRef, pTimeout_s));
  }

  public vpiReturn displayMsgRefRequest(String pMsgRef, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayMsgRefRequest__SWIG_0(cPtr, this, pMsgRef, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  /**
   * Unlike the text, message-reference and XHTML display requests, this one takes no timeout
   * argument.
   */
  public vpiReturn displayRequest(String pText) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayRequest__SWIG_1(cPtr, this, pText));
  }

  public vpiReturn displayRequest(String pText, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayRequest__SWIG_0(cPtr, this, pText, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn displayTextRequest(String pText, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayTextRequest__SWIG_1(cPtr, this, pText, pTimeout_s));
  }

  public vpiReturn displayTextRequest(String pText, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayTextRequest__SWIG_0(cPtr, this, pText, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn displayXHTMLRequest(String pXHTML, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayXHTMLRequest__SWIG_1(cPtr, this, pXHTML, pTimeout_s));
  }

  public vpiReturn displayXHTMLRequest(String pXHTML, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_displayXHTMLRequest__SWIG_0(cPtr, this, pXHTML, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  /**
   * Runs when the object is garbage collected and relies on delete being repeatable, so after an
   * explicit delete this call does nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Unlike the other methods, the vpiData argument is required here and is the only argument
   * besides the session.
   */
  public vpiReturn getClientData(vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_getClientData(cPtr, this, vpiData.getCPtr(pData), pData));
  }

  /**
   * pOutReply wraps the address of a handler pointer slot for the native side to write into; only
   * that address is passed, not the wrapper object.
   */
  public vpiReturn getReplyHandler(SWIGTYPE_p_p_vpiClientReply pOutReply) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_getReplyHandler(cPtr, this, SWIGTYPE_p_p_vpiClientReply.getCPtr(pOutReply)));
  }

  public vpiReturn getRequestHandler(SWIGTYPE_p_p_vpiClientRequest pOutRequest) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_getRequestHandler(cPtr, this, SWIGTYPE_p_p_vpiClientRequest.getCPtr(pOutRequest)));
  }

  /**
   * pInputMenu wraps a native vector of EPAS_MenuEntry and only its address is passed, so the menu
   * entries live on the native side.
   */
  public vpiReturn inputMenuRequest(SWIGTYPE_p_std__vectorT_EPAS_MenuEntry_t pInputMenu, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputMenuRequest__SWIG_1(cPtr, this, SWIGTYPE_p_std__vectorT_EPAS_MenuEntry_t.getCPtr(pInputMenu), pTimeout_s));
  }

  public vpiReturn inputMenuRequest(SWIGTYPE_p_std__vectorT_EPAS_MenuEntry_t pInputMenu, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputMenuRequest__SWIG_0(cPtr, this, SWIGTYPE_p_std__vectorT_EPAS_MenuEntry_t.getCPtr(pInputMenu), pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  /**
   * Sends an input command alone, with no prompt text and no timeout argument.
   */
  public vpiReturn inputRequest(EPAS_InputCommand pCommand) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputRequest__SWIG_1(cPtr, this, pCommand.swigValue()));
  }

  public vpiReturn inputRequest(EPAS_InputCommand pCommand, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputRequest__SWIG_0(cPtr, this, pCommand.swigValue(), vpiData.getCPtr(pData), pData));
  }

  public vpiReturn inputWithMsgRefRequest(EPAS_InputCommand pCommand, String pMsgRef, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithMsgRefRequest__SWIG_1(cPtr, this, pCommand.swigValue(), pMsgRef, pTimeout_s));
  }

  public vpiReturn inputWithMsgRefRequest(EPAS_InputCommand pCommand, String pMsgRef, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithMsgRefRequest__SWIG_0(cPtr, this, pCommand.swigValue(), pMsgRef, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn inputWithTextRequest(EPAS_InputCommand pCommand, String pText, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithTextRequest__SWIG_1(cPtr, this, pCommand.swigValue(), pText, pTimeout_s));
  }

  public vpiReturn inputWithTextRequest(EPAS_InputCommand pCommand, String pText, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithTextRequest__SWIG_0(cPtr, this, pCommand.swigValue(), pText, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn inputWithXHTMLRequest(EPAS_InputCommand pCommand, String pXHTML, int pTimeout_s) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithXHTMLRequest__SWIG_1(cPtr, this, pCommand.swigValue(), pXHTML, pTimeout_s));
  }

  public vpiReturn inputWithXHTMLRequest(EPAS_InputCommand pCommand, String pXHTML, int pTimeout_s, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_inputWithXHTMLRequest__SWIG_0(cPtr, this, pCommand.swigValue(), pXHTML, pTimeout_s, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn loginResponse(EPAS_Result pResult) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_loginResponse__SWIG_1(cPtr, this, pResult.swigValue()));
  }

  public vpiReturn loginResponse(EPAS_Result pResult, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_loginResponse__SWIG_0(cPtr, this, pResult.swigValue(), vpiData.getCPtr(pData), pData));
  }

  public vpiReturn logoutResponse(EPAS_Result pResult) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_logoutResponse__SWIG_1(cPtr, this, pResult.swigValue()));
  }

  public vpiReturn logoutResponse(EPAS_Result pResult, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_logoutResponse__SWIG_0(cPtr, this, pResult.swigValue(), vpiData.getCPtr(pData), pData));
  }

  /**
   * pOutTransactionId is a Java String passed in by value, so nothing is written back to the
   * caller through it despite its name.
   */
  public vpiReturn paymentResponse(EPAS_Result pResult, String pOutTransactionId) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_paymentResponse__SWIG_1(cPtr, this, pResult.swigValue(), pOutTransactionId));
  }

  public vpiReturn paymentResponse(EPAS_Result pResult, String pOutTransactionId, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_paymentResponse__SWIG_0(cPtr, this, pResult.swigValue(), pOutTransactionId, vpiData.getCPtr(pData), pData));
  }

  /**
   * This fuller form adds a payment token, a gift receipt line and a native receipt vector. It and
   * its vpiData variant call the _3 and _2 native entries, while the shorter forms call _1 and _0.
   */
  public vpiReturn paymentResponse(EPAS_Result pResult, String pOutTransactionId, String pPaymentToken, String pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t pReceipts) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_paymentResponse__SWIG_3(cPtr, this, pResult.swigValue(), pOutTransactionId, pPaymentToken, pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(pReceipts)));
  }

  public vpiReturn paymentResponse(EPAS_Result pResult, String pOutTransactionId, String pPaymentToken, String pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t pReceipts, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_paymentResponse__SWIG_2(cPtr, this, pResult.swigValue(), pOutTransactionId, pPaymentToken, pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(pReceipts), vpiData.getCPtr(pData), pData));
  }

  public vpiReturn printBarcodeRequest(EPAS_BarcodeType pType, String pText) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printBarcodeRequest__SWIG_1(cPtr, this, pType.swigValue(), pText));
  }

  public vpiReturn printBarcodeRequest(EPAS_BarcodeType pType, String pText, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printBarcodeRequest__SWIG_0(cPtr, this, pType.swigValue(), pText, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn printMsgRefRequest(String pMsgRef) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printMsgRefRequest__SWIG_1(cPtr, this, pMsgRef));
  }

  public vpiReturn printMsgRefRequest(String pMsgRef, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printMsgRefRequest__SWIG_0(cPtr, this, pMsgRef, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn printTextRequest(String pText) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printTextRequest__SWIG_1(cPtr, this, pText));
  }

  public vpiReturn printTextRequest(String pText, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printTextRequest__SWIG_0(cPtr, this, pText, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn printXHTMLRequest(String pXHTML) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printXHTMLRequest__SWIG_1(cPtr, this, pXHTML));
  }

  public vpiReturn printXHTMLRequest(String pXHTML, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_printXHTMLRequest__SWIG_0(cPtr, this, pXHTML, vpiData.getCPtr(pData), pData));
  }

  /**
   * Four overloads cover each combination of the optional totals vector and vpiData, and each
   * overload calls its own native entry, numbered _0 to _3.
   */
  public vpiReturn reconciliationResponse(EPAS_Result pResult) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reconciliationResponse__SWIG_1(cPtr, this, pResult.swigValue()));
  }

  public vpiReturn reconciliationResponse(EPAS_Result pResult, SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t pTotals) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reconciliationResponse__SWIG_3(cPtr, this, pResult.swigValue(), SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t.getCPtr(pTotals)));
  }

  public vpiReturn reconciliationResponse(EPAS_Result pResult, SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t pTotals, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reconciliationResponse__SWIG_2(cPtr, this, pResult.swigValue(), SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t.getCPtr(pTotals), vpiData.getCPtr(pData), pData));
  }

  public vpiReturn reconciliationResponse(EPAS_Result pResult, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reconciliationResponse__SWIG_0(cPtr, this, pResult.swigValue(), vpiData.getCPtr(pData), pData));
  }

  /**
   * Mirrors paymentResponse overload for overload, with the same argument order and the same
   * native entry numbering.
   */
  public vpiReturn refundResponse(EPAS_Result pResult, String pOutTransactionId) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_refundResponse__SWIG_1(cPtr, this, pResult.swigValue(), pOutTransactionId));
  }

  public vpiReturn refundResponse(EPAS_Result pResult, String pOutTransactionId, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_refundResponse__SWIG_0(cPtr, this, pResult.swigValue(), pOutTransactionId, vpiData.getCPtr(pData), pData));
  }

  public vpiReturn refundResponse(EPAS_Result pResult, String pOutTransactionId, String pPaymentToken, String pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t pReceipts) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_refundResponse__SWIG_3(cPtr, this, pResult.swigValue(), pOutTransactionId, pPaymentToken, pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(pReceipts)));
  }

  public vpiReturn refundResponse(EPAS_Result pResult, String pOutTransactionId, String pPaymentToken, String pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t pReceipts, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_refundResponse__SWIG_2(cPtr, this, pResult.swigValue(), pOutTransactionId, pPaymentToken, pGiftReceiptPrintLine, SWIGTYPE_p_std__vectorT_EPAS_Receipt_t.getCPtr(pReceipts), vpiData.getCPtr(pData), pData));
  }

  public vpiReturn reversalResponse(EPAS_Result pResult) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reversalResponse__SWIG_1(cPtr, this, pResult.swigValue()));
  }

  public vpiReturn reversalResponse(EPAS_Result pResult, vpiData pData) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_reversalResponse__SWIG_0(cPtr, this, pResult.swigValue(), vpiData.getCPtr(pData), pData));
  }

  /**
   * Registers the reply handler. The handler wrapper is passed next to its address, so it stays
   * reachable for the duration of the call.
   */
  public vpiReturn setReplyHandler(vpiClientReply pClientReply) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_setReplyHandler(cPtr, this, vpiClientReply.getCPtr(pClientReply), pClientReply));
  }

  /**
   * Follows the same registration pattern as setReplyHandler, but for the request handler.
   */
  public vpiReturn setRequestHandler(vpiClientRequest pClientRequest) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_setRequestHandler(cPtr, this, vpiClientRequest.getCPtr(pClientRequest), pClientRequest));
  }

  /**
   * Waits for a client without a timeout argument; the overload below passes an explicit limit
   * named in milliseconds.
   */
  public vpiReturn waitClient() {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_waitClient__SWIG_1(cPtr, this));
  }

  public vpiReturn waitClient(int pTimeout_ms) {
    return vpiReturn.swigToEnum(vpiJNI.vpiServerSession_waitClient__SWIG_0(cPtr, this, pTimeout_ms));
  }

}
