/*
 * Declares every native entry point that Java proxy classes use to drive the native vpi library:
 * the proxies call these statics with the native object's address as a long, and the library calls
 * back into Java through the SwigDirector_* statics. Struct types get a create, field get/set and
 * delete set of calls. Overridable types (user dialog, printer, reply, event, transport, request
 * and abort handlers) also get ownership and connect hooks, a dispatching call, and usually a
 * SwigExplicit base-call twin per method. Session types send requests and responses over a
 * transport. Constants and tag-name strings are read from native code on every call.
 */
package com.solralio.vpi;

/**
 * Every member is static, so callers pass the target object's native address explicitly instead of
 * calling through an instance. JNI binds each native method by its package, class and method name,
 * so renaming any of them, the class or the package breaks the link with the native library. The
 * break shows up as an UnsatisfiedLinkError on the first call, not at compile time.
 */
public class vpiJNI {
  static {
    // Runs once, when the JVM initializes this class, and before any other member here can run. It
    // is itself a native call, so the library that implements these functions must already be
    // loaded into the JVM by then. Otherwise class initialization fails and every later use of the
    // class fails too.
    swig_module_init();
  }

  /**
   * Lets the native side set up before any other call. With SWIG directors this includes finding
   * the SwigDirector_* static methods below by name and signature. Changing the name, parameter
   * types or return type of any SwigDirector_* method can therefore make that lookup or a later
   * upcall fail, even though the Java code still compiles.
   */
  private final static native void swig_module_init();
  /**
   * Creates an empty native byte vector and returns its address, which the proxy stores and must
   * later free with delete_UnsignedCharVector. The address is a plain long, so nothing on the Java
   * side tracks whether it has already been freed.
   */
  public final static native long new_UnsignedCharVector__SWIG_0();
  /**
   * A second constructor overload. It takes one long, which becomes an argument of the native
   * constructor. The __SWIG_n suffix gives each C++ overload its own JNI name, so the proxy picks
   * an overload by choosing which native to call.
   */
  public final static native long new_UnsignedCharVector__SWIG_1(long jarg1);
  /**
   * Elements cross JNI as short rather than byte because Java's byte is signed. A short holds the
   * full unsigned range 0 to 255, while byte would show 200 as -56. Each native call in this file
   * takes both the address and the proxy object. The proxy reference keeps the Java wrapper
   * reachable for the whole call, so a finalizer cannot free the native object while it is in use.
   */
  public final static native void UnsignedCharVector_add(long jarg1, UnsignedCharVector jarg1_, short jarg2);
  /**
   * capacity, size and reserve use long because the native sizes are unsigned and may be wider
   * than Java's int. Only get and set take an int index. Using them on an element past
   * Integer.MAX_VALUE would need a narrowing cast in the caller.
   */
  public final static native long UnsignedCharVector_capacity(long jarg1, UnsignedCharVector jarg1_);
  public final static native void UnsignedCharVector_clear(long jarg1, UnsignedCharVector jarg1_);
  /**
   * Returns the element at the given int index as a short holding 0..255. How an index outside
   * 0..size-1 is handled is decided in native code, not here.
   */
  public final static native short UnsignedCharVector_get(long jarg1, UnsignedCharVector jarg1_, int jarg2);
  public final static native boolean UnsignedCharVector_isEmpty(long jarg1, UnsignedCharVector jarg1_);
  /**
   * Takes a long count so the full unsigned native size range can be requested from Java.
   */
  public final static native void UnsignedCharVector_reserve(long jarg1, UnsignedCharVector jarg1_, long jarg2);
  /**
   * The value is passed as a short. A value outside 0..255 is narrowed on the native side when it
   * is stored as an unsigned char.
   */
  public final static native void UnsignedCharVector_set(long jarg1, UnsignedCharVector jarg1_, int jarg2, short jarg3);
  public final static native long UnsignedCharVector_size(long jarg1, UnsignedCharVector jarg1_);
  /**
   * Frees the native vector. After this call the stored address is no longer valid, so it must not
   * be passed to any other UnsignedCharVector_* call, and freeing it twice frees the same native
   * memory twice.
   */
  public final static native void delete_UnsignedCharVector(long jarg1);
  /**
   * The start of the plain struct types. Each has a new_ that returns an address, a _get/_set pair
   * per field, and a delete_. None of them have director hooks, so Java cannot override their
   * behavior, only read and write their fields.
   */
  public final static native long new_EPAS_LoyaltyTotals();
  /**
   * Enum-typed fields cross as their int value. The proxy turns the int back into a Java enum, so
   * a native value with no Java counterpart shows up at that conversion, not here.
   */
  public final static native int EPAS_LoyaltyTotals_type_get(long jarg1, EPAS_LoyaltyTotals jarg1_);
  public final static native void EPAS_LoyaltyTotals_type_set(long jarg1, EPAS_LoyaltyTotals jarg1_, int jarg2);
  public final static native int EPAS_LoyaltyTotals_transactionCount_get(long jarg1, EPAS_LoyaltyTotals jarg1_);
  public final static native void EPAS_LoyaltyTotals_transactionCount_set(long jarg1, EPAS_LoyaltyTotals jarg1_, int jarg2);
  /**
   * String fields are copied at the boundary: each get builds a new Java String from the native
   * text, and each set hands the Java text to native code. Two gets of the same field therefore
   * give equal but not identical Strings.
   */
  public final static native String EPAS_LoyaltyTotals_amount_get(long jarg1, EPAS_LoyaltyTotals jarg1_);
  public final static native void EPAS_LoyaltyTotals_amount_set(long jarg1, EPAS_LoyaltyTotals jarg1_, String jarg2);
  public final static native void delete_EPAS_LoyaltyTotals(long jarg1);
  /**
   * Menu entries pair an int field with a text field. The inputMenu calls below take vectors of
   * this type by address.
   */
  public final static native long new_EPAS_MenuEntry();
  public final static native int EPAS_MenuEntry_tag_get(long jarg1, EPAS_MenuEntry jarg1_);
  public final static native void EPAS_MenuEntry_tag_set(long jarg1, EPAS_MenuEntry jarg1_, int jarg2);
  public final static native String EPAS_MenuEntry_text_get(long jarg1, EPAS_MenuEntry jarg1_);
  public final static native void EPAS_MenuEntry_text_set(long jarg1, EPAS_MenuEntry jarg1_, String jarg2);
  public final static native void delete_EPAS_MenuEntry(long jarg1);
  /**
   * Output content carries an int format field next to its String data. The format is an enum
   * value on the Java side, so it should match one the native side knows.
   */
  public final static native long new_EPAS_OutputContent();
  public final static native int EPAS_OutputContent_format_get(long jarg1, EPAS_OutputContent jarg1_);
  public final static native void EPAS_OutputContent_format_set(long jarg1, EPAS_OutputContent jarg1_, int jarg2);
  public final static native String EPAS_OutputContent_data_get(long jarg1, EPAS_OutputContent jarg1_);
  public final static native void EPAS_OutputContent_data_set(long jarg1, EPAS_OutputContent jarg1_, String jarg2);
  public final static native void delete_EPAS_OutputContent(long jarg1);
  /**
   * Has the same shape as the loyalty totals above, with an enum-coded type, an int count and an
   * amount kept as a String. Amounts are never converted to a numeric Java type at this boundary,
   * so any parsing is up to the caller.
   */
  public final static native long new_EPAS_PaymentTotals();
  public final static native int EPAS_PaymentTotals_type_get(long jarg1, EPAS_PaymentTotals jarg1_);
  public final static native void EPAS_PaymentTotals_type_set(long jarg1, EPAS_PaymentTotals jarg1_, int jarg2);
  public final static native int EPAS_PaymentTotals_transactionCount_get(long jarg1, EPAS_PaymentTotals jarg1_);
  public final static native void EPAS_PaymentTotals_transactionCount_set(long jarg1, EPAS_PaymentTotals jarg1_, int jarg2);
  public final static native String EPAS_PaymentTotals_amount_get(long jarg1, EPAS_PaymentTotals jarg1_);
  public final static native void EPAS_PaymentTotals_amount_set(long jarg1, EPAS_PaymentTotals jarg1_, String jarg2);
  public final static native void delete_EPAS_PaymentTotals(long jarg1);
  public final static native long new_EPAS_Receipt();
  /**
   * Unlike the scalar fields, a struct-typed member comes back as an address. With SWIG that
   * address points into the receipt itself, so it is only valid while the receipt is alive.
   * Freeing the receipt leaves any wrapper around this address dangling.
   */
  public final static native long EPAS_Receipt_content_get(long jarg1, EPAS_Receipt jarg1_);
  /**
   * Setting a struct member passes both the address and the proxy of the source content, so that
   * object stays reachable until the native assignment has finished.
   */
  public final static native void EPAS_Receipt_content_set(long jarg1, EPAS_Receipt jarg1_, long jarg2, EPAS_OutputContent jarg2_);
  public final static native int EPAS_Receipt_qualifier_get(long jarg1, EPAS_Receipt jarg1_);
  public final static native void EPAS_Receipt_qualifier_set(long jarg1, EPAS_Receipt jarg1_, int jarg2);
  public final static native void delete_EPAS_Receipt(long jarg1);
  public final static native long new_EPAS_TransactionTotals();
  /**
   * The instrument field is enum-coded like the type fields above, while acquirerId is a String
   * copied across on each access.
   */
  public final static native int EPAS_TransactionTotals_instrument_get(long jarg1, EPAS_TransactionTotals jarg1_);
  public final static native void EPAS_TransactionTotals_instrument_set(long jarg1, EPAS_TransactionTotals jarg1_, int jarg2);
  public final static native String EPAS_TransactionTotals_acquirerId_get(long jarg1, EPAS_TransactionTotals jarg1_);
  public final static native void EPAS_TransactionTotals_acquirerId_set(long jarg1, EPAS_TransactionTotals jarg1_, String jarg2);
  /**
   * These two fields come back as bare addresses. Their set counterparts take only a long, with no
   * proxy argument, because the member types have no Java class of their own. Callers only ever
   * hold them as opaque addresses.
   */
  public final static native long EPAS_TransactionTotals_paymTotals_get(long jarg1, EPAS_TransactionTotals jarg1_);
  public final static native void EPAS_TransactionTotals_paymTotals_set(long jarg1, EPAS_TransactionTotals jarg1_, long jarg2);
  public final static native long EPAS_TransactionTotals_loyTotals_get(long jarg1, EPAS_TransactionTotals jarg1_);
  public final static native void EPAS_TransactionTotals_loyTotals_set(long jarg1, EPAS_TransactionTotals jarg1_, long jarg2);
  /**
   * Frees a TransactionTotals. Any address obtained earlier from its paymTotals or loyTotals
   * getters is then no longer valid.
   */
  public final static native void delete_EPAS_TransactionTotals(long jarg1);
  /**
   * The first of the director hooks. change_ownership flips whether the native side holds the Java
   * object strongly or weakly, based on the boolean. That decides whether the Java object can be
   * garbage-collected while the native object still exists.
   */
  public final static native void vpiUserDialog_change_ownership(vpiUserDialog jarg1_, long jarg1, boolean jarg2);
  /**
   * Links a freshly created native dialog to its Java object, so that virtual calls made by native
   * code reach the SwigDirector_vpiUserDialog_* statics below. The two booleans are the
   * memory-ownership flag and whether the Java reference is held weakly. An object that was never
   * connected keeps only the native behavior.
   */
  public final static native void vpiUserDialog_director_connect(vpiUserDialog jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  /**
   * SwigExplicit calls run the native base implementation directly, without dispatching through
   * the director. A Java override that calls super therefore reaches the native default instead of
   * being routed back into itself, which would recurse without end.
   */
  public final static native void vpiUserDialog_closeSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_);
  public final static native int vpiUserDialog_openSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_);
  /**
   * The dispatching variant. For a connected object whose method Java overrides, this goes back up
   * into the Java override through the matching SwigDirector_* static.
   */
  public final static native void vpiUserDialog_close(long jarg1, vpiUserDialog jarg1_);
  public final static native int vpiUserDialog_open(long jarg1, vpiUserDialog jarg1_);
  /**
   * display and input have only a dispatching entry point, with no SwigExplicit twin, so Java has
   * no native base implementation to reach for these two. A vpiData and a session are passed, each
   * as an address plus its proxy.
   */
  public final static native int vpiUserDialog_display(long jarg1, vpiUserDialog jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  /**
   * Message-reference, text and XHTML display each take a String and an int before the data and
   * session. The int is passed through unchanged, while the barcode variant below adds an
   * enum-coded int in front.
   */
  public final static native int vpiUserDialog_displayMsgRefSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_displayMsgRef(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_displayTextSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_displayText(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_displayXHTMLSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_displayXHTML(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  /**
   * The barcode type arrives here as an int. The director callback below turns it back into
   * EPAS_BarcodeType with swigToEnum, so the int must be a value that enum maps.
   */
  public final static native int vpiUserDialog_displayBarcodeSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_displayBarcode(long jarg1, vpiUserDialog jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  /**
   * The same arguments as display, with a data object and a client session, but on the input side.
   * Like display it has no base-call twin.
   */
  public final static native int vpiUserDialog_input(long jarg1, vpiUserDialog jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  /**
   * The input-with-display variants add an input command as an int between the String and the
   * final int. On upcall it becomes EPAS_InputCommand via swigToEnum.
   */
  public final static native int vpiUserDialog_inputWithDisplayMsgRefSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_inputWithDisplayMsgRef(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_inputWithDisplayTextSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_inputWithDisplayText(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_inputWithDisplayXHTMLSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  public final static native int vpiUserDialog_inputWithDisplayXHTML(long jarg1, vpiUserDialog jarg1_, String jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiClientSession jarg6_);
  /**
   * The menu entries are passed by the address of a native vector. Java only sees that vector as
   * an opaque SWIGTYPE wrapper, so entries cannot be read through it from Java.
   */
  public final static native int vpiUserDialog_inputMenuSwigExplicitvpiUserDialog(long jarg1, vpiUserDialog jarg1_, long jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiUserDialog_inputMenu(long jarg1, vpiUserDialog jarg1_, long jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);

  // Director callbacks: called from native code, forward to the Java override
  public static int SwigDirector_vpiUserDialog_open(vpiUserDialog self) {
    // Upcall from native code when the native dialog's open is invoked on a Java-connected object.
    // The int from the Java override goes back to native code unchanged as the result.
    return self.open();
  }
  public static void SwigDirector_vpiUserDialog_close(vpiUserDialog self) {
    // close returns nothing, so an exception thrown by the Java override is the only way for it to
    // signal a problem to the native caller.
    self.close();
  }
  public static int SwigDirector_vpiUserDialog_display(vpiUserDialog self, long jarg2, long jarg3) {
    // Each native address is wrapped in a new proxy built with false, meaning the wrapper does not
    // own the memory and deleting or finalizing it will not free the native object. The data is
    // always wrapped, even at address 0, while a 0 session address becomes null. So overrides must
    // check the session for null but will never get a null vpiData.
    return self.display(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiClientSession(jarg3, false));
  }
  public static int SwigDirector_vpiUserDialog_input(vpiUserDialog self, long jarg2, long jarg3) {
    // Builds wrappers the same way as display: an unowned vpiData, plus a null session when the
    // native side passed 0.
    return self.input(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiClientSession(jarg3, false));
  }
  public static int SwigDirector_vpiUserDialog_displayText(vpiUserDialog self, String jarg2, int jarg3, long jarg4, long jarg5) {
    // The String and int arrive already converted from native types and are passed straight
    // through. Only the data and session addresses get wrapped.
    return self.displayText(jarg2, jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static int SwigDirector_vpiUserDialog_displayMsgRef(vpiUserDialog self, String jarg2, int jarg3, long jarg4, long jarg5) {
    // Same wrapping rules as displayText. Only the Java method that is called differs.
    return self.displayMsgRef(jarg2, jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static int SwigDirector_vpiUserDialog_displayXHTML(vpiUserDialog self, String jarg2, int jarg3, long jarg4, long jarg5) {
    // XHTML content reaches the override as a plain Java String. No parsing or checking happens at
    // this layer.
    return self.displayXHTML(jarg2, jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static int SwigDirector_vpiUserDialog_displayBarcode(vpiUserDialog self, int jarg2, String jarg3, int jarg4, long jarg5, long jarg6) {
    // The first argument is turned from its native int into EPAS_BarcodeType before the override
    // runs. For example, an int that matches a barcode constant becomes that constant, so
    // overrides always see the enum type and never the raw int.
    return self.displayBarcode(EPAS_BarcodeType.swigToEnum(jarg2), jarg3, jarg4, new vpiData(jarg5, false), (jarg6 == 0) ? null : new vpiClientSession(jarg6, false));
  }
  public static int SwigDirector_vpiUserDialog_inputWithDisplayText(vpiUserDialog self, String jarg2, int jarg3, int jarg4, long jarg5, long jarg6) {
    // The command int is converted to EPAS_InputCommand, while the int after it is passed on
    // unchanged as a plain int.
    return self.inputWithDisplayText(jarg2, EPAS_InputCommand.swigToEnum(jarg3), jarg4, new vpiData(jarg5, false), (jarg6 == 0) ? null : new vpiClientSession(jarg6, false));
  }
  public static int SwigDirector_vpiUserDialog_inputWithDisplayMsgRef(vpiUserDialog self, String jarg2, int jarg3, int jarg4, long jarg5, long jarg6) {
    // Same conversion as inputWithDisplayText: the command becomes an EPAS_InputCommand and the
    // trailing int is passed through raw.
    return self.inputWithDisplayMsgRef(jarg2, EPAS_InputCommand.swigToEnum(jarg3), jarg4, new vpiData(jarg5, false), (jarg6 == 0) ? null : new vpiClientSession(jarg6, false));
  }
  public static int SwigDirector_vpiUserDialog_inputWithDisplayXHTML(vpiUserDialog self, String jarg2, int jarg3, int jarg4, long jarg5, long jarg6) {
    // Same conversion again, for the XHTML form, before the override is called.
    return self.inputWithDisplayXHTML(jarg2, EPAS_InputCommand.swigToEnum(jarg3), jarg4, new vpiData(jarg5, false), (jarg6 == 0) ? null : new vpiClientSession(jarg6, false));
  }
  public static int SwigDirector_vpiUserDialog_inputMenu(vpiUserDialog self, long jarg2, int jarg3, long jarg4, long jarg5) {
    // The menu vector is wrapped as an unowned opaque pointer type. The override receives the
    // native vector itself, not a copy, and cannot free it through this wrapper.
    return self.inputMenu(new SWIGTYPE_p_std__vectorT_EPAS_MenuEntry_t(jarg2, false), jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  /**
   * Creates the native dialog. The proxy is expected to follow this with director_connect so Java
   * overrides take effect. Without that step, native code only ever sees the native behavior.
   */
  public final static native long new_vpiUserDialog();
  /**
   * Frees the native dialog. If the native side can still call into this object after that, for
   * example from a session that holds its address, those calls would reach freed memory.
   */
  public final static native void delete_vpiUserDialog(long jarg1);
  /**
   * The printer handler has the same director layout as the dialog: ownership and connect hooks, a
   * base-call twin for open, close and each formatted print, and a dispatching call for each.
   */
  public final static native void vpiPrinter_change_ownership(vpiPrinter jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiPrinter_director_connect(vpiPrinter jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  /**
   * Note that open comes before close here, the reverse of the dialog block. The order of
   * declarations has no effect, but the names must match the native exports exactly.
   */
  public final static native int vpiPrinter_openSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_);
  public final static native void vpiPrinter_closeSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_);
  public final static native void vpiPrinter_close(long jarg1, vpiPrinter jarg1_);
  public final static native int vpiPrinter_open(long jarg1, vpiPrinter jarg1_);
  /**
   * Plain print has no base-call twin, like dialog display, so it only dispatches.
   */
  public final static native int vpiPrinter_print(long jarg1, vpiPrinter jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  public final static native int vpiPrinter_printTextSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native int vpiPrinter_printText(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native int vpiPrinter_printMsgRefSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native int vpiPrinter_printMsgRef(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native int vpiPrinter_printXHTMLSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native int vpiPrinter_printXHTML(long jarg1, vpiPrinter jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  /**
   * Printing a barcode takes the barcode type and value but no trailing int, unlike
   * displayBarcode, so the callback below does not forward one.
   */
  public final static native int vpiPrinter_printBarcodeSwigExplicitvpiPrinter(long jarg1, vpiPrinter jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native int vpiPrinter_printBarcode(long jarg1, vpiPrinter jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public static int SwigDirector_vpiPrinter_open(vpiPrinter self) {
    // Forwards to the Java open override and returns its int result to native code.
    return self.open();
  }
  public static void SwigDirector_vpiPrinter_close(vpiPrinter self) {
    self.close();
  }
  public static int SwigDirector_vpiPrinter_print(vpiPrinter self, long jarg2, long jarg3) {
    // Uses the same wrapping rules as the dialog callbacks: the data is always wrapped unowned,
    // and a 0 session becomes null.
    return self.print(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiClientSession(jarg3, false));
  }
  public static int SwigDirector_vpiPrinter_printText(vpiPrinter self, String jarg2, long jarg3, long jarg4) {
    // The text is passed through as a String. A null text from native code becomes a Java null
    // here if the native layer maps a null pointer that way. The override should not assume it is
    // non-null without checking.
    return self.printText(jarg2, new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static int SwigDirector_vpiPrinter_printMsgRef(vpiPrinter self, String jarg2, long jarg3, long jarg4) {
    return self.printMsgRef(jarg2, new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static int SwigDirector_vpiPrinter_printXHTML(vpiPrinter self, String jarg2, long jarg3, long jarg4) {
    return self.printXHTML(jarg2, new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static int SwigDirector_vpiPrinter_printBarcode(vpiPrinter self, int jarg2, String jarg3, long jarg4, long jarg5) {
    // Converts the barcode type with swigToEnum before calling the override. The value String
    // follows it unchanged.
    return self.printBarcode(EPAS_BarcodeType.swigToEnum(jarg2), jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  /**
   * Creates the native printer. Java subclass behavior only applies once the proxy has connected
   * the director.
   */
  public final static native long new_vpiPrinter();
  public final static native void delete_vpiPrinter(long jarg1);
  /**
   * Server reply handlers return void from every callback, so results flow only through what the
   * Java override does with its arguments.
   */
  public final static native void vpiServerReply_change_ownership(vpiServerReply jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiServerReply_director_connect(vpiServerReply jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  /**
   * processReply has both a base-call and a dispatching form. The base form lets an override defer
   * to native handling of the raw reply.
   */
  public final static native void vpiServerReply_processReplySwigExplicitvpiServerReply(long jarg1, vpiServerReply jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  public final static native void vpiServerReply_processReply(long jarg1, vpiServerReply jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  /**
   * login and logout results carry an enum-coded result as an int, followed by the data and the
   * client session.
   */
  public final static native void vpiServerReply_loginResultSwigExplicitvpiServerReply(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_loginResult(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_logoutResultSwigExplicitvpiServerReply(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_logoutResult(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  /**
   * paymentResult has two native overloads. __SWIG_0 takes one String. __SWIG_1 takes three
   * Strings plus the address of a native receipt vector. Each overload has its own base-call twin
   * and its own director callback below.
   */
  public final static native void vpiServerReply_paymentResultSwigExplicitvpiServerReply__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native void vpiServerReply_paymentResult__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native void vpiServerReply_paymentResultSwigExplicitvpiServerReply__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_, long jarg8, vpiClientSession jarg8_);
  public final static native void vpiServerReply_paymentResult__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_, long jarg8, vpiClientSession jarg8_);
  /**
   * reconciliationResult __SWIG_0 carries only the result. __SWIG_1 also passes the address of a
   * native vector of transaction totals as its third argument.
   */
  public final static native void vpiServerReply_reconciliationResultSwigExplicitvpiServerReply__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_reconciliationResult__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_reconciliationResultSwigExplicitvpiServerReply__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native void vpiServerReply_reconciliationResult__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  /**
   * refundResult repeats the two paymentResult overloads exactly, with one String in the short
   * form and three Strings and a receipt vector in the long form.
   */
  public final static native void vpiServerReply_refundResultSwigExplicitvpiServerReply__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native void vpiServerReply_refundResult__SWIG_0(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiClientSession jarg5_);
  public final static native void vpiServerReply_refundResultSwigExplicitvpiServerReply__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_, long jarg8, vpiClientSession jarg8_);
  public final static native void vpiServerReply_refundResult__SWIG_1(long jarg1, vpiServerReply jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_, long jarg8, vpiClientSession jarg8_);
  /**
   * Reversal and diagnosis results each have a single form: a result int plus data and session.
   */
  public final static native void vpiServerReply_reversalResultSwigExplicitvpiServerReply(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_reversalResult(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_diagnosisResultSwigExplicitvpiServerReply(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public final static native void vpiServerReply_diagnosisResult(long jarg1, vpiServerReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiClientSession jarg4_);
  public static void SwigDirector_vpiServerReply_processReply(vpiServerReply self, long jarg2, long jarg3) {
    // The native raw reply reaches the Java override with an unowned vpiData and a session that
    // may be null.
    self.processReply(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiClientSession(jarg3, false));
  }
  public static void SwigDirector_vpiServerReply_loginResult(vpiServerReply self, int jarg2, long jarg3, long jarg4) {
    // The result int becomes EPAS_Result before the override runs, so an override compares against
    // enum constants, never raw ints.
    self.loginResult(EPAS_Result.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static void SwigDirector_vpiServerReply_logoutResult(vpiServerReply self, int jarg2, long jarg3, long jarg4) {
    self.logoutResult(EPAS_Result.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static void SwigDirector_vpiServerReply_paymentResult__SWIG_0(vpiServerReply self, int jarg2, String jarg3, long jarg4, long jarg5) {
    // The short paymentResult overload, with the result converted and the single String passed as
    // is. Both overloads call the same Java method name, and Java overload resolution picks the
    // signature by arguments.
    self.paymentResult(EPAS_Result.swigToEnum(jarg2), jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static void SwigDirector_vpiServerReply_refundResult__SWIG_0(vpiServerReply self, int jarg2, String jarg3, long jarg4, long jarg5) {
    // The short refundResult overload, mirroring paymentResult __SWIG_0.
    self.refundResult(EPAS_Result.swigToEnum(jarg2), jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static void SwigDirector_vpiServerReply_paymentResult__SWIG_1(vpiServerReply self, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, long jarg8) {
    // The long paymentResult overload. The three Strings pass through in order, and the receipt
    // vector is wrapped as an unowned opaque pointer, so the override sees the native receipts but
    // cannot free them.
    self.paymentResult(EPAS_Result.swigToEnum(jarg2), jarg3, jarg4, jarg5, new SWIGTYPE_p_std__vectorT_EPAS_Receipt_t(jarg6, false), new vpiData(jarg7, false), (jarg8 == 0) ? null : new vpiClientSession(jarg8, false));
  }
  public static void SwigDirector_vpiServerReply_refundResult__SWIG_1(vpiServerReply self, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, long jarg8) {
    // The long refundResult overload uses the same argument order and wrapping as the long
    // paymentResult.
    self.refundResult(EPAS_Result.swigToEnum(jarg2), jarg3, jarg4, jarg5, new SWIGTYPE_p_std__vectorT_EPAS_Receipt_t(jarg6, false), new vpiData(jarg7, false), (jarg8 == 0) ? null : new vpiClientSession(jarg8, false));
  }
  public static void SwigDirector_vpiServerReply_reconciliationResult__SWIG_0(vpiServerReply self, int jarg2, long jarg3, long jarg4) {
    // The short reconciliation overload, with no totals vector.
    self.reconciliationResult(EPAS_Result.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static void SwigDirector_vpiServerReply_reconciliationResult__SWIG_1(vpiServerReply self, int jarg2, long jarg3, long jarg4, long jarg5) {
    // The long reconciliation overload. The totals vector address is wrapped unowned, while the
    // data and session follow the usual rules.
    self.reconciliationResult(EPAS_Result.swigToEnum(jarg2), new SWIGTYPE_p_std__vectorT_EPAS_TransactionTotals_t(jarg3, false), new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiClientSession(jarg5, false));
  }
  public static void SwigDirector_vpiServerReply_reversalResult(vpiServerReply self, int jarg2, long jarg3, long jarg4) {
    // Reversal result: the result is converted to EPAS_Result, then the data and session are
    // wrapped.
    self.reversalResult(EPAS_Result.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  public static void SwigDirector_vpiServerReply_diagnosisResult(vpiServerReply self, int jarg2, long jarg3, long jarg4) {
    // Diagnosis result: wrapped the same way as reversal.
    self.diagnosisResult(EPAS_Result.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiClientSession(jarg4, false));
  }
  /**
   * Creates the native reply handler, which needs director_connect for its Java overrides to run.
   */
  public final static native long new_vpiServerReply();
  public final static native void delete_vpiServerReply(long jarg1);
  /**
   * Event handlers have a single method, processEvent, with both base-call and dispatching forms.
   */
  public final static native void vpiServerEvent_change_ownership(vpiServerEvent jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiServerEvent_director_connect(vpiServerEvent jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  public final static native void vpiServerEvent_processEventSwigExplicitvpiServerEvent(long jarg1, vpiServerEvent jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  public final static native void vpiServerEvent_processEvent(long jarg1, vpiServerEvent jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiClientSession jarg3_);
  public static void SwigDirector_vpiServerEvent_processEvent(vpiServerEvent self, long jarg2, long jarg3) {
    // Delivers an event as an unowned vpiData and a session that may be null. The return is void,
    // as with replies.
    self.processEvent(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiClientSession(jarg3, false));
  }
  public final static native long new_vpiServerEvent();
  public final static native void delete_vpiServerEvent(long jarg1);
  /**
   * The transport has director hooks but no SwigExplicit twins, so a Java transport subclass has
   * no native base implementation to fall back on. Each of its methods must be overridden in Java
   * to do anything useful.
   */
  public final static native void vpiTransport_change_ownership(vpiTransport jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiTransport_director_connect(vpiTransport jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  public final static native int vpiTransport_accept(long jarg1, vpiTransport jarg1_);
  /**
   * clone comes back as a bare address for a new native transport. The native side decides who
   * frees it.
   */
  public final static native long vpiTransport_clone(long jarg1, vpiTransport jarg1_);
  /**
   * recv passes a native byte vector by address with its proxy, plus an int. send passes only the
   * vector.
   */
  public final static native int vpiTransport_recv(long jarg1, vpiTransport jarg1_, long jarg2, UnsignedCharVector jarg2_, int jarg3);
  public final static native int vpiTransport_send(long jarg1, vpiTransport jarg1_, long jarg2, UnsignedCharVector jarg2_);
  public final static native int vpiTransport_connect(long jarg1, vpiTransport jarg1_);
  public final static native boolean vpiTransport_connected(long jarg1, vpiTransport jarg1_);
  public final static native int vpiTransport_disconnect(long jarg1, vpiTransport jarg1_);
  /**
   * Unlike the other director types, the transport's constructor is declared after its methods.
   * Order does not matter for JNI, but the name must stay new_vpiTransport.
   */
  public final static native long new_vpiTransport();
  public static int SwigDirector_vpiTransport_accept(vpiTransport self) {
    // Returns the Java override's int to the native caller as is.
    return self.accept();
  }
  public static long SwigDirector_vpiTransport_clone(vpiTransport self) {
    // The Java override returns a Java transport object. Only its native address crosses back,
    // taken with getCPtr. That native object is what the caller gets, so the returned Java object
    // must be one backed by a live native transport.
    return vpiTransport.getCPtr(self.clone());
  }
  public static int SwigDirector_vpiTransport_recv(vpiTransport self, long jarg2, int jarg3) {
    // The vector is wrapped without ownership, so the override works on the caller's native buffer
    // directly. Bytes it adds or changes are visible to native code after the call returns, and it
    // must not delete that buffer.
    return self.recv(new UnsignedCharVector(jarg2, false), jarg3);
  }
  public static int SwigDirector_vpiTransport_send(vpiTransport self, long jarg2) {
    // The override reads from the native vector in place. Nothing is copied into a Java array
    // here.
    return self.send(new UnsignedCharVector(jarg2, false));
  }
  public static int SwigDirector_vpiTransport_connect(vpiTransport self) {
    // connect, connected and disconnect take no arguments beyond the object, so these upcalls just
    // forward and return.
    return self.connect();
  }
  public static boolean SwigDirector_vpiTransport_connected(vpiTransport self) {
    // A boolean result goes back to native code unchanged.
    return self.connected();
  }
  public static int SwigDirector_vpiTransport_disconnect(vpiTransport self) {
    // Returns the Java override's int to native code without changing it.
    return self.disconnect();
  }
  /**
   * Frees the native transport. Sessions built on this transport receive its address when they are
   * constructed, so freeing it while such a session is still in use leaves that session holding an
   * invalid address.
   */
  public final static native void delete_vpiTransport(long jarg1);
  /**
   * Both calls take a vpiData by address and proxy and return an int from native code. They sit
   * apart from the session blocks further down but belong to those two classes.
   */
  public final static native int vpiClientSession_getServerData(long jarg1, vpiClientSession jarg1_, long jarg2, vpiData jarg2_);
  public final static native int vpiServerSession_getClientData(long jarg1, vpiServerSession jarg1_, long jarg2, vpiData jarg2_);
  /**
   * The client reply type appears here only as a delete call. No constructor native exists for it
   * in this class, so Java only handles instances whose addresses come from native code.
   */
  public final static native void delete_vpiClientReply(long jarg1);
  /**
   * The request handler is the server-side counterpart of the reply handler. Its callbacks receive
   * a vpiServerSession rather than a vpiClientSession.
   */
  public final static native void vpiClientRequest_change_ownership(vpiClientRequest jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiClientRequest_director_connect(vpiClientRequest jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  /**
   * abort takes an enum-coded message category as an int. The director callback converts it with
   * EPAS_MessageCategory.swigToEnum.
   */
  public final static native void vpiClientRequest_abortSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientRequest_abort(long jarg1, vpiClientRequest jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  /**
   * login has two native overloads: __SWIG_0 with a leading String and __SWIG_1 without one. Each
   * has its own base-call twin and callback.
   */
  public final static native void vpiClientRequest_loginSwigExplicitvpiClientRequest__SWIG_0(long jarg1, vpiClientRequest jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientRequest_login__SWIG_0(long jarg1, vpiClientRequest jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientRequest_loginSwigExplicitvpiClientRequest__SWIG_1(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_login__SWIG_1(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_logoutSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_logout(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  /**
   * payment and refund take two Strings each. reversal takes one String. reconciliation, logout
   * and diagnosis take none.
   */
  public final static native void vpiClientRequest_paymentSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiServerSession jarg5_);
  public final static native void vpiClientRequest_payment(long jarg1, vpiClientRequest jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiServerSession jarg5_);
  public final static native void vpiClientRequest_refundSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiServerSession jarg5_);
  public final static native void vpiClientRequest_refund(long jarg1, vpiClientRequest jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiServerSession jarg5_);
  public final static native void vpiClientRequest_reconciliationSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_reconciliation(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_reversalSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientRequest_reversal(long jarg1, vpiClientRequest jarg1_, String jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientRequest_diagnosisSwigExplicitvpiClientRequest(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientRequest_diagnosis(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  /**
   * processRequest has a dispatching form and a director callback but no base-call twin, unlike
   * the other request methods.
   */
  public final static native void vpiClientRequest_processRequest(long jarg1, vpiClientRequest jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public static void SwigDirector_vpiClientRequest_abort(vpiClientRequest self, int jarg2, long jarg3, long jarg4) {
    // Converts the category int to EPAS_MessageCategory. The data is wrapped unowned and a 0
    // server-session address becomes null.
    self.abort(EPAS_MessageCategory.swigToEnum(jarg2), new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiServerSession(jarg4, false));
  }
  public static void SwigDirector_vpiClientRequest_login__SWIG_0(vpiClientRequest self, String jarg2, long jarg3, long jarg4) {
    // The String form of login. Both native overloads reach Java methods named login, told apart
    // by their parameter lists.
    self.login(jarg2, new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiServerSession(jarg4, false));
  }
  public static void SwigDirector_vpiClientRequest_login__SWIG_1(vpiClientRequest self, long jarg2, long jarg3) {
    // The form of login without a String, with only data and session.
    self.login(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiServerSession(jarg3, false));
  }
  public static void SwigDirector_vpiClientRequest_logout(vpiClientRequest self, long jarg2, long jarg3) {
    self.logout(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiServerSession(jarg3, false));
  }
  public static void SwigDirector_vpiClientRequest_payment(vpiClientRequest self, String jarg2, String jarg3, long jarg4, long jarg5) {
    // Both Strings are passed in native order. Swapping them in the override's signature would
    // compile but give the values the wrong meaning.
    self.payment(jarg2, jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiServerSession(jarg5, false));
  }
  public static void SwigDirector_vpiClientRequest_refund(vpiClientRequest self, String jarg2, String jarg3, long jarg4, long jarg5) {
    self.refund(jarg2, jarg3, new vpiData(jarg4, false), (jarg5 == 0) ? null : new vpiServerSession(jarg5, false));
  }
  public static void SwigDirector_vpiClientRequest_reconciliation(vpiClientRequest self, long jarg2, long jarg3) {
    self.reconciliation(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiServerSession(jarg3, false));
  }
  public static void SwigDirector_vpiClientRequest_reversal(vpiClientRequest self, String jarg2, long jarg3, long jarg4) {
    self.reversal(jarg2, new vpiData(jarg3, false), (jarg4 == 0) ? null : new vpiServerSession(jarg4, false));
  }
  public static void SwigDirector_vpiClientRequest_diagnosis(vpiClientRequest self, long jarg2, long jarg3) {
    self.diagnosis(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiServerSession(jarg3, false));
  }
  public static void SwigDirector_vpiClientRequest_processRequest(vpiClientRequest self, long jarg2, long jarg3) {
    // The raw request upcall, wrapped the same way as the specific request callbacks.
    self.processRequest(new vpiData(jarg2, false), (jarg3 == 0) ? null : new vpiServerSession(jarg3, false));
  }
  /**
   * Creates the native request handler, ready for director_connect.
   */
  public final static native long new_vpiClientRequest();
  public final static native void delete_vpiClientRequest(long jarg1);
  /**
   * Client session constructors take a transport by address and proxy. __SWIG_0 adds a boolean,
   * and __SWIG_1 leaves it out so the native default value applies.
   */
  public final static native long new_vpiClientSession__SWIG_0(long jarg1, vpiTransport jarg1_, boolean jarg2);
  public final static native long new_vpiClientSession__SWIG_1(long jarg1, vpiTransport jarg1_);
  /**
   * Handler setters pass the handler's address and proxy. If the native session keeps that address
   * after the call, the Java handler and its director link must stay reachable for as long as the
   * session may call it.
   */
  public final static native int vpiClientSession_setReplyHandler(long jarg1, vpiClientSession jarg1_, long jarg2, vpiServerReply jarg2_);
  public final static native int vpiClientSession_setEventHandler(long jarg1, vpiClientSession jarg1_, long jarg2, vpiServerEvent jarg2_);
  /**
   * Takes a bare long with no proxy, so this argument is a native address with no Java wrapper
   * class.
   */
  public final static native int vpiClientSession_getReplyHandler(long jarg1, vpiClientSession jarg1_, long jarg2);
  /**
   * Besides the abort handler, this takes a bare long, and in __SWIG_0 a boolean. __SWIG_1 leaves
   * out the boolean, so the native default is used.
   */
  public final static native int vpiClientSession_setSyncWaitAbortHandler__SWIG_0(long jarg1, vpiClientSession jarg1_, long jarg2, vpiAbort jarg2_, long jarg3, boolean jarg4);
  public final static native int vpiClientSession_setSyncWaitAbortHandler__SWIG_1(long jarg1, vpiClientSession jarg1_, long jarg2, vpiAbort jarg2_, long jarg3);
  public final static native int vpiClientSession_setPrinterHandler(long jarg1, vpiClientSession jarg1_, long jarg2, vpiPrinter jarg2_);
  public final static native int vpiClientSession_setUserDialogHandler(long jarg1, vpiClientSession jarg1_, long jarg2, vpiUserDialog jarg2_);
  /**
   * Most session requests come in pairs: __SWIG_0 passes an extra vpiData, and __SWIG_1 leaves it
   * out so the native default argument applies.
   */
  public final static native int vpiClientSession_logoutRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, long jarg2, vpiData jarg2_);
  public final static native int vpiClientSession_logoutRequest__SWIG_1(long jarg1, vpiClientSession jarg1_);
  public final static native int vpiClientSession_reconciliationRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, long jarg2, vpiData jarg2_);
  public final static native int vpiClientSession_reconciliationRequest__SWIG_1(long jarg1, vpiClientSession jarg1_);
  /**
   * abortRequest has three overloads: category plus data, category alone, or nothing beyond the
   * session. Each one drops the last trailing argument of the one before it.
   */
  public final static native int vpiClientSession_abortRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_abortRequest__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2);
  public final static native int vpiClientSession_abortRequest__SWIG_2(long jarg1, vpiClientSession jarg1_);
  public final static native int vpiClientSession_diagnosisRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, long jarg2, vpiData jarg2_);
  public final static native int vpiClientSession_diagnosisRequest__SWIG_1(long jarg1, vpiClientSession jarg1_);
  /**
   * Input responses start with two ints. The typed variants then add their value, which is an int,
   * a boolean, a String, or a String plus an int for byte sequences.
   */
  public final static native int vpiClientSession_inputResponseVoid__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiClientSession_inputResponseVoid__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3);
  public final static native int vpiClientSession_displayResponse__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_displayResponse__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2);
  public final static native int vpiClientSession_printResponse__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_printResponse__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2);
  public final static native int vpiClientSession_inputResponseInt__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiClientSession_inputResponseInt__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int vpiClientSession_inputResponseBool__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, boolean jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiClientSession_inputResponseBool__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, boolean jarg4);
  public final static native int vpiClientSession_inputResponseText__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, String jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiClientSession_inputResponseText__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, String jarg4);
  /**
   * Byte sequences cross as a String plus an int, not as a byte array, so how the String maps to
   * bytes is decided in native code.
   */
  public final static native int vpiClientSession_inputResponseByteSequence__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, String jarg4, int jarg5, long jarg6, vpiData jarg6_);
  public final static native int vpiClientSession_inputResponseByteSequence__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2, int jarg3, String jarg4, int jarg5);
  /**
   * The generic response carries only one int plus optional data.
   */
  public final static native int vpiClientSession_inputResponse__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_inputResponse__SWIG_1(long jarg1, vpiClientSession jarg1_, int jarg2);
  public final static native int vpiClientSession_loginRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, long jarg2, vpiData jarg2_);
  public final static native int vpiClientSession_loginRequest__SWIG_1(long jarg1, vpiClientSession jarg1_);
  /**
   * loginRequest has four overloads, combining an optional leading String with an optional
   * trailing vpiData.
   */
  public final static native int vpiClientSession_loginRequest__SWIG_2(long jarg1, vpiClientSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_loginRequest__SWIG_3(long jarg1, vpiClientSession jarg1_, String jarg2);
  /**
   * Payment and refund requests take two Strings. Reversal takes one.
   */
  public final static native int vpiClientSession_paymentRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiClientSession_paymentRequest__SWIG_1(long jarg1, vpiClientSession jarg1_, String jarg2, String jarg3);
  public final static native int vpiClientSession_refundRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, String jarg2, String jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiClientSession_refundRequest__SWIG_1(long jarg1, vpiClientSession jarg1_, String jarg2, String jarg3);
  public final static native int vpiClientSession_reversalRequest__SWIG_0(long jarg1, vpiClientSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiClientSession_reversalRequest__SWIG_1(long jarg1, vpiClientSession jarg1_, String jarg2);
  /**
   * waitServer with an int, or without one so the native default applies.
   */
  public final static native int vpiClientSession_waitServer__SWIG_0(long jarg1, vpiClientSession jarg1_, int jarg2);
  public final static native int vpiClientSession_waitServer__SWIG_1(long jarg1, vpiClientSession jarg1_);
  /**
   * Frees the native client session. Handlers registered on it are separate objects and are freed
   * through their own delete calls.
   */
  public final static native void delete_vpiClientSession(long jarg1);
  /**
   * Client reply methods call the native object directly. There are no SwigExplicit twins or
   * director callbacks, so Java cannot override them.
   */
  public final static native void vpiClientReply_processClientReply(long jarg1, vpiClientReply jarg1_, long jarg2, vpiData jarg2_, long jarg3, vpiServerSession jarg3_);
  public final static native void vpiClientReply_displayResult(long jarg1, vpiClientReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientReply_inputResult(long jarg1, vpiClientReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  public final static native void vpiClientReply_inputResultBool(long jarg1, vpiClientReply jarg1_, int jarg2, int jarg3, boolean jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiServerSession jarg6_);
  public final static native void vpiClientReply_inputResultInt(long jarg1, vpiClientReply jarg1_, int jarg2, int jarg3, int jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiServerSession jarg6_);
  public final static native void vpiClientReply_inputResultText(long jarg1, vpiClientReply jarg1_, int jarg2, int jarg3, String jarg4, long jarg5, vpiData jarg5_, long jarg6, vpiServerSession jarg6_);
  /**
   * The byte-sequence result mirrors inputResponseByteSequence: two ints, then a String and an
   * int, then data and session.
   */
  public final static native void vpiClientReply_inputResultByteSequence(long jarg1, vpiClientReply jarg1_, int jarg2, int jarg3, String jarg4, int jarg5, long jarg6, vpiData jarg6_, long jarg7, vpiServerSession jarg7_);
  public final static native void vpiClientReply_inputResultVoid(long jarg1, vpiClientReply jarg1_, int jarg2, int jarg3, long jarg4, vpiData jarg4_, long jarg5, vpiServerSession jarg5_);
  public final static native void vpiClientReply_printResult(long jarg1, vpiClientReply jarg1_, int jarg2, long jarg3, vpiData jarg3_, long jarg4, vpiServerSession jarg4_);
  /**
   * Server session constructors follow the client ones: a transport plus an optional boolean.
   */
  public final static native long new_vpiServerSession__SWIG_0(long jarg1, vpiTransport jarg1_, boolean jarg2);
  public final static native long new_vpiServerSession__SWIG_1(long jarg1, vpiTransport jarg1_);
  /**
   * Registers request and reply handlers. The same reachability rule as the client setters applies
   * while the session can still call them.
   */
  public final static native int vpiServerSession_setRequestHandler(long jarg1, vpiServerSession jarg1_, long jarg2, vpiClientRequest jarg2_);
  public final static native int vpiServerSession_setReplyHandler(long jarg1, vpiServerSession jarg1_, long jarg2, vpiClientReply jarg2_);
  /**
   * Both getters take a bare long with no proxy, the same pattern as the client's getReplyHandler.
   */
  public final static native int vpiServerSession_getRequestHandler(long jarg1, vpiServerSession jarg1_, long jarg2);
  public final static native int vpiServerSession_getReplyHandler(long jarg1, vpiServerSession jarg1_, long jarg2);
  /**
   * waitClient with an int, or without one so the native default applies.
   */
  public final static native int vpiServerSession_waitClient__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2);
  public final static native int vpiServerSession_waitClient__SWIG_1(long jarg1, vpiServerSession jarg1_);
  /**
   * Server responses follow the client pattern, with and without the trailing vpiData.
   */
  public final static native int vpiServerSession_diagnosisResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_diagnosisResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  public final static native int vpiServerSession_reversalResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_reversalResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  /**
   * paymentResponse and refundResponse have four overloads. _0 and _1 carry one String. _2 and _3
   * carry three Strings and a receipt-vector address. Within each pair, the first has the trailing
   * data and the second does not.
   */
  public final static native int vpiServerSession_paymentResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_paymentResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3);
  public final static native int vpiServerSession_refundResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_refundResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3);
  public final static native int vpiServerSession_paymentResponse__SWIG_2(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_);
  public final static native int vpiServerSession_paymentResponse__SWIG_3(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6);
  public final static native int vpiServerSession_refundResponse__SWIG_2(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6, long jarg7, vpiData jarg7_);
  public final static native int vpiServerSession_refundResponse__SWIG_3(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, long jarg6);
  public final static native int vpiServerSession_logoutResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_logoutResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  public final static native int vpiServerSession_loginResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_loginResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  public final static native int vpiServerSession_reconciliationResponse__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_reconciliationResponse__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  /**
   * The _2 and _3 reconciliation forms add a bare long totals-vector address ahead of the optional
   * data.
   */
  public final static native int vpiServerSession_reconciliationResponse__SWIG_2(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_reconciliationResponse__SWIG_3(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3);
  /**
   * Display and print requests from the server take the content as a String. The text,
   * message-reference and XHTML display forms also take an int.
   */
  public final static native int vpiServerSession_displayRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_displayRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2);
  public final static native int vpiServerSession_printTextRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_printTextRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2);
  /**
   * The barcode type is an enum-coded int, followed by the value String.
   */
  public final static native int vpiServerSession_printBarcodeRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_printBarcodeRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3);
  public final static native int vpiServerSession_printMsgRefRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_printMsgRefRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2);
  public final static native int vpiServerSession_printXHTMLRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_printXHTMLRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2);
  public final static native int vpiServerSession_displayTextRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_displayTextRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3);
  public final static native int vpiServerSession_displayMsgRefRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_displayMsgRefRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3);
  public final static native int vpiServerSession_displayXHTMLRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_displayXHTMLRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, String jarg2, int jarg3);
  public final static native int vpiServerSession_displayBarcodeRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiServerSession_displayBarcodeRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4);
  /**
   * Input requests start with an enum-coded int. The text, message-reference and XHTML forms then
   * add a String and another int.
   */
  public final static native int vpiServerSession_inputRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, long jarg3, vpiData jarg3_);
  public final static native int vpiServerSession_inputRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2);
  public final static native int vpiServerSession_inputWithTextRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiServerSession_inputWithTextRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4);
  public final static native int vpiServerSession_inputWithMsgRefRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiServerSession_inputWithMsgRefRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4);
  public final static native int vpiServerSession_inputWithXHTMLRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4, long jarg5, vpiData jarg5_);
  public final static native int vpiServerSession_inputWithXHTMLRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, int jarg2, String jarg3, int jarg4);
  /**
   * Sends a menu by the address of a native vector plus an int, with optional data.
   */
  public final static native int vpiServerSession_inputMenuRequest__SWIG_0(long jarg1, vpiServerSession jarg1_, long jarg2, int jarg3, long jarg4, vpiData jarg4_);
  public final static native int vpiServerSession_inputMenuRequest__SWIG_1(long jarg1, vpiServerSession jarg1_, long jarg2, int jarg3);
  /**
   * Frees the native server session.
   */
  public final static native void delete_vpiServerSession(long jarg1);
  /**
   * The abort handler's constructor is declared before its director hooks, but it follows the same
   * create, connect and delete life cycle as the other director types.
   */
  public final static native long new_vpiAbort();
  /**
   * Both the base-call and dispatching forms take a bare long, which reaches Java as an opaque
   * void pointer, and return a boolean.
   */
  public final static native boolean vpiAbort_abortProcessingSwigExplicitvpiAbort(long jarg1, vpiAbort jarg1_, long jarg2);
  public final static native boolean vpiAbort_abortProcessing(long jarg1, vpiAbort jarg1_, long jarg2);
  public final static native void vpiAbort_change_ownership(vpiAbort jarg1_, long jarg1, boolean jarg2);
  public final static native void vpiAbort_director_connect(vpiAbort jarg1_, long jarg1, boolean jarg2, boolean jarg3);
  public static boolean SwigDirector_vpiAbort_abortProcessing(vpiAbort self, long jarg2) {
    // A 0 address becomes null. Any other address is wrapped unowned as an opaque void pointer,
    // which Java can only hand back to native code.
    return self.abortProcessing((jarg2 == 0) ? null : new SWIGTYPE_p_void(jarg2, false));
  }
  public final static native void delete_vpiAbort(long jarg1);
  /**
   * vpiData has two constructors: one with no arguments, and one from another vpiData's address
   * and proxy.
   */
  public final static native long new_vpiData__SWIG_0();
  public final static native long new_vpiData__SWIG_1(long jarg1, vpiData jarg1_);
  /**
   * setData, findTag, findNextTag, appendTag and writeTag all return an address, which the proxy
   * layer wraps before returning it to Java.
   */
  public final static native long vpiData_setData(long jarg1, vpiData jarg1_, long jarg2, vpiData jarg2_);
  public final static native long vpiData_findTag(long jarg1, vpiData jarg1_, String jarg2);
  /**
   * findNextTag takes a starting node by address and proxy as well as a tag name.
   */
  public final static native long vpiData_findNextTag(long jarg1, vpiData jarg1_, long jarg2, vpiNode jarg2_, String jarg3);
  public final static native long vpiData_appendTag(long jarg1, vpiData jarg1_, String jarg2);
  public final static native long vpiData_writeTag(long jarg1, vpiData jarg1_, String jarg2);
  public final static native void vpiData_clear(long jarg1, vpiData jarg1_);
  /**
   * importBuffer and exportBuffer move data between a vpiData and a native byte vector, and each
   * returns an int.
   */
  public final static native int vpiData_importBuffer(long jarg1, vpiData jarg1_, long jarg2, UnsignedCharVector jarg2_);
  public final static native int vpiData_exportBuffer(long jarg1, vpiData jarg1_, long jarg2, UnsignedCharVector jarg2_);
  public final static native void delete_vpiData(long jarg1);
  /**
   * vpiNode has three constructors: none, a bare long, or another node's address and proxy.
   */
  public final static native long new_vpiNode__SWIG_0();
  public final static native long new_vpiNode__SWIG_1(long jarg1);
  public final static native long new_vpiNode__SWIG_2(long jarg1, vpiNode jarg1_);
  /**
   * Node mutators return an address, which the proxy wraps.
   */
  public final static native long vpiNode_setString(long jarg1, vpiNode jarg1_, String jarg2);
  public final static native long vpiNode_writeTag(long jarg1, vpiNode jarg1_, String jarg2);
  public final static native long vpiNode_appendTag(long jarg1, vpiNode jarg1_, String jarg2);
  public final static native long vpiNode_findNextTag(long jarg1, vpiNode jarg1_, long jarg2, vpiNode jarg2_, String jarg3);
  public final static native long vpiNode_findTag(long jarg1, vpiNode jarg1_, String jarg2);
  public final static native long vpiNode_setOther(long jarg1, vpiNode jarg1_, long jarg2, vpiNode jarg2_);
  /**
   * exists returns a boolean from native code.
   */
  public final static native boolean vpiNode_exists(long jarg1, vpiNode jarg1_);
  public final static native void vpiNode_erase(long jarg1, vpiNode jarg1_);
  /**
   * write takes an int, a String, or a String plus a long, and returns a boolean.
   */
  public final static native boolean vpiNode_write__SWIG_0(long jarg1, vpiNode jarg1_, int jarg2);
  public final static native boolean vpiNode_write__SWIG_1(long jarg1, vpiNode jarg1_, String jarg2);
  public final static native boolean vpiNode_write__SWIG_2(long jarg1, vpiNode jarg1_, String jarg2, long jarg3);
  /**
   * A read value comes back through the first element of the array the caller passes, because JNI
   * cannot write to a caller's primitive or String local. Pass an array of at least one element
   * and read index 0 afterward, together with the boolean result.
   */
  public final static native boolean vpiNode_read__SWIG_0(long jarg1, vpiNode jarg1_, int[] jarg2, int jarg3);
  public final static native boolean vpiNode_read__SWIG_1(long jarg1, vpiNode jarg1_, int[] jarg2);
  /**
   * The String forms work the same way through a String array.
   */
  public final static native boolean vpiNode_read__SWIG_2(long jarg1, vpiNode jarg1_, String[] jarg2, String jarg3);
  public final static native boolean vpiNode_read__SWIG_3(long jarg1, vpiNode jarg1_, String[] jarg2);
  /**
   * Takes a String in, and returns its result through a long array.
   */
  public final static native boolean vpiNode_read__SWIG_4(long jarg1, vpiNode jarg1_, String jarg2, long[] jarg3);
  /**
   * Frees a native node. Nodes obtained through findTag and similar calls come from the native
   * side, so whether they can be deleted is decided there.
   */
  public final static native void delete_vpiNode(long jarg1);
  /**
   * Passes a String and an int and returns nothing.
   */
  public final static native void vpiGetVersion(String jarg1, int jarg2);
  /**
   * Constants are read from native code on each call, not cached in Java, so the value always
   * matches the loaded library.
   */
  public final static native int VPI_MAX_COMMAND_SIZE_get();
  public final static native int VPI_MAX_REPLY_SIZE_get();
  /**
   * These status-code getters return ints for comparison with the int results of the calls above.
   */
  public final static native int VPI_OK_get();
  public final static native int VPI_FAIL_get();
  public final static native int VPI_TIMEOUT_get();
  public final static native int VPI_INVALID_PARAM_get();
  public final static native int VPI_ABORT_LAST_MSG_get();
  public final static native int VPI_LAST_get();
  /**
   * Two enum-coded constants read from native code.
   */
  public final static native int EPAS_MC_Abort_get();
  public final static native int EPAS_MT_Request_get();
  public final static native String EPAS_TAG_PROTOCOL_VERSION_get();
  /**
   * Each getter returns the tag name as a String. Callers pass it to the tag-name parameters of
   * vpiData and vpiNode, so Java code does not have to repeat the native spelling.
   */
  public final static native String EPAS_TAG_MessageHeader_get();
  public final static native String EPAS_TAG_ProtocolVersion_get();
  public final static native String EPAS_TAG_ApplicationName_get();
  public final static native String EPAS_TAG_SoftwareVersion_get();
  public final static native String EPAS_TAG_CertificationCode_get();
  public final static native String EPAS_TAG_ServiceID_get();
  public final static native String EPAS_TAG_TimeStamp_get();
  public final static native String EPAS_TAG_RequestMessageBody_get();
  public final static native String EPAS_TAG_ResponseMessageBody_get();
  public final static native String EPAS_TAG_RepeatedResponseMessageBody_get();
  public final static native String EPAS_TAG_SecurityTrailer_get();
  public final static native String EPAS_TAG_KeyReference_get();
  public final static native String EPAS_TAG_ForceOnlineFlag_get();
  public final static native String EPAS_TAG_DocumentQualifier_get();
  public final static native String EPAS_TAG_SecurityOKFlag_get();
  public final static native String EPAS_TAG_RejectedMessage_get();
  public final static native String EPAS_TAG_RepeatedMessageResponse_get();
  public final static native String EPAS_TAG_AdminRequest_get();
  public final static native String EPAS_TAG_AdminResponse_get();
  public final static native String EPAS_TAG_LoyaltyRequest_get();
  public final static native String EPAS_TAG_LoyaltyResponse_get();
  /**
   * Each call builds a new String, so compare tag names with equals, never with ==. In tight
   * loops, a value kept in a local variable avoids crossing JNI again.
   */
  public final static native String EPAS_TAG_PaymentRequest_get();
  public final static native String EPAS_TAG_PaymentResponse_get();
  public final static native String EPAS_TAG_StoredValueRequest_get();
  public final static native String EPAS_TAG_StoredValueResponse_get();
  public final static native String EPAS_TAG_MessageCategory_get();
  public final static native String EPAS_TAG_MessageClass_get();
  public final static native String EPAS_TAG_MessageType_get();
  public final static native String EPAS_TAG_MessageReference_get();
  public final static native String EPAS_TAG_SaleID_get();
  public final static native String EPAS_TAG_ServiceIdentification_get();
  public final static native String EPAS_TAG_TransactionID_get();
  public final static native String EPAS_TAG_Number_get();
  public final static native String EPAS_TAG_DateTime_get();
  public final static native String EPAS_TAG_POISerialNumber_get();
  public final static native String EPAS_TAG_Input_get();
  public final static native String EPAS_TAG_Response_get();
  public final static native String EPAS_TAG_ResponseRequiredFlag_get();
  public final static native String EPAS_TAG_InputRequest_get();
  public final static native String EPAS_TAG_InputResponse_get();
  public final static native String EPAS_TAG_MaxInputTime_get();
  public final static native String EPAS_TAG_MinimumDisplayTime_get();
  public final static native String EPAS_TAG_NotifyCardInputFlag_get();
  public final static native String EPAS_TAG_DisplayOutput_get();
  public final static native String EPAS_TAG_DisplayRequest_get();
  public final static native String EPAS_TAG_DisplayResponse_get();
  public final static native String EPAS_TAG_OutputContent_get();
  public final static native String EPAS_TAG_OutputFormat_get();
  public final static native String EPAS_TAG_PredefinedContent_get();
  public final static native String EPAS_TAG_OutputXHTML_get();
  public final static native String EPAS_TAG_OutputText_get();
  public final static native String EPAS_TAG_OutputBarcode_get();
  public final static native String EPAS_TAG_BarcodeType_get();
  public final static native String EPAS_TAG_BarcodeValue_get();
  public final static native String EPAS_TAG_TextInput_get();
  public final static native String EPAS_TAG_ErrorCondition_get();
  /**
   * Adding a tag getter here needs a matching native export with the exact JNI name, or the first
   * call throws UnsatisfiedLinkError.
   */
  public final static native String EPAS_TAG_GetTotalsRequest_get();
  public final static native String EPAS_TAG_InfoQualify_get();
  public final static native String EPAS_TAG_PaymentReceipt_get();
  public final static native String EPAS_TAG_POIData_get();
  public final static native String EPAS_TAG_PrinterOKFlag_get();
  public final static native String EPAS_TAG_ReceiptReprintFlag_get();
  public final static native String EPAS_TAG_SaleData_get();
  public final static native String EPAS_TAG_TotalDetails_get();
  public final static native String EPAS_TAG_LoyaltyTotals_get();
  public final static native String EPAS_TAG_LoyaltyUnit_get();
  public final static native String EPAS_TAG_POITransactionID_get();
  public final static native String EPAS_TAG_Rebates_get();
  public final static native String EPAS_TAG_RebateLabel_get();
  public final static native String EPAS_TAG_SaleItem_get();
  public final static native String EPAS_TAG_SaleItemRebate_get();
  public final static native String EPAS_TAG_ProductCode_get();
  public final static native String EPAS_TAG_Quantity_get();
  public final static native String EPAS_TAG_TotalAmount_get();
  public final static native String EPAS_TAG_UnitOfMeasure_get();
  public final static native String EPAS_TAG_UnitPrice_get();
  public final static native String EPAS_TAG_ConfirmedFlag_get();
  public final static native String EPAS_TAG_TransactionTotals_get();
  public final static native String EPAS_TAG_PaidAmount_get();
  public final static native String EPAS_TAG_PaymentInstrumentType_get();
  public final static native String EPAS_TAG_PaymentTotals_get();
  public final static native String EPAS_TAG_TotalRebatesAmount_get();
  public final static native String EPAS_TAG_TransactionCount_get();
  public final static native String EPAS_TAG_TotalsGroupID_get();
  public final static native String EPAS_TAG_UnitValue_get();
  public final static native String EPAS_TAG_LogoutRequest_get();
  public final static native String EPAS_TAG_LogoutResponse_get();
  public final static native String EPAS_TAG_MaxWaitingTime_get();
  public final static native String EPAS_TAG_LoginRequest_get();
  public final static native String EPAS_TAG_LoginResponse_get();
  public final static native String EPAS_TAG_Language_get();
  public final static native String EPAS_TAG_OperatorID_get();
  public final static native String EPAS_TAG_OperatorLanguage_get();
  public final static native String EPAS_TAG_Password_get();
  public final static native String EPAS_TAG_Result_get();
  public final static native String EPAS_TAG_EventNotification_get();
  public final static native String EPAS_TAG_DiagnosisRequest_get();
  public final static native String EPAS_TAG_DiagnosisResponse_get();
  public final static native String EPAS_TAG_CardReaderAPDURequest_get();
  public final static native String EPAS_TAG_CardReaderAPDUResponse_get();
  public final static native String EPAS_TAG_TerminalEnvironment_get();
  public final static native String EPAS_TAG_AuthenticationMethod_get();
  public final static native String EPAS_TAG_AdditionalResponse_get();
  public final static native String EPAS_TAG_AllowedLoyaltyBrand_get();
  public final static native String EPAS_TAG_AllowedPaymentBrand_get();
  public final static native String EPAS_TAG_AllowedProduct_get();
  public final static native String EPAS_TAG_ApprovalCode_get();
  public final static native String EPAS_TAG_AreaSize_get();
  public final static native String EPAS_TAG_BankID_get();
  public final static native String EPAS_TAG_CapturedSignature_get();
  public final static native String EPAS_TAG_CashBackAmount_get();
  public final static native String EPAS_TAG_Color_get();
  public final static native String EPAS_TAG_CurrentBalance_get();
  public final static native String EPAS_TAG_CustomerLanguage_get();
  public final static native String EPAS_TAG_DebitPreferredFlag_get();
  public final static native String EPAS_TAG_EncrPINBlock_get();
  public final static native String EPAS_TAG_EventToNotify_get();
  public final static native String EPAS_TAG_ExpiryDate_get();
  public final static native String EPAS_TAG_FraudPreventionFlag_get();
  public final static native String EPAS_TAG_HostTransactionID_get();
  public final static native String EPAS_TAG_IdentificationSupport_get();
  public final static native String EPAS_TAG_IdentificationType_get();
  public final static native String EPAS_TAG_ImmediateResponseFlag_get();
  public final static native String EPAS_TAG_InputCommand_get();
  public final static native String EPAS_TAG_InputData_get();
  public final static native String EPAS_TAG_LoyaltyAccountID_get();
  public final static native String EPAS_TAG_LoyaltyAcquirerData_get();
  public final static native String EPAS_TAG_MaskedPAN_get();
  public final static native String EPAS_TAG_MaxDecimalLength_get();
  public final static native String EPAS_TAG_MaximumCashBackAmount_get();
  /**
   * These menu tags are the element names used with the EPAS_MenuEntry values passed to inputMenu.
   */
  public final static native String EPAS_TAG_MenuEntry_get();
  public final static native String EPAS_TAG_MenuEntryTag_get();
  public final static native String EPAS_TAG_MenuEntryNumber_get();
  public final static native String EPAS_TAG_MerchantCategoryCode_get();
  public final static native String EPAS_TAG_MerchantID_get();
  public final static native String EPAS_TAG_MerchantOverrideFlag_get();
  public final static native String EPAS_TAG_MinLength_get();
  public final static native String EPAS_TAG_MaxLength_get();
  public final static native String EPAS_TAG_MinimumAmountToDeliver_get();
  public final static native String EPAS_TAG_MinimumSplitAmount_get();
  public final static native String EPAS_TAG_OriginalPOITransaction_get();
  public final static native String EPAS_TAG_OwnerName_get();
  public final static native String EPAS_TAG_PaymentAccountReq_get();
  public final static native String EPAS_TAG_PaymentBrand_get();
  public final static native String EPAS_TAG_PaymentCurrency_get();
  public final static native String EPAS_TAG_PaymentType_get();
  public final static native String EPAS_TAG_PaymentData_get();
  public final static native String EPAS_TAG_PINEncAlgorithm_get();
  public final static native String EPAS_TAG_PINFormat_get();
  public final static native String EPAS_TAG_PINVerifMethod_get();
  public final static native String EPAS_TAG_ProtectedCardData_get();
  public final static native String EPAS_TAG_ProtectedMobileData_get();
  public final static native String EPAS_TAG_ProtectedSignature_get();
  public final static native String EPAS_TAG_ReferenceID_get();
  public final static native String EPAS_TAG_RequestedReservationTimePeriod_get();
  public final static native String EPAS_TAG_RequiredSignatureFlag_get();
  public final static native String EPAS_TAG_ReuseCardDataFlag_get();
  public final static native String EPAS_TAG_SaleReferenceID_get();
  public final static native String EPAS_TAG_SaleTransactionID_get();
  public final static native String EPAS_TAG_SensitiveCardData_get();
  public final static native String EPAS_TAG_SensitiveMobileData_get();
  public final static native String EPAS_TAG_SignaturePoint_get();
  public final static native String EPAS_TAG_SplitPaymentFlag_get();
  public final static native String EPAS_TAG_StringMask_get();
  public final static native String EPAS_TAG_StoredValueData_get();
  public final static native String EPAS_TAG_StoredValueID_get();
  public final static native String EPAS_TAG_StoredValueProvider_get();
  public final static native String EPAS_TAG_StoredValueTransactionType_get();
  public final static native String EPAS_TAG_TotalFilter_get();
  public final static native String EPAS_TAG_TransactionType_get();
  public final static native String EPAS_TAG_X_get();
  public final static native String EPAS_TAG_Y_get();
  public final static native String EPAS_TAG_MobileData_get();
  public final static native String EPAS_TAG_MSISDN_get();
  public final static native String EPAS_TAG_MaskedMSISDN_get();
  public final static native String EPAS_TAG_MobileNetworkCode_get();
  public final static native String EPAS_TAG_MobileCountryCode_get();
  public final static native String EPAS_TAG_IMEI_get();
  public final static native String EPAS_TAG_IMSI_get();
  public final static native String EPAS_TAG_AdditionalInput_get();
  /**
   * These are string getters like the rest. No checking happens on the Java side, so a wrong tag
   * passed to findTag fails only in the native lookup.
   */
  public final static native String EPAS_TAG_AbortReason_get();
  public final static native String EPAS_TAG_AbortRequest_get();
  public final static native String EPAS_TAG_AcquirerID_get();
  public final static native String EPAS_TAG_AcquirerPOIID_get();
  public final static native String EPAS_TAG_AcquirerTransactionID_get();
  public final static native String EPAS_TAG_AdditionalProductInfo_get();
  public final static native String EPAS_TAG_AllowedReservationTimePeriod_get();
  public final static native String EPAS_TAG_AuthorizedAmount_get();
  public final static native String EPAS_TAG_BalanceInquiryRequest_get();
  public final static native String EPAS_TAG_BalanceInquiryResponse_get();
  public final static native String EPAS_TAG_CardAcquisitionReference_get();
  public final static native String EPAS_TAG_CardAcquisitionRequest_get();
  public final static native String EPAS_TAG_CardAcquisitionResponse_get();
  public final static native String EPAS_TAG_CardAcquisitionTransaction_get();
  public final static native String EPAS_TAG_CardSeqNumb_get();
  public final static native String EPAS_TAG_ConvertedAmount_get();
  public final static native String EPAS_TAG_CurrencyConversion_get();
  public final static native String EPAS_TAG_DefaultInputString_get();
  public final static native String EPAS_TAG_EanUpc_get();
  public final static native String EPAS_TAG_EntryMode_get();
  public final static native String EPAS_TAG_EventDetails_get();
  public final static native String EPAS_TAG_ForceCustomerSelectionFlag_get();
  public final static native String EPAS_TAG_ForceEntryMode_get();
  public final static native String EPAS_TAG_ItemAmount_get();
  public final static native String EPAS_TAG_ItemID_get();
  public final static native String EPAS_TAG_LoggedSaleID_get();
  public final static native String EPAS_TAG_LoyaltyAccountStatus_get();
  public final static native String EPAS_TAG_LoyaltyAcquirerID_get();
  public final static native String EPAS_TAG_LoyaltyAmount_get();
  public final static native String EPAS_TAG_LoyaltyBrand_get();
  public final static native String EPAS_TAG_LoyaltyCurrency_get();
  public final static native String EPAS_TAG_LoyaltyHandling_get();
  public final static native String EPAS_TAG_LoyaltyID_get();
  public final static native String EPAS_TAG_LoyaltyResult_get();
  public final static native String EPAS_TAG_LoyaltyTransactionID_get();
  public final static native String EPAS_TAG_LoyaltyTransactionType_get();
  public final static native String EPAS_TAG_ManufacturerID_get();
  public final static native String EPAS_TAG_PaymentAccountStatus_get();
  public final static native String EPAS_TAG_PaymentAcquirerData_get();
  public final static native String EPAS_TAG_PaymentInstrumentData_get();
  public final static native String EPAS_TAG_ReconciliationType_get();
  public final static native String EPAS_TAG_RequestedAmount_get();
  public final static native String EPAS_TAG_ReversalReason_get();
  public final static native String EPAS_TAG_ReversedAmount_get();
  public final static native String EPAS_TAG_ShiftNumber_get();
  public final static native String EPAS_TAG_StatementReference_get();
  public final static native String EPAS_TAG_StoredValueAccountID_get();
  public final static native String EPAS_TAG_StoredValueAccountStatus_get();
  public final static native String EPAS_TAG_StoredValueAccountType_get();
  public final static native String EPAS_TAG_StoredValueResult_get();
  public final static native String EPAS_TAG_SaleToIssuerData_get();
  public final static native String EPAS_TAG_TotalFeesAmount_get();
  public final static native String EPAS_TAG_TransactionConditions_get();
  public final static native String EPAS_TAG_TransactionStatusRequest_get();
  public final static native String EPAS_TAG_TransactionStatusResponse_get();
  /**
   * The print-output tags here have no matching calls in this class beyond the generic tag
   * functions.
   */
  public final static native String EPAS_TAG_PrintRequest_get();
  public final static native String EPAS_TAG_PrintResponse_get();
  public final static native String EPAS_TAG_PrintOutput_get();
  public final static native String EPAS_TAG_TextLine_get();
  public final static native String EPAS_TAG_Alignment_get();
  public final static native String EPAS_TAG_CharacterSet_get();
  public final static native String EPAS_TAG_CharacterHeight_get();
  public final static native String EPAS_TAG_CharacterWidth_get();
  public final static native String EPAS_TAG_EndOfLineFlag_get();
  public final static native String EPAS_TAG_Font_get();
  public final static native String EPAS_TAG_StartRow_get();
  public final static native String EPAS_TAG_StartColumn_get();
  public final static native String EPAS_TAG_Text_get();
  public final static native String EPAS_TAG_CharacterStyle_get();
  public final static native String EPAS_TAG_Geolocation_get();
  public final static native String EPAS_TAG_GeographicCoordinates_get();
  public final static native String EPAS_TAG_Latitude_get();
  public final static native String EPAS_TAG_Longitude_get();
  public final static native String EPAS_TAG_UTMCoordinates_get();
  public final static native String EPAS_TAG_UTMZone_get();
  public final static native String EPAS_TAG_UTMEastward_get();
  public final static native String EPAS_TAG_UTMNorthward_get();
  public final static native String EPAS_TAG_SaleCapabilities_get();
  public final static native String EPAS_TAG_GenericProfile_get();
  public final static native String EPAS_TAG_LoyaltyAccountReq_get();
  public final static native String EPAS_TAG_HostReconciliationID_get();
  public final static native String EPAS_TAG_POIStatus_get();
  public final static native String EPAS_TAG_GlobalStatus_get();
  public final static native String EPAS_TAG_HostStatus_get();
  public final static native String EPAS_TAG_POIReconciliationID_get();
  public final static native String EPAS_TAG_SaleChannel_get();
  public final static native String EPAS_TAG_SaleProfile_get();
  public final static native String EPAS_TAG_ServiceProfiles_get();
  public final static native String EPAS_TAG_ServicesEnabled_get();
  public final static native String EPAS_TAG_TrainingModeFlag_get();
  public final static native String EPAS_TAG_WaitUserValidationFlag_get();
  public final static native String EPAS_TAG_CheckData_get();
  public final static native String EPAS_TAG_CheckCardNumber_get();
  public final static native String EPAS_TAG_CheckCountry_get();
  public final static native String EPAS_TAG_CheckNumber_get();
  public final static native String EPAS_TAG_CheckTypeCode_get();
  public final static native String EPAS_TAG_GetTotalsResponse_get();
  public final static native String EPAS_TAG_CardData_get();
  public final static native String EPAS_TAG_IntegratedPrintFlag_get();
  public final static native String EPAS_TAG_LoyaltyAccount_get();
  public final static native String EPAS_TAG_POIID_get();
  public final static native String EPAS_TAG_POIProfile_get();
  public final static native String EPAS_TAG_ReconciliationRequest_get();
  public final static native String EPAS_TAG_ReconciliationResponse_get();
  public final static native String EPAS_TAG_SaleTerminalData_get();
  public final static native String EPAS_TAG_SaleSoftware_get();
  public final static native String EPAS_TAG_LoyaltyData_get();
  public final static native String EPAS_TAG_LoyaltyTransaction_get();
  public final static native String EPAS_TAG_OutputResult_get();
  public final static native String EPAS_TAG_CardBrand_get();
  public final static native String EPAS_TAG_CardCountryCode_get();
  public final static native String EPAS_TAG_CardReaderInitRequest_get();
  public final static native String EPAS_TAG_CardReaderInitResponse_get();
  public final static native String EPAS_TAG_CardReaderOKFlag_get();
  public final static native String EPAS_TAG_CardReaderPowerOffRequest_get();
  public final static native String EPAS_TAG_CardReaderPowerOffResponse_get();
  public final static native String EPAS_TAG_CashHandlingDevice_get();
  public final static native String EPAS_TAG_CashHandlingOKFlag_get();
  public final static native String EPAS_TAG_CommunicationOKFlag_get();
  public final static native String EPAS_TAG_CoinsOrBills_get();
  public final static native String EPAS_TAG_SaleToAcquirerData_get();
  public final static native String EPAS_TAG_AmountValue_get();
  public final static native String EPAS_TAG_Device_get();
  public final static native String EPAS_TAG_DeviceID_get();
  public final static native String EPAS_TAG_InputResult_get();
  public final static native String EPAS_TAG_TotalRebate_get();
  public final static native String EPAS_TAG_TransactionAction_get();
  public final static native String EPAS_TAG_TransactionAmount_get();
  public final static native String EPAS_TAG_TrackFormat_get();
  public final static native String EPAS_TAG_AccountNumber_get();
  public final static native String EPAS_TAG_AccountType_get();
  public final static native String EPAS_TAG_APDUClass_get();
  public final static native String EPAS_TAG_APDUData_get();
  public final static native String EPAS_TAG_APDUExpectedLength_get();
  public final static native String EPAS_TAG_APDUInstruction_get();
  public final static native String EPAS_TAG_APDUPar1_get();
  public final static native String EPAS_TAG_APDUPar2_get();
  public final static native String EPAS_TAG_ATRValue_get();
  public final static native String EPAS_TAG_CardStatusWords_get();
  public final static native String EPAS_TAG_DigitInput_get();
  public final static native String EPAS_TAG_FromRightToLeftFlag_get();
  public final static native String EPAS_TAG_FunctionKey_get();
  public final static native String EPAS_TAG_PEDOKFlag_get();
  public final static native String EPAS_TAG_TrackNumb_get();
  public final static native String EPAS_TAG_TrackData_get();
  public final static native String EPAS_TAG_TrackValue_get();
  public final static native String EPAS_TAG_WarmResetFlag_get();
  public final static native String EPAS_TAG_LeaveCardFlag_get();
  public final static native String EPAS_TAG_AmountsReq_get();
  public final static native String EPAS_TAG_AmountsResp_get();
  public final static native String EPAS_TAG_CardholderPIN_get();
  public final static native String EPAS_TAG_Currency_get();
  public final static native String EPAS_TAG_Declaration_get();
  public final static native String EPAS_TAG_EnableServiceRequest_get();
  public final static native String EPAS_TAG_EnableServiceResponse_get();
  public final static native String EPAS_TAG_ForeignAmount_get();
  public final static native String EPAS_TAG_HostDiagnosisFlag_get();
  public final static native String EPAS_TAG_ICCResetData_get();
  public final static native String EPAS_TAG_IsReachableFlag_get();
  public final static native String EPAS_TAG_MaintenanceRequiredFlag_get();
  public final static native String EPAS_TAG_OnlineFlag_get();
  public final static native String EPAS_TAG_OutputSignature_get();
  public final static native String EPAS_TAG_PAN_get();
  public final static native String EPAS_TAG_PINRequestType_get();
  public final static native String EPAS_TAG_PINRequest_get();
  public final static native String EPAS_TAG_PINResponse_get();
  public final static native String EPAS_TAG_POICapabilities_get();
  public final static native String EPAS_TAG_POISoftware_get();
  public final static native String EPAS_TAG_POISystemData_get();
  public final static native String EPAS_TAG_POITerminalData_get();
  public final static native String EPAS_TAG_PaymentResult_get();
  public final static native String EPAS_TAG_PaymentTransaction_get();
  public final static native String EPAS_TAG_ResponseMode_get();
  public final static native String EPAS_TAG_ReversalRequest_get();
  public final static native String EPAS_TAG_ReversalResponse_get();
  public final static native String EPAS_TAG_SaleToPOIData_get();
  /**
   * Names for the outermost request and response elements, used like any other tag name.
   */
  public final static native String EPAS_TAG_SaleToPOIRequest_get();
  public final static native String EPAS_TAG_SaleToPOIResponse_get();
  public final static native String EPAS_TAG_TaxCode_get();
  /**
   * Last getter. New getters can go anywhere in the class, because JNI binds them by name, not by
   * position.
   */
  public final static native String EPAS_TAG_TipAmount_get();
}
