package app.navigation;

import android.os.Bundle;

import atws.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Factory for creating bottom sheets.
 */
public interface BottomSheetFactory {
  /**
   * Creates a bottom sheet.
   */
  TwsBottomSheetDialogFragment createBottomSheet(final Bundle bundle);
}
