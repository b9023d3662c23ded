package atws.activity.contractdetails4.config;

import utils.ValuePair;
import atws.shared.util.BaseUIUtil;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import atws.activity.combo.webapp.WebAppComboFragment;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.app.R;
import atws.shared.chart.ChartUtils;
import atws.shared.options.OptionsUtils;
import atws.shared.web.WebAppContext;

import columns.ActionBarConfig;
import columns.ColumnIds;

import common.StringUtils;

import contractdetails.ContractDetailsData;

import control.Record;

import melneno.RestWebAppName;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Stream;

import portfolio.ChooserHolder;

import resources.ResourceStrings;

/**
 * The sections of the contract details screen: where each shows (in a tab, the bottom sheet or the
 * top panel, or as a container of others), for which contracts, which fragment shows it and which
 * market data it needs. Web sections (fundamentals, news ...) are pages of the server's web app,
 * named by their server code; the widgets of FUNDAMENTALS_MAIN and FUNDAMENTALS_COMPANY are edited
 * together with them (showInEditorTogetherWith). The fragment class is named, not referenced, so
 * that the screen builds without the sections it doesn't show.
 */
public enum ContractDetails4SectionDescriptor {
    MAIN_CONTAINER("main", null, "atws.activity.contractdetails4.ContractDetailsFragment4", Place.CONTAINER, null, 0),
    TAB_CONTAINER("tab", null, "atws.activity.contractdetails4.ContractDetails4TabFragment", Place.CONTAINER, null, 0),
    MKT_DATA("mktdata", null, "atws.activity.contractdetails4.mktpanel.ContractDetails4MktDataFragment", Place.TOP_PANEL, null,
            R.string.CD4_SECTION_MKT_DATA, ColumnIds.BID, ColumnIds.ASK, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.HIGH, ColumnIds.LOW,
            ColumnIds.OPEN, ColumnIds.CLOSE, ColumnIds.VOLUME, ColumnIds.AVG_VOLUME, ColumnIds.WEEK52_HIGH, ColumnIds.WEEK52_LOW),
    POSITION("position", null, "atws.activity.contractdetails4.section.ContractDetails4PositionSectionFragment", Place.BOTTOM_SHEET, null,
            R.string.CD4_SECTION_POSITION, ColumnIds.POSITION, ColumnIds.AVG_PRICE, ColumnIds.MARKET_VALUE, ColumnIds.UNREALIZED_PNL,
            ColumnIds.REALIZED_PNL, ColumnIds.DAILY_PNL),
    OPPOSITE_POSITION("oppositePosition", null, "atws.activity.contractdetails4.section.ContractDetails4OppositePositionSectionFragment",
            Place.BOTTOM_SHEET, null, R.string.CD4_SECTION_POSITION, ColumnIds.POSITION, ColumnIds.MARKET_VALUE),
    ORDERS("orders", null, "atws.activity.contractdetails4.section.orders.ContractDetails4OrdersSectionFragment", Place.BOTTOM_SHEET, null,
            R.string.CD4_SECTION_ORDERS),
    CHART("chart", null, "atws.activity.contractdetails4.section.chart.ContractDetails4ChartSectionFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_CHART, ColumnIds.LAST, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.TIME_ZONE),
    BOOK("book", null, "atws.activity.contractdetails4.section.ContractDetails4BookFragment", Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_BOOK,
            ColumnIds.BID, ColumnIds.ASK, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.BID_EXCHANGE, ColumnIds.ASK_EXCHANGE),
    OPTIONS("options", null, "atws.activity.contractdetails4.section.ContractDetails4OptionsSectionContainerFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_OPTIONS, ColumnIds.IMPLIED_VOL),
    MARGIN("margin", null, "atws.activity.contractdetails4.section.ContractDetails4MarginSectionFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_MARGIN, ColumnIds.USED_MARGIN),
    PERFORMANCE("performance", "PERF", "atws.activity.contractdetails4.section.ContractDetails4PerformanceSectionFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_PERFORMANCE),
    FUTURE_SPREAD("futureSpread", null, "atws.activity.contractdetails4.section.ContractDetails4FutureSpreadFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_FUTURE_SPREAD),
    CLARIFICATION("clarification", null, "atws.activity.contractdetails4.section.crypto.ContractDetails4ClarificationSectionFragment",
            Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_CLARIFICATION, ColumnIds.CLARIFICATION_ID, ColumnIds.CLARIFICATION_TEXT),
    ASX("asx", null, "atws.activity.contractdetails4.section.ContractDetails4AsxFragment", Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_ASX,
            ColumnIds.ASX_DATA),
    ASK_IBOT("askBot", null, "atws.activity.contractdetails4.section.ContractDetails4AskIbotSectionFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_ASK_BOT),
    BOND_GENERAL("bondGeneral", null, "atws.activity.contractdetails4.section.bonds.ContractDetails4BondGeneralInfoFragment", Place.TAB,
            Tab.QUOTE, R.string.CD4_SECTION_BOND_GENERAL, ColumnIds.BOND_DATA),
    BOND_DESCRIPTION("bondDescription", null, "atws.activity.contractdetails4.section.bonds.ContractDetails4BondDescriptionFragment",
            Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_BOND_DESCRIPTION, ColumnIds.BOND_DATA),
    BOND_CHARACTERISTICS("bondCharacteristics", null,
            "atws.activity.contractdetails4.section.bonds.ContractDetails4BondCharacteristicsFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_BOND_CHARACTERISTICS, ColumnIds.BOND_DATA),
    BOND_NEXT_OPTION("bondNextOption", null, "atws.activity.contractdetails4.section.bonds.ContractDetails4BondNextOptFragment", Place.TAB,
            Tab.QUOTE, R.string.CD4_SECTION_BOND_NEXT_OPTION, ColumnIds.BOND_DATA),
    FUNDAMENTALS_MAIN("fundamentalsMain", "QUOTE_WIDGETS", "atws.activity.contractdetails4.section.ContractDetails4FundamentalsMainWebappFragment",
            Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_KEY_STATS),
    HOT_NEWS("hotNews", "NEWS", "atws.activity.contractdetails4.section.ContractDetails4HotNewsFragment", Place.TAB, Tab.QUOTE,
            R.string.CD4_SECTION_NEWS),
    FT_MONOLITH("ftMonolith", "FT_EVENT", "atws.activity.contractdetails4.section.forecast.ContractDetails4FTMonolithWebappFragment", Place.TAB,
            Tab.QUOTE, R.string.CD4_SECTION_EVENT),
    FT_UNDERLYING("ftUnderlying", "FT_UNDERLYING", "atws.activity.contractdetails4.section.forecast.ContractDetails4FTUnderlyingWebappFragment",
            Place.TAB, Tab.QUOTE, R.string.CD4_SECTION_EVENT_UNDERLYING),
    FT_RELATED("ftRelated", "FT_RELATED", "atws.activity.contractdetails4.section.forecast.ContractDetails4FTRelatedWebappFragment", Place.TAB,
            Tab.QUOTE, R.string.CD4_SECTION_EVENT_RELATED),
    FUNDAMENTALS_COMPANY("fundamentalsCompany", "COMPANY_WIDGETS",
            "atws.activity.contractdetails4.section.ContractDetails4FundamentalsCompanyWebappFragment", Place.TAB, Tab.COMPANY,
            R.string.CD4_SECTION_COMPANY),
    ETF_PROFILE("etfProfile", "ETF_PROFILE", "atws.activity.contractdetails4.section.ContractDetails4FundamentalsEtfProfileWebappFragment",
            Place.TAB, Tab.COMPANY, R.string.CD4_SECTION_ETF_PROFILE),
    FUND_PROFILE("fundProfile", "FUND_PROFILE", "atws.activity.contractdetails4.section.ContractDetails4FundamentalsFundProfileWebappFragment",
            Place.TAB, Tab.COMPANY, R.string.CD4_SECTION_FUND_PROFILE),
    FUND_METRICS("fundMetrics", "FUND_METRICS", "atws.activity.contractdetails4.section.ContractDetails4FundamentalsFundMetricsWebappFragment",
            Place.TAB, Tab.COMPANY, R.string.CD4_SECTION_FUND_METRICS),
    HOLDINGS("holdings", "HOLDINGS", "atws.activity.contractdetails4.section.ContractDetails4FundamentalsHoldingsWebappFragment", Place.TAB,
            Tab.COMPANY, R.string.CD4_SECTION_HOLDINGS),
    CALENDAR("calendar", "CALENDAR", "atws.activity.contractdetails4.section.ContractDetails4CalendarFragment", Place.TAB, Tab.COMPANY,
            R.string.CD4_SECTION_CALENDAR),
    OMNIVEST("omnivest", "OMNIVEST", "atws.activity.contractdetails4.section.omnivest.ContractDetails4OmnivestWebappFragment", Place.TAB,
            Tab.COMPANY, R.string.CD4_SECTION_OMNIVEST),
    RELATED("related", "RELATED", "atws.activity.contractdetails4.section.related.ContractDetails4RelatedPositionsFragment", Place.TAB,
            Tab.RELATED, R.string.CD4_SECTION_RELATED, ColumnIds.RELATED_POSITIONS);

    /** Where a fragment of a section is placed; fragments read it as "CD4_FRAGMENT_UI_POSITION". */
    public enum SectionPosition {
        MAIN, BOTTOM_SHEET, TOP_PANEL;

        /** The position of a code name; MAIN for none or an unknown one. */
        public static SectionPosition byCodeName(String codeName) {
            for (SectionPosition p : values()) {
                if (p.name().equals(codeName)) {
                    return p;
                }
            }
            return MAIN;
        }
    }

    enum Place { CONTAINER, TOP_PANEL, BOTTOM_SHEET, TAB }

    enum Tab { QUOTE, COMPANY, RELATED }

    public static final String SECTION_NAME = "contract_detail4_section_name";
    public static final String POSITION_NAME = "CD4_FRAGMENT_UI_POSITION";

    private static final Set<String> STOCKS = Set.of("STK", "ETF");
    private static final Set<String> FUNDS = Set.of("FUND", "MF", "ETF");
    private static final Set<String> BONDS = Set.of("BOND", "BILL");

    private final String m_codeName;
    private final String m_serverCodeName;
    private final String m_fragmentClass;
    private final Place m_place;
    private final Tab m_tab;
    private final int m_title;
    private final int[] m_columns;

    ContractDetails4SectionDescriptor(String codeName, String serverCodeName, String fragmentClass, Place place, Tab tab, int title,
                                      int... columns) {
        m_codeName = codeName;
        m_serverCodeName = serverCodeName;
        m_fragmentClass = fragmentClass;
        m_place = place;
        m_tab = tab;
        m_title = title;
        m_columns = columns;
    }

    public String getCodeName() {
        return m_codeName;
    }

    /** The section's code on the server (a web section's page, or the code the section editor keeps); the code name when it has none. */
    public String iServerCodeName() {
        return m_serverCodeName != null ? m_serverCodeName : m_codeName;
    }

    /** The tag of the section's fragment. */
    public String fragmentTag() {
        return "cd4_section_" + m_codeName;
    }

    public boolean isWebSection() {
        return m_serverCodeName != null;
    }

    /** The name the section editor shows, or null for a section without one. */
    public String displayNameOfItemInEditor() {
        return m_title != 0 ? ResourceStrings.getString(m_title) : null;
    }

    /** The section whose editor lists this one: the fundamentals' widgets are edited with their section. */
    public ContractDetails4SectionDescriptor showInEditorTogetherWith() {
        if (m_tab == Tab.QUOTE && isWebSection() && this != FUNDAMENTALS_MAIN) {
            return FUNDAMENTALS_MAIN;
        }
        if (m_tab == Tab.COMPANY && this != FUNDAMENTALS_COMPANY) {
            return FUNDAMENTALS_COMPANY;
        }
        return null;
    }

    /** A container or a web page without a title is not shown as a section of its own. */
    public boolean showsToUser() {
        return m_place != Place.CONTAINER;
    }

    /** Makes the section's fragment. */
    public Fragment createFragment() {
        return new FragmentFactory().instantiate(ContractDetails4SectionDescriptor.class.getClassLoader(), m_fragmentClass);
    }

    /** Margins (in dp) around the section's view: sections in a tab have side margins, the others none. */
    /** The start and end margins (px) of the section's view: a native section in a tab keeps off the screen's sides. */
    public ValuePair sideMargins() {
        int margin = m_place == Place.TAB && !isWebSection() ? BaseUIUtil.dpToPx(16) : 0;
        return new ValuePair(margin, margin);
    }

    /** The top and bottom margins (px) of the section's view in a tab. */
    public ValuePair topBottomMargins() {
        int margin = m_place == Place.TAB ? BaseUIUtil.dpToPx(8) : 0;
        return new ValuePair(margin, margin);
    }

    /** Whether the section shows in the tab for the record. */
    public boolean sectionAllowed(Record record, ContractDetails4TabDescriptor tab) {
        if (m_place != Place.TAB || tab == null || tab.tab() != m_tab) {
            return false;
        }
        return allowedFor(record);
    }

    /** Whether the record's contract has this section at all. */
    public boolean allowedFor(Record record) {
        if (record == null) {
            return false;
        }
        String secType = StringUtils.notNull(record.getSecType());
        boolean event = record.isEventContract();
        switch (this) {
            case CHART:
                return ChartUtils.isChartAllowed(record);
            case OPTIONS:
                return STOCKS.contains(secType) || "FUT".equals(secType) || "IND".equals(secType);
            case FUTURE_SPREAD:
                return "FUT".equals(secType);
            case CLARIFICATION:
                return "CRYPTO".equals(secType);
            case ASX:
                return "ASX".equals(record.getExchange());
            case BOND_GENERAL:
            case BOND_DESCRIPTION:
            case BOND_CHARACTERISTICS:
            case BOND_NEXT_OPTION:
                return BONDS.contains(secType);
            case FUNDAMENTALS_MAIN:
            case FUNDAMENTALS_COMPANY:
            case CALENDAR:
            case ASK_IBOT:
                return STOCKS.contains(secType);
            case ETF_PROFILE:
                return "ETF".equals(secType);
            case FUND_PROFILE:
            case FUND_METRICS:
            case HOLDINGS:
                return FUNDS.contains(secType);
            case OPPOSITE_POSITION:
            case FT_MONOLITH:
            case FT_UNDERLYING:
            case FT_RELATED:
                return event;
            case OMNIVEST:
            case PERFORMANCE:
                return STOCKS.contains(secType) || FUNDS.contains(secType);
            case RELATED:
                return !record.isCombo();
            default:
                return !event || this == HOT_NEWS || this == BOOK || this == MARGIN;
        }
    }

    /** Whether a web section shows for the record (it is in its tab and the record's contract has it). */
    public static boolean isWebSectionAllowed(Record record, ContractDetails4SectionDescriptor section) {
        return section.allowedFor(record);
    }

    /** The record gets a chart section. */
    public static boolean isChartSectionAllowed(Record record) {
        return CHART.allowedFor(record);
    }

    /**
     * The web page of a web section for the record's contract: the server's web app that shows the
     * section (news, calendar, omnivest, the forecast pages, the fundamentals for the widget
     * sections), the section's server code and the contract.
     */
    public WebAppContext restWebAppDataHolder(Record record) {
        RestWebAppName app;
        switch (this) {
            case HOT_NEWS: app = RestWebAppName.NEWS; break;
            case CALENDAR: app = RestWebAppName.CALENDAR; break;
            case OMNIVEST: app = RestWebAppName.OMNIVEST; break;
            case PERFORMANCE: app = RestWebAppName.PERFORMANCE_DETAILS; break;
            case FT_MONOLITH:
            case FT_UNDERLYING:
            case FT_RELATED: app = RestWebAppName.FORECAST_MARKETS_2; break;
            default: app = RestWebAppName.FUNDAMENTALS;
        }
        WebAppContext context = WebAppContext.forApp(app.codeName()).addParam("section", iServerCodeName());
        if (record != null) {
            context.withConid(record.conid()).setConidExchange(record.conidExch());
            context.setSymbol(record.getSymbol());
        }
        return context;
    }

    /** The market data the section needs. */
    public ActionBarConfig sectionMktDataFlags(ContractDetailsModel model) {
        return new ActionBarConfig(m_columns);
    }

    /** The position parts (partitions) the section needs: the position sections want those of the account. */
    public ChooserHolder sectionPartitionFlags(ContractDetailsModel model) {
        return m_place == Place.BOTTOM_SHEET && this != ORDERS ? new ChooserHolder(null, ColumnIds.POSITION, ColumnIds.MARKET_VALUE)
                : new ChooserHolder();
    }

    /** The sections of a tab, in their order. */
    static Stream<ContractDetails4SectionDescriptor> ofTab(Tab tab) {
        return Arrays.stream(values()).filter(s -> s.m_place == Place.TAB && s.m_tab == tab);
    }

    public static Stream<ContractDetails4SectionDescriptor> getBottomSheetSections() {
        return Arrays.stream(values()).filter(s -> s.m_place == Place.BOTTOM_SHEET);
    }

    public static Stream<ContractDetails4SectionDescriptor> getTopPanelSections() {
        return Arrays.stream(values()).filter(s -> s.m_place == Place.TOP_PANEL);
    }

    /** The section of a code name (or server code name), or null. */
    public static ContractDetails4SectionDescriptor byCodeName(String codeName) {
        for (ContractDetails4SectionDescriptor s : values()) {
            if (s.m_codeName.equals(codeName) || s.iServerCodeName().equals(codeName)) {
                return s;
            }
        }
        return null;
    }

    /** The arguments of a section's fragment: the section, where it is, the screen's counter and carousel index, the contract. */
    public static Bundle prepareFragmentBundle(ContractDetails4SectionDescriptor section, Record record, ContractDetailsModel model,
                                               SectionPosition position, int counter, int carouselIndex) {
        Bundle args = new Bundle();
        args.putString(SECTION_NAME, section.m_codeName);
        args.putString(POSITION_NAME, position.name());
        args.putInt("atws.intent.counter", counter);
        args.putInt("atws.activity.contractdetails4.carousel_idx", carouselIndex);
        ContractDetailsData data = model != null ? model.getRequest() : record != null ? ContractDetailsData.fromRecord(record) : null;
        if (data != null) {
            args.putParcelable(ContractDetailsData.EXTRA, data);
        }
        if (section == OPTIONS && record != null) {
            WebAppComboFragment.putStartParams(args, OptionsUtils.WebappStartParams.prepareParamsRegularMode(record, false));
        }
        if (section == FUTURE_SPREAD && record != null) {
            args.putString("atws.activity.conidExchange", record.getConidEx());
            args.putStringArray("atws.activity.exchangelist", new String[]{record.getExchange()});
            args.putString("atws.activity.symbol", record.getSymbol());
        }
        return args;
    }
}
