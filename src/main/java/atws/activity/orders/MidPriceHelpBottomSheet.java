/*
 * Shows mid-price help in a bottom-sheet dialog, and for new orders with presets enabled it also
 * lets the user pick a price cap, an offset and an offset type from presets read from the hosting
 * order edit screen. onCreateView restores saved selections and fills the three editors through
 * the populate methods. updateViews refreshes the presets and the read-only flag from the
 * OrderEditFragment's subscription. The save and help buttons read the selections into a
 * ParamValuePair, store it on the presets and hand it to the subscription. Cancelling compares the
 * selections with the stored values and asks before discarding them.
 */
package atws.activity.orders;

import atws.app.R;
import common.StringUtils;

import resources.ResourceStrings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.SharedBaseFragment;
import atws.shared.activity.orders.ParamValuePair;
import atws.shared.activity.orders.PriceCapGetPresetResponse;
import atws.shared.ui.component.LinkTextView;
import atws.shared.ui.editor.TwsSpinnerEditor;
import atws.shared.ui.editor.ScreenerCriteriaStore;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.ui.tooltip.TooltipManager;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;
import atws.shared.util.LinksUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import control.ControlRegistry;
import control.OrderSide;

import java.util.List;

import app.lorrevik.OrderEditSubscription;

import links.DepositDestination;

import utils.Logger;
import utils.ValueFormatter;

public class MidPriceHelpBottomSheet extends AppCompatDialogFragment {
  public ImageView image;
  public TextView sideLabel;
  public Spinner priceCapSpinner;
  public TwsSpinnerEditor offsetEditor;
  public Spinner offsetTypeSpinner;
  public FrameLayout tooltipAnchor;
  public View contentView;
  public BottomSheetBehavior sheetBehavior;
  public AlertDialog alertDialog;
  public LinkTextView helpText;
  public View optionsContainer;
  public Button okButton;
  public View helpButton;
  /**
   * Selections restored from instance state; null means the populate methods fall back to the
   * default carried by the presets.
   */
  public String savedPriceCap = null;
  public Double savedOffset = null;
  public String savedOffsetType = null;
  /**
   * Mirrors the fragment's isCancelable(); when true the help button is dimmed and shows a tooltip
   * instead of applying the settings.
   */
  public boolean readOnly;
  public OrderSide orderSide;
  /**
   * Only replaced by non-null preview data in updateViews, so once loaded the presets are kept
   * even if a later refresh returns null.
   */
  public PriceCapGetPresetResponse presets;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Cancel is routed through confirmDiscard so that unsaved edits prompt before closing, and the
    // back key only hides the sheet instead of dismissing it.
    Dialog dialog = new BottomSheetDialog(getContext(), getTheme()) {
      @Override public void cancel() {
        confirmDiscard();
      }

      @Override public void onBackPressed() {
        collapse();
      }
    };
    // True when the discard alert was showing at the time the state was saved; onDialogShown uses
    // it once the sheet exists.
    boolean showDialog = savedInstanceState != null && savedInstanceState.getBoolean("atws.activity.order.midprice.show_dialog");
    dialog.setOnShowListener(dialog2 -> onDialogShown(showDialog, dialog2));
    return dialog;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs before any view is inflated, so the populate calls inside updateViews return early here
    // and only presets and readOnly are refreshed.
    restoreState(savedInstanceState);

    contentView = inflater.inflate(R.layout.mid_price_help_bottom_sheet, null);
    Bundle bundle = getArguments();
    boolean isNewOrder = false;
    if (bundle != null) {
      // The options path below reads orderSide.isBuy(), so it relies on the arguments carrying the
      // side code.
      orderSide = OrderSide.fromCode(bundle.getChar("atws.act.contractdetails.orderSide"));
      isNewOrder = bundle.getBoolean("atws.activity.order.midprice.is.new.order", false);
    }

    helpText = contentView.findViewById(R.id.midprice_help_text);
    Spanned title = Html.fromHtml(ResourceStrings.getString(R.string.USE_MID_PRICE_SYSTEM));
    // Links are prepared before the text is set; a click on a link goes to openLink.
    helpText.prepareLinks();
    Spanned description = BaseUIUtil.fromHtml(ResourceStrings.getString(R.string.USE_MID_PRICE_SYSTEM_DESC));
    helpText.setText(TextUtils.concat(title, " ", description), TextView.BufferType.SPANNABLE);
    helpText.setLinkClickListener(this::openLink, true);

    image = contentView.findViewById(R.id.midprice_help_image);
    // The image is picked to match the current light or dark theme.
    image.setImageResource(ThemeUtil.isDarkTheme(getContext()) ? R.drawable.junior_mifrc_dark : R.drawable.junior_mifrc_light);

    optionsContainer = contentView.findViewById(R.id.midprice_preset_layout);
    tooltipAnchor = contentView.findViewById(R.id.midprice_button_tooltip_anchor);
    // When presets are disabled for the session or an existing order is edited, the editors are
    // never looked up and stay null, so canApply stays false and save, apply and the discard check
    // do nothing with settings.
    if (!ControlRegistry.getInstance().getSessionTracker().isPresetsEnabled() || !isNewOrder) {
      optionsContainer.setVisibility(View.GONE);
      return contentView;
    }
    // The container stays hidden until presets exist; updateViews toggles it again when they
    // arrive.
    BaseUIUtil.setVisibleOrGone(optionsContainer, presets != null);

    sideLabel = contentView.findViewById(R.id.mipfc_which_side);
    sideLabel.setText(orderSide.isBuy() ? R.string.BUY : R.string.SELL);

    priceCapSpinner = contentView.findViewById(R.id.mipfc_price_cap);
    populatePriceCap(priceCapSpinner, presets, savedPriceCap);
    priceCapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The adapter holds labels, so the label is mapped through formatWithPrimary; a result of
        // "NONE" disables both offset controls and clears any text selection in the offset editor.
        if (presets == null) {
          return;
        }
        String priceCap = (String) priceCapSpinner.getAdapter().getItem(position);
        String modifier = presets.formatWithPrimary(priceCap);
        boolean enabled = !StringUtils.equals(modifier, "NONE");
        offsetEditor.setEnabled(enabled);
        offsetTypeSpinner.setEnabled(enabled);
        if (!offsetEditor.isEnabled()) {
          Selection.removeSelection(offsetEditor.getText());
        }
      }

      @Override public void onNothingSelected(AdapterView parent) {
      }
    });

    TextView which = contentView.findViewById(R.id.mipfc_above_max);
    // The cap is described as above the mid price for buys and below it for sells.
    which.setText(orderSide.isBuy() ? R.string.ABOVE : R.string.BELOW);

    offsetEditor = contentView.findViewById(R.id.mipfc_offset);
    populateOffset(offsetEditor, presets, savedOffset);
    offsetTypeSpinner = contentView.findViewById(R.id.mipfc_offset_type);
    populateOffsetType(offsetTypeSpinner, presets, savedOffsetType);

    setupButtons();

    okButton = contentView.findViewById(R.id.mipfc_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        collapse();
      }
    });
    // Runs again now that the editors exist, so they are refilled from the latest preview data.
    updateViews();
    return contentView;
  }

  /**
   * Clears the saved selections when there is no bundle, so a fresh sheet starts from the preset
   * defaults.
   */
  public final void restoreState(Bundle savedInstanceState) {
    updateViews();
    if (savedInstanceState != null) {
      savedPriceCap = savedInstanceState.getString("atws.activity.order.midprice.price.cap");
      // Double.MAX_VALUE marks an offset that was not saved
      double offset = savedInstanceState.getDouble("atws.activity.order.midprice.offset", Double.MAX_VALUE);
      savedOffset = offset != Double.MAX_VALUE ? offset : null;
      savedOffsetType = savedInstanceState.getString("atws.activity.order.midprice.offset.type");
    } else {
      savedPriceCap = null;
      savedOffset = null;
      savedOffsetType = null;
    }
  }

  /**
   * Each populate call returns early while its view is still null. The help button is set to half
   * alpha when read-only; nothing here sets it back to full alpha.
   */
  public final void updateViews() {
    OrderEditFragment fragment = getOrderEditFragment();
    if (fragment != null) {
      PriceCapGetPresetResponse result = ((OrderEditSubscription) fragment.getSubscription4()).getPreviewData();
      if (result != null) {
        presets = result;
      }
      readOnly = fragment.isCancelable();
    }
    if (optionsContainer != null) {
      BaseUIUtil.setVisibleOrGone(optionsContainer, presets != null);
    }
    populatePriceCap(priceCapSpinner, presets, savedPriceCap);
    populateOffsetType(offsetTypeSpinner, presets, savedOffsetType);
    populateOffset(offsetEditor, presets, savedOffset);
    if (helpButton != null && readOnly) {
      helpButton.setAlpha(0.5f);
    }
  }

  public final void setupButtons() {
    // Save stores the selections as a template and closes the sheet.
    contentView.findViewById(R.id.mipfc_save).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        saveMidPrice();
        dismiss();
      }
    });

    helpButton = contentView.findViewById(R.id.mipfc_help);
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // In read-only mode a tooltip anchored at tooltipAnchor explains why nothing is applied;
        // otherwise the settings are sent silently and the sheet closes.
        if (readOnly) {
          TooltipManager.getInstance().create(getContext(), TooltipType.PRESET_ERROR_HELP, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).show(tooltipAnchor, v);
        } else {
          applyMidPrice();
          dismiss();
        }
      }
    });
  }

  /**
   * sheetBehavior is only set here, after the dialog is shown, so collapse and the alert buttons
   * depend on this having run.
   */
  public final void onDialogShown(boolean showDialog, DialogInterface dialog) {
    FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
    if (bottomSheet != null) {
      sheetBehavior = BottomSheetBehavior.from(bottomSheet);
      // Peek height is five sixths of the screen height, for example 2400 px gives 2000 px.
      sheetBehavior.setPeekHeight(ScreenMetrics.getScreenHeight(getContext()) * 5 / 6);
      // After recreation the old alert is gone, so if it was showing before, the sheet is hidden
      // instead of being shown open.
      if (showDialog && !isDialogShowing()) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      }
    }
  }

  /**
   * Does nothing unless the sheet is hosted by an OrderEditActivity.
   */
  public final void openLink() {
    SharedBaseFragment fragment = getOrderEditFragment();
    if (fragment != null) {
      ((OrderEditSubscription) fragment.getSubscription4()).openExternalLink(DepositDestination.HELP, LinksUtils.getMidPriceLink(), new HelpLinkCallback(this));
    }
  }

  /**
   * Labels fill the spinner and values are compared with the modifier, which defaults to the
   * preset's modifier when null. When nothing matches, the entry whose value is "NONE" is chosen,
   * or index 0 if there is none; with labels A, B, C, "NONE" at index 1 and no match, index 1 is
   * selected. When several entries match, the last one wins.
   */
  public final void populatePriceCap(Spinner editor, PriceCapGetPresetResponse presets, String modifier) {
    if (editor == null || presets == null) {
      return;
    }
    if (modifier == null) {
      modifier = presets.getModifier();
    }

    List<ValueFormatter> selectors = presets.getPrimaryList();
    String[] items = new String[selectors.size()];

    int selectedIndex = -1;
    int noneIndex = 0;
    for (int i = 0; i < selectors.size(); i++) {
      ValueFormatter item = selectors.get(i);
      items[i] = item.getLabel();
      if (StringUtils.equals(modifier, item.getValue())) {
        selectedIndex = i;
      }
      if ("NONE".equals(item.getValue())) {
        noneIndex = i;
      }
    }

    editor.setAdapter(new ArrayAdapter(getActivity(), R.layout.order_spinner_simple_item, items));
    editor.setSelection(selectedIndex > -1 ? selectedIndex : noneIndex);
  }

  public final void populateOffset(TwsSpinnerEditor offsetEditor, PriceCapGetPresetResponse presets, Double offset) {
    if (offsetEditor == null || presets == null) {
      return;
    }
    // A null offset falls back to the preset's primary value; if that does not parse, a warning is
    // logged and the offset stays 0.
    double selectedOffset = 0;
    if (offset == null) {
      try {
        String extraValue = presets.getPrimaryValue();
        selectedOffset = Double.parseDouble(extraValue);
      } catch (NumberFormatException e) {
        Logger.warning("Could not parse default price cap offset from presets. Offset value=" + presets.getPrimaryValue());
      }
    } else {
      selectedOffset = offset;
    }
    // The cast truncates the double to 10737418, so the editor range is -10737418 to 10737417,
    // passed with 0.01 and 2.
    int limit = (int) 1.073741823E7;
    offsetEditor.setAdapter(new ScreenerCriteriaStore(getActivity(), -limit, limit - 1, 0.01, 2));
    // The selection is set from the double's string form, so 0.5 is passed as "0.5".
    offsetEditor.setSelection(Double.toString(selectedOffset));
  }

  /**
   * Works like populatePriceCap, except that a null modifier defaults to the preset's extra value
   * and an unmatched modifier selects index 0.
   */
  public final void populateOffsetType(Spinner editor, PriceCapGetPresetResponse presets, String modifier) {
    if (editor == null || presets == null) {
      return;
    }
    if (modifier == null) {
      modifier = presets.getExtraValue();
    }

    List<ValueFormatter> selectors = presets.getModifierList();
    String[] items = new String[selectors.size()];

    int selectedIndex = 0;
    for (int i = 0; i < selectors.size(); i++) {
      ValueFormatter item = selectors.get(i);
      items[i] = item.getLabel();
      if (StringUtils.equals(modifier, item.getValue())) {
        selectedIndex = i;
      }
    }

    editor.setAdapter(new ArrayAdapter(getActivity(), R.layout.order_spinner_simple_item, items));
    editor.setSelection(selectedIndex);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Dismisses the discard alert so it does not stay open after the fragment is destroyed.
    if (isDialogShowing()) {
      alertDialog.dismiss();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Selections are written only when all editors and presets exist. A null offset leaves its key
    // out, which restoreState reads back as the Double.MAX_VALUE marker and turns into null.
    if (canApply()) {
      outState.putString("atws.activity.order.midprice.price.cap", presets.formatWithPrimary((String) priceCapSpinner.getSelectedItem()));
      Double offset = (Double) offsetEditor.getSelection();
      if (offset != null) {
        outState.putDouble("atws.activity.order.midprice.offset", offset);
      }
      outState.putString("atws.activity.order.midprice.offset.type", presets.formatWithModifier((String) offsetTypeSpinner.getSelectedItem()));
    }
    // Written in every case so that a recreated sheet knows whether the discard alert was open.
    outState.putBoolean("atws.activity.order.midprice.show_dialog", isDialogShowing());
  }

  public final OrderEditFragment getOrderEditFragment() {
    FragmentActivity activity = getActivity();
    // Returns null outside OrderEditActivity, and every caller checks for that before using the
    // fragment.
    return activity instanceof OrderEditActivity ? (OrderEditFragment) ((OrderEditActivity) activity).getFragment() : null;
  }

  public final boolean canApply() {
    return priceCapSpinner != null && offsetEditor != null && offsetTypeSpinner != null && presets != null;
  }

  /**
   * The order state is synced before the settings are handed over as a template; applyMidPrice
   * differs only in using applyRequestSilently.
   */
  public final void saveMidPrice() {
    if (canApply()) {
      ParamValuePair modifier = readMidPriceSettings();
      presets.setFieldValues(modifier);

      OrderEditFragment fragment = getOrderEditFragment();
      if (fragment != null) {
        fragment.syncOrderState();
        ((OrderEditSubscription) fragment.getSubscription4()).applyTemplate(modifier);
      }
    }
  }

  public final void applyMidPrice() {
    if (canApply()) {
      ParamValuePair modifier = readMidPriceSettings();
      presets.setFieldValues(modifier);

      OrderEditFragment fragment = getOrderEditFragment();
      if (fragment != null) {
        fragment.syncOrderState();
        ((OrderEditSubscription) fragment.getSubscription4()).applyRequestSilently(modifier);
      }
    }
  }

  /**
   * Requires canApply() to be true, because it dereferences all three editors and the presets. The
   * spinner labels are mapped back to values, and a null offset becomes a null string.
   */
  public final ParamValuePair readMidPriceSettings() {
    String priceCap = presets.formatWithPrimary((String) priceCapSpinner.getSelectedItem());
    Double offset = (Double) offsetEditor.getSelection();
    String offsetValue = offset != null ? Double.toString(offset) : null;
    String modifier = presets.formatWithModifier((String) offsetTypeSpinner.getSelectedItem());
    return new ParamValuePair(priceCap, offsetValue, modifier);
  }

  public final void confirmDiscard() {
    // If there are no editors, or the selections equal the values last stored on the presets, the
    // sheet closes at once without a prompt.
    if (canApply() && !readMidPriceSettings().equals(presets.getFieldValues())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(R.string.DO_YOU_WANT_TO_DISCARD_CHANGES).setPositiveButton(R.string.DISCARD_CHANGES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Discarding dismisses the whole sheet without saving.
          dismiss();
        }
      }).setNegativeButton(R.string.IBCORP_CONTINUE_U1F99, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Continuing brings the sheet back as collapsed if back or OK had hidden it.
          if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
          }
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // Cancelling the alert also restores the hidden sheet, the same as continuing.
          if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
          }
        }
      });
      alertDialog = builder.create();
      alertDialog.show();
    } else {
      // Allows state loss because the sheet may be closing while the activity is saving its state.
      dismissAllowingStateLoss();
    }
  }

  public final void collapse() {
    // Hides the sheet rather than dismissing it; BottomSheetDialog cancels itself when its sheet
    // is hidden, which leads back to confirmDiscard.
    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  public final boolean isDialogShowing() {
    return alertDialog != null && alertDialog.isShowing();
  }

}
