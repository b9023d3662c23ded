/*
 * Receives the index of an expanded row; NO_OP is the default used when a table host does not
 * implement it.
 */
package atws.shared.ui.table;

public interface ExpandListener {
  public static final ExpandListener NO_OP = new ExpandListener() {
    @Override
    public void onRowExpanded(int matchedRowIdx) {
    }
  };
  
  void onRowExpanded(int matchedRowIdx);

}
