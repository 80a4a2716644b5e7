/*
 * Type-safe enumeration of transaction kinds that maps each constant to an int code and back.
 * Every constant uses the name-only constructor, which takes the next value from the static
 * counter swigNext, so codes follow declaration order: EPAS_TT_Debit is 0, EPAS_TT_Credit is 1,
 * and so on up to EPAS_TT_ReverseRebate at 17. swigToEnum turns a code back into the shared
 * constant, and toString gives the constant's name.
 */
package com.solralio.vpi;

public final class EPAS_TransactionType {
  public final static EPAS_TransactionType EPAS_TT_Debit = new EPAS_TransactionType("EPAS_TT_Debit");
  public final static EPAS_TransactionType EPAS_TT_Credit = new EPAS_TransactionType("EPAS_TT_Credit");
  public final static EPAS_TransactionType EPAS_TT_ReverseDebit = new EPAS_TransactionType("EPAS_TT_ReverseDebit");
  public final static EPAS_TransactionType EPAS_TT_ReverseCredit = new EPAS_TransactionType("EPAS_TT_ReverseCredit");
  public final static EPAS_TransactionType EPAS_TT_OneTimeReservation = new EPAS_TransactionType("EPAS_TT_OneTimeReservation");
  public final static EPAS_TransactionType EPAS_TT_CompletedDeffered = new EPAS_TransactionType("EPAS_TT_CompletedDeffered");
  public final static EPAS_TransactionType EPAS_TT_FirstReservation = new EPAS_TransactionType("EPAS_TT_FirstReservation");
  public final static EPAS_TransactionType EPAS_TT_UpdateReservation = new EPAS_TransactionType("EPAS_TT_UpdateReservation");
  public final static EPAS_TransactionType EPAS_TT_CompletedReservation = new EPAS_TransactionType("EPAS_TT_CompletedReservation");
  public final static EPAS_TransactionType EPAS_TT_CashAdvance = new EPAS_TransactionType("EPAS_TT_CashAdvance");
  public final static EPAS_TransactionType EPAS_TT_Declined = new EPAS_TransactionType("EPAS_TT_Declined");
  public final static EPAS_TransactionType EPAS_TT_Failed = new EPAS_TransactionType("EPAS_TT_Failed");
  public final static EPAS_TransactionType EPAS_TT_Award = new EPAS_TransactionType("EPAS_TT_Award");
  public final static EPAS_TransactionType EPAS_TT_ReverseAward = new EPAS_TransactionType("EPAS_TT_ReverseAward");
  public final static EPAS_TransactionType EPAS_TT_Redemption = new EPAS_TransactionType("EPAS_TT_Redemption");
  public final static EPAS_TransactionType EPAS_TT_ReverseRedemption = new EPAS_TransactionType("EPAS_TT_ReverseRedemption");
  public final static EPAS_TransactionType EPAS_TT_Rebate = new EPAS_TransactionType("EPAS_TT_Rebate");
  public final static EPAS_TransactionType EPAS_TT_ReverseRebate = new EPAS_TransactionType("EPAS_TT_ReverseRebate");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_TransactionType swigToEnum(int swigValue) {
    // Fast path: because codes match their index, code 5 returns swigValues[5],
    // EPAS_TT_CompletedDeffered. Both bounds are checked before indexing, so a negative code or
    // one of 18 or more skips the array access.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Linear scan for codes that do not equal their index, which only the explicit-value
    // constructors could produce.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Any unmatched code, such as -1 or 18, ends here.
    throw new IllegalArgumentException("No enum " + EPAS_TransactionType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EPAS_TransactionType(String swigName) {
    this.swigName = swigName;
    // Relies on swigNext starting at its default of zero; its declaration has no initializer and
    // is placed after the constants.
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private EPAS_TransactionType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Name-only constants declared later continue counting from one past this value.
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EPAS_TransactionType(String swigName, EPAS_TransactionType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Gives this constant the same code as swigEnum, and later name-only constants count on from
    // that code.
    swigNext = this.swigValue+1;
  }

  /**
   * Must list the constants in declaration order for the indexed fast path in swigToEnum. It is
   * initialized after them, so no entry is null.
   */
  private static EPAS_TransactionType[] swigValues = { EPAS_TT_Debit, EPAS_TT_Credit, EPAS_TT_ReverseDebit, EPAS_TT_ReverseCredit, EPAS_TT_OneTimeReservation, EPAS_TT_CompletedDeffered, EPAS_TT_FirstReservation, EPAS_TT_UpdateReservation, EPAS_TT_CompletedReservation, EPAS_TT_CashAdvance, EPAS_TT_Declined, EPAS_TT_Failed, EPAS_TT_Award, EPAS_TT_ReverseAward, EPAS_TT_Redemption, EPAS_TT_ReverseRedemption, EPAS_TT_Rebate, EPAS_TT_ReverseRebate };
  /**
   * Has no initializer, so the counts made by the constructors above are kept rather than reset.
   */
  private static int swigNext;
  private final int swigValue;
  private final String swigName;
}
