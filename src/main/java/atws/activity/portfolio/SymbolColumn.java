/*
 * Left-aligned position column with the symbol on its first line and a description on its second.
 * The two constructions differ only in key, width and header label. When a row is bound, the
 * second line falls back to the company name if the description is empty and the company-name
 * setting is on. It is hidden if still empty and is tinted by security type. An indicator view
 * marks sub-rows.
 */
package atws.activity.portfolio;

import common.StringUtils;

import app.contract.SecurityType;

import resources.ResourceStrings;

import android.view.View;
import android.widget.TextView;

import alignment.ColumnAlignment;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;
import atws.util.AppUiUtil;

import positionrows.PositionRow;

/**
 * The column displays Contract description.
 */
public class SymbolColumn extends PortfolioColumn {

  public static final int SYMBOL_WIDTH = ResourceStrings.getInteger(2131493134);
  public static final int PP_SYMBOL_WIDTH = ResourceStrings.getInteger(2131493090);

  public SymbolColumn() {
    this("p.sy", SYMBOL_WIDTH, 2131625491, 2131624136);
  }

  public SymbolColumn(String columnKey, int width, int layoutId, int headerLabelId) {
    super(columnKey, width, layoutId, headerLabelId);
    // Both construction paths pass through here, so every instance is left-aligned.
    setAlignment(ColumnAlignment.LEFT);
  }

  public static SymbolColumn createPpSymbolColumn() {
    return new SymbolColumn("pp.sy", PP_SYMBOL_WIDTH, 2131625491, 2131625194);
  }

  @Override
  public ColumnViewHolder createViewHolder(View view) {
    return new SymbolViewHolder(view);
  }

  public static class SymbolViewHolder extends PortfolioColumnHolder {

    public final int defaultTextColor;
    public final View m_indicatorView;

    public SymbolViewHolder(View view) {
      super(view);
      defaultTextColor = ResourceStrings.getColor(2131099650);
      // Which indicator view is used depends on BaseUIUtil.useLeftHighlight at the time the holder
      // is built.
      m_indicatorView = view.findViewById(BaseUIUtil.useLeftHighlight() ? 2131429882 : 2131429881);
    }

    @Override
    public void onRowBound(PositionRow row) {
      SecurityType securityType = row.getSecurityType();
      setFirstLine(row.getSymbol(getContext()));
      TextView secondLineTextView = getSecondLineView();
      if (secondLineTextView != null) {
        String description = row.getDescription();
        // The company name is used only when the description is empty and the setting is on.
        if (StringUtils.isEmpty(description)) {
          if (PersistentSettings.instance.isCompanyNameShown()) {
            description = row.getPosition().getCompanyName();
          }
        }
        if (StringUtils.isNotEmpty(description)) {
          secondLineTextView.setVisibility(View.VISIBLE);
          secondLineTextView.setText(description);
        } else {
          secondLineTextView.setVisibility(View.GONE);
        }
        // The color comes from the security type's attribute, or the default color when the type
        // is null.
        secondLineTextView.setTextColor(securityType != null ? resolveColor(securityType.getColorAttr()) : defaultTextColor);
      }

      // The indicator is shown only for sub-rows.
      AppUiUtil.setVisibleOrGone(m_indicatorView, row.isSubRow());
    }
  }
}
