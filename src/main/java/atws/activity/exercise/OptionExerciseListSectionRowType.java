/*
 * Identifies the two section header rows of the option exercise list by fixed negative conids, and
 * maps a row's ConidExchange back to its section.
 */
package atws.activity.exercise;

import app.contract.ConidExchange;

/**
 * Option Exercise sections types.
 */
enum OptionExerciseListSectionRowType {
  LONG_POSITIONS_SECTION(1, -123),
  SHORT_POSITIONS_SECTION(1, -234);

  private final int m_type;
  private final int m_conid;

  OptionExerciseListSectionRowType(int type, int conid) {
    m_type = type;
    m_conid = conid;
  }

  public int conid() {
    return m_conid;
  }

  public int type() {
    return m_type;
  }

  /**
   * Scans the values for the one whose conid equals the row's conid. For example, -123 gives
   * LONG_POSITIONS_SECTION. A null ConidExchange, or a conid matching neither section, returns
   * null.
   */
  public static OptionExerciseListSectionRowType get(final ConidExchange rowConid) {
    if (rowConid == null) {
      return null;
    } else {
      int conid = rowConid.getConid();
      for (OptionExerciseListSectionRowType rowType : values()) {
        if (rowType.conid() == conid) {
          return rowType;
        }
      }

      return null;
    }
  }
}
