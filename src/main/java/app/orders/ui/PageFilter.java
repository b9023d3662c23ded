package app.orders.ui;

import androidx.annotation.NonNull;

import atws.shared.transactionhistory.TransactionHistoryPageType;

/**
 * Decides which transaction history page types a page accepts; isCollapsed is false unless an
 * implementer overrides it.
 */
public interface PageFilter {
  boolean accepts(@NonNull TransactionHistoryPageType type);
  default boolean isCollapsed() {
    return false;
  }
}
