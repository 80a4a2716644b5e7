/*
 * Defines three menu entry tags: selectable, non-selectable and submenu, numbered 0, 1 and 2 in
 * declaration order by the swigNext counter. Each tag keeps its name and code. EPAS_MenuEntry
 * stores the code and maps it back with swigToEnum.
 */
package com.solralio.vpi;

public final class EPAS_MenuEntryTag {
  private static int swigNext = 0;

  public final static EPAS_MenuEntryTag EPAS_ME_Selectable = new EPAS_MenuEntryTag("EPAS_ME_Selectable");
  public final static EPAS_MenuEntryTag EPAS_ME_NonSelectable = new EPAS_MenuEntryTag("EPAS_ME_NonSelectable");
  public final static EPAS_MenuEntryTag EPAS_ME_SubMenu = new EPAS_MenuEntryTag("EPAS_ME_SubMenu");
  private static EPAS_MenuEntryTag[] swigValues = { EPAS_ME_Selectable, EPAS_ME_NonSelectable, EPAS_ME_SubMenu };

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EPAS_MenuEntryTag swigToEnum(int swigValue) {
    // swigToEnum(2) returns SubMenu from the indexed slot. Any code outside 0..2 matches nothing
    // and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + EPAS_MenuEntryTag.class + " with value " + swigValue);
  }

  private EPAS_MenuEntryTag(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Uses the given code and moves the counter to one past it, so a constant made with 5 would make
   * the next implicit one 6.
   */
  private EPAS_MenuEntryTag(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private EPAS_MenuEntryTag(String swigName, EPAS_MenuEntryTag swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
}
