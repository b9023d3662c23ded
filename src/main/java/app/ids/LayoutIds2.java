package app.ids;

import atws.app.R;

/**
 * The app's layouts, by the names the code uses.
 */
public final class LayoutIds2 {

    private LayoutIds2() {
    }

    /** The share of the table width (percent) a column takes unless it says otherwise. */
    public static final int DEFAULT_WIDTH = 25;
    /** The least width (px) of the NBBO exchange column. */
    public static final int NBBO_MIN_WIDTH = 96;

    public static final int account_bottom_sheet = R.layout.account_bottom_sheet;
    public static final int account_choicer = R.layout.account_choicer;
    public static final int account_dropdown_item = R.layout.account_dropdown_item;
    public static final int account_spinner_item = R.layout.account_spinner_item;
    public static final int actionTooltip = R.layout.action_tooltip;
    public static final int advisorsDialog = R.layout.advisors_dialog;
    public static final int bottom_sheet_container = R.layout.bottom_sheet_container;
    public static final int certificateDialog = R.layout.certificate_dialog;
    public static final int clarificationAnimation = R.layout.clarification_animation;
    public static final int clarificationItem = R.layout.clarification_item;
    public static final int decisionMakerDropDownHeader = R.layout.decision_maker_drop_down_header;
    public static final int decisionMakerDropDownItem = R.layout.decision_maker_drop_down_item;
    public static final int defaultEditorItem = R.layout.default_editor_item;
    public static final int defaultTextStyle = R.style.defaultTextStyle;
    public static final int disclaimerBottomSheet = R.layout.disclaimer_bottom_sheet;
    public static final int dropDownItem = R.layout.drop_down_item;
    public static final int dualGroupEditorItem = R.layout.dual_group_editor_item;
    public static final int expand_column_header = R.layout.expand_column_header;
    public static final int fingerprintDialog = R.layout.fingerprint_dialog;
    public static final int fyiPropertyItem = R.layout.fyi_property_item;
    public static final int fyiSettingItem = R.layout.fyi_setting_item;
    public static final int fyiSettings = R.layout.fyi_settings_content;
    public static final int groupHeaderItem = R.layout.group_header_item;
    public static final int manual_cancel_time_dialog = R.layout.manual_cancel_time_dialog;
    public static final int orderPreviewDetail = R.layout.order_preview_detail;
    public static final int order_footer_row = R.layout.order_footer_row;
    public static final int order_item_row = R.layout.order_item_row;
    public static final int order_summary_row = R.layout.order_summary_row;
    public static final int order_warning_dialog = R.layout.order_warning_dialog;
    public static final int orders_list = R.layout.orders_list;
    public static final int overnightAdLayout = R.layout.overnight_ad_layout;
    public static final int priceWheelItem = R.layout.price_wheel_item;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int sslProblemDialog = R.layout.ssl_problem_dialog;
    public static final int switch_back_to_new_bottom_sheet = R.layout.switch_back_to_new_bottom_sheet;
    public static final int tifHoursItem = R.layout.tif_hours_item;
    public static final int tifItem = R.layout.tif_item;
    public static final int time_picker_dialog = R.layout.time_picker_dialog;
    public static final int trade_push_adv_bottom_sheet = R.layout.trade_push_adv_bottom_sheet;
    public static final int trailingDecoration = R.layout.trailing_decoration;
}
