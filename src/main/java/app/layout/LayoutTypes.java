/*
 * Defines the catalogue of table layouts as public static LayoutType constants, each an anonymous
 * subclass that overrides createLayout to assemble a TableLayout from column and row objects. Each
 * createLayout call builds fresh section lists, fills them in display order, and hands them with
 * an id and the owning type to a TableLayout constructor: a leading element, a first list and a
 * second list. Some types pass the requested id straight through, some run it through
 * BaseLayoutManager.uniqueLayoutId, and some ignore it in favour of a fixed name. A few layouts
 * read runtime flags from AppContext or AppType, so the columns produced can differ between calls
 * under different settings.
 */
package app.layout;

import app.quotes.QuotesTableLayout;
import app.quotes.ColorTextColumn;

import app.attrs.AppContext;

import app.partitions.StatusRow;
import app.partitions.SparklineRow;
import app.partitions.ContractInfoRow;
import app.partitions.BasePortfolioRow;
import app.partitions.PositionColumn;
import app.partitions.CashExposureColumn;
import app.partitions.PartitionedRowType;
import app.partitions.PortfolioDetailRow;
import app.partitions.OptionExpirationRow;

import app.impact.columns.ImpactSymbolColumn;
import app.impact.columns.ImpactTextColumn;
import app.impact.columns.ImpactEndColumn;
import app.impact.columns.ImpactMktDataIconsColumn;
import app.impact.columns.ImpactPriceColumn;

import app.selectcontract.ui.QuickAddWatchlistColumn;
import app.selectcontract.ui.SymbolIconColumn;
import app.selectcontract.ui.TitledTextColumn;
import app.selectcontract.ui.SymbolExchangeColumn;
import app.selectcontract.ui.DescriptionRowFactory;
import app.selectcontract.ui.SymbolRowFactory;
import app.selectcontract.ui.SymbolNameColumn;

import app.scanners.CheckableListItem;
import app.scanners.FundamentalsColumn;
import app.scanners.PriceChangeColumn;

import app.ralvanor.RecurringInvestmentRowFactory;

import app.trades.ExchangeColumn;
import app.trades.TimeColumn;
import app.trades.TradeDescriptionColumn;
import app.trades.DescriptionColumn;
import app.trades.PriceColumn;
import app.trades.QuantityColumn;
import app.trades.TradeNewSymbolColumn;
import app.trades.TradeNewExchangeColumn;
import app.trades.TradeNewPriceColumn;
import app.trades.ui.TradeRowRenderer;

import app.activity.relatedpositions.SymbolRelatedPositionsColumn;

import app.optionchain.LastColumn;

import app.orders.ui.ColorBarColumn;
import app.orders.ui.OrderTypeColumn;
import app.orders.table.ConfigurableOrdersColumn;

import app.portfolio.rows.PortfolioModelsRowType;

import app.dividends.DividendsRowItem;
import app.dividends.DividendsHeaderRow;
import app.dividends.DividendsSummaryRow;

import contractdetails.FixedLayoutFragment;

import atws.activity.contractdetails2.SymbolCdSection;
import atws.activity.exercise.OptionExerciseTypeInfo;
import atws.activity.exercise.NoPositionRow;
import atws.activity.portfolio.PortfolioTableDefinition;
import atws.activity.portfolio.OrderDetailsColumn;
import atws.activity.portfolio.SymbolColumn;
import atws.activity.portfolio.UnrealizedPnlColumn;
import atws.activity.portfolio.PortfolioCashTable;
import atws.activity.trades.TradeNoteTable;
import atws.activity.trades.unlimited.restore.UnlimitedRestoreHeaderColumn;
import atws.activity.trades.unlimited.restore.RestoreRightAlignedColumnC;
import atws.activity.trades.unlimited.restore.RestoreRightAlignedColumnB;
import atws.activity.trades.unlimited.restore.RestoreLeftAlignedColumnD;
import atws.activity.trades.unlimited.restore.RestoreLeftAlignedColumnE;
import atws.activity.trades.unlimited.restore.RestoreLeftAlignedColumnF;
import atws.activity.trades.unlimited.restore.RestoreRightAlignedColumnG;
import atws.activity.trades.unlimited.restore.RestoreRightAlignedColumnI;
import atws.activity.trades.unlimited.restore.RestoreRightAlignedColumnH;
import atws.activity.trades.unlimited.restore.RestoreLeftAlignedColumnJ;

import atws.impact.options.VolumeOpenInterestColumns;
import atws.impact.options.ItmColumn;
import atws.impact.options.PortfolioColumn;
import atws.impact.options.ExerciseDaysColumn;
import atws.impact.options.SideColumn;
import atws.impact.options.BidColumn;
import atws.impact.options.BidSizeColumn;
import atws.impact.options.AskSizeColumn;
import atws.impact.options.IvColumn;
import atws.impact.options.StrikeColumn;

import atws.shared.activity.liveorders.OrdersFillQtyColumn;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.AskColumn;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.LastPriceColumn;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.FieldHost;
import atws.shared.ui.table.CriteriaFlowItem;
import atws.shared.ui.table.ChangeColumn;
import atws.shared.ui.table.TodayChangeColumn;
import atws.shared.ui.table.HighLowColumn;
import atws.shared.ui.table.VolumeColumn;
import atws.shared.ui.table.ScreenWidthColumnFactory;
import atws.shared.ui.table.RelatedBidColumn;
import atws.shared.ui.table.GreekColumn;
import atws.shared.ui.table.LayoutType;

import control.AppType;

import app.portfolio.columns.PositionCostColumn;
import app.portfolio.columns.MarketValueColumn;
import app.portfolio.columns.DailyPnlColumn;
import app.optionchain.GreekColumn2;

import common.StringUtils;

import resources.ResourceStrings;

import app.contracts.RecentContractsColumn;
import app.contracts.ScannerInstrumentsColumn;

import app.optioncolumns.IvPercentileColumn;
import app.optioncolumns.OptionVolumeAvgColumn;

import app.carbon.CarbonOffsetsColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holder of LayoutType constants only; it has no instance state, and every layout is reached
 * through a static field whose createLayout is called on demand.
 */
public class LayoutTypes {

    /**
     * Quotes layout with a QuotesTableLayout as leading element, four fixed top columns, and a
     * bottom list whose length depends on an AppContext flag read at each createLayout call.
     */
    public static LayoutType watchlist = new LayoutType("WATCHLIST") {
        @Override
        public TableLayout createLayout(String layoutIdPar) {
            // Top entries are added in display order: last price, change, criteria flow, volume;
            // reordering these adds changes the column order handed to TableLayout.
            QuotesTableLayout rowType = new QuotesTableLayout();
            List topSections = new ArrayList<>();
            topSections.add(LastPriceColumn.createLastColumn());
            topSections.add(ChangeColumn.create());
            topSections.add(CriteriaFlowItem.create());
            topSections.add(VolumeColumn.create());
            List bottomSections = new ArrayList<>();
            // ColorTextColumn is always the first bottom entry, whatever the flag below returns.
            bottomSections.add(new ColorTextColumn());
            // With hideWatchlistExtraColumns() true the bottom list ends up with two entries
            // (ColorTextColumn, ScreenWidthColumnFactory); with it false it gets five, the three
            // extras sitting between those two.
            if (!AppContext.instance().hideWatchlistExtraColumns()) {
                bottomSections.add(new FieldHost());
                bottomSections.add(new HighLowColumn());
                bottomSections.add(new TodayChangeColumn());
            }
            // Added after the conditional block so the screen-width factory stays the last bottom
            // entry in both branches.
            bottomSections.add(new ScreenWidthColumnFactory());
            // The requested id is not used as is; BaseLayoutManager derives the final id from this
            // type and layoutIdPar, and that derived value is what the returned layout carries.
            String layoutId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutIdPar);
            return new TableLayout(layoutId, this, rowType, topSections, bottomSections);
        }
    };

    /**
     * Empty layout: the id is passed straight through without uniqueLayoutId, and each of the
     * three arguments is a new empty mutable list created per call.
     */
    public static LayoutType marketDataPanel = new LayoutType("MARKET_DATA_PANEL") {
        @Override
        public TableLayout createLayout(String layoutIdPar) {
            return new TableLayout(layoutIdPar, this, new ArrayList(), new ArrayList(), new ArrayList());
        }
    };

    /**
     * Layout built with the two-argument LayoutType constructor, passing true; the id goes to
     * TableLayout unchanged rather than through uniqueLayoutId.
     */
    public static LayoutType impactWatchlist = new LayoutType("IMPACT_WATCHLIST", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            // Two entries in the first list, each taking a string key and an integer read from
            // ResourceStrings by resource id.
            List firstColumn = new ArrayList<>();
            firstColumn.add(new ImpactEndColumn("iq.l", ResourceStrings.getInteger(2131492938)));
            firstColumn.add(new ImpactTextColumn("iq.c", ResourceStrings.getInteger(2131492933)));
            // Bottom order is price, market-data icons, then the screen-width factory last.
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            bottomSections.add(new ImpactMktDataIconsColumn());
            bottomSections.add(new ScreenWidthColumnFactory());
            // An ImpactSymbolColumn under key "q.sy" is the leading element; the same "q.sy" key
            // recurs as the leading column key across most search and impact layouts below.
            return new TableLayout(layoutId, this, new ImpactSymbolColumn("q.sy", ResourceStrings.getInteger(2131492964)), firstColumn, bottomSections);
        }
    };

    /**
     * Search-results layout: a quick-add column and an icon column first, a SymbolExchangeColumn
     * leading, and a single price column at the bottom.
     */
    public static LayoutType impactSearchContractsRecent = new LayoutType("IMPACT_SEARCH_CONTRACTS_RECENT", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            // Keys "is.e" and "is.a" with the same resource integers are reused in the other
            // search layouts, so a change to one call here does not carry over to the copies.
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            firstColumn.add(new SymbolIconColumn("is.a", ResourceStrings.getInteger(2131492955)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            return new TableLayout(layoutId, this, new SymbolExchangeColumn("q.sy", ResourceStrings.getInteger(2131492956)), firstColumn, bottomSections);
        }
    };

    /**
     * Options variant of the recent-contracts layout; it is declared final, unlike most siblings,
     * so the field cannot be reassigned.
     */
    public static final LayoutType impactSearchContractsRecentOptions = new LayoutType("IMPACT_SEARCH_CONTRACTS_RECENT_OPTIONS", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            // These two columns take literal integers (25 each) instead of resource lookups, and
            // the leading column below takes 50 plus a resource string.
            firstColumn.add(new IvPercentileColumn("is.iv.p", 25));
            firstColumn.add(new OptionVolumeAvgColumn("is.opt.vol.avg", 25));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            bottomSections.add(new ImpactMktDataIconsColumn());
            // This SymbolExchangeColumn uses the three-argument constructor with key "is.s.s" and
            // a localized string, not the "q.sy" key used elsewhere.
            return new TableLayout(layoutId, this, new SymbolExchangeColumn("is.s.s", 50, ResourceStrings.getString(2132085978)), firstColumn, bottomSections);
        }
    };


    /**
     * Same first list as impactSearchContractsRecent, but the leading column is SymbolNameColumn
     * and the bottom holds a DescriptionRowFactory instead of a price column.
     */
    public static LayoutType impactSearchContractsIndustry = new LayoutType("IMPACT_SEARCH_CONTRACTS_INDUSTRY", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            firstColumn.add(new SymbolIconColumn("is.a", ResourceStrings.getInteger(2131492955)));
            List bottomSections = new ArrayList<>();
            // Description rows replace the price column used in the "recent" variants; that swap
            // is the only difference in the bottom list between the recent and industry pairs.
            bottomSections.add(new DescriptionRowFactory());
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492956)), firstColumn, bottomSections);
        }
    };

    /**
     * Like impactSearchContractsRecent but without the SymbolIconColumn; the first list holds only
     * the "is.e" column.
     */
    public static LayoutType impactSearchContractsRecentNoAdd = new LayoutType("IMPACT_SEARCH_CONTRACTS_RECENT_NO_ADD", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            return new TableLayout(layoutId, this, new SymbolExchangeColumn("q.sy", ResourceStrings.getInteger(2131492956)), firstColumn, bottomSections);
        }
    };

    /**
     * Like impactSearchContractsIndustry but with only the "is.e" column in the first list.
     */
    public static LayoutType impactSearchContractsIndustryNoAdd = new LayoutType("IMPACT_SEARCH_CONTRACTS_INDUSTRY_NO_ADD", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492956)), firstColumn, bottomSections);
        }
    };

    /**
     * Swap search layout: a titled text column comes before the quick-add column, and the bottom
     * list adds market-data icons after the description rows.
     */
    public static LayoutType impactSearchContractsForSwap = new LayoutType("IMPACT_SEARCH_CONTRACTS_FOR_SWAP", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492959)));
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            bottomSections.add(new ImpactMktDataIconsColumn());
            // Leading column resource integer differs from the one used by the plain search
            // layouts (…957 versus …956).
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492957)), firstColumn, bottomSections);
        }
    };

    /**
     * Matches impactSearchContractsForSwap except the leading element is a SymbolRowFactory
     * instead of a SymbolNameColumn.
     */
    public static LayoutType impactSwapHoldingsContracts = new LayoutType("IMPACT_SWAP_HOLDINGS_CONTRACTS", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492959)));
            firstColumn.add(new QuickAddWatchlistColumn("is.e", ResourceStrings.getInteger(2131492958)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            bottomSections.add(new ImpactMktDataIconsColumn());
            return new TableLayout(layoutId, this, new SymbolRowFactory("q.sy", ResourceStrings.getInteger(2131492957)), firstColumn, bottomSections);
        }
    };

    /**
     * Global search counterpart of impactSearchContractsRecent without the quick-add column: icon
     * column first, exchange column leading, price column at the bottom.
     */
    public static LayoutType globalSearchContractsRecent = new LayoutType("GLOBAL_SEARCH_CONTRACTS_RECENT", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new SymbolIconColumn("is.a", ResourceStrings.getInteger(2131492955)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            // Global search layouts share a leading-column resource integer (…909) that differs
            // from the impact search ones.
            return new TableLayout(layoutId, this, new SymbolExchangeColumn("q.sy", ResourceStrings.getInteger(2131492909)), firstColumn, bottomSections);
        }
    };

    /**
     * Global industry search: icon column first, name column leading, description rows at the
     * bottom.
     */
    public static LayoutType globalSearchContractsIndustry = new LayoutType("GLOBAL_SEARCH_CONTRACTS_INDUSTRY", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new SymbolIconColumn("is.a", ResourceStrings.getInteger(2131492955)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492909)), firstColumn, bottomSections);
        }
    };

    /**
     * Variant with an empty first list; only the leading exchange column and bottom price column
     * remain.
     */
    public static LayoutType globalSearchContractsRecentNoAdd = new LayoutType("GLOBAL_SEARCH_CONTRACTS_RECENT_NO_ADD", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            // Declared as ArrayList and left empty; it is still a fresh mutable list per call
            // rather than a shared empty constant.
            ArrayList firstColumn = new ArrayList<>();
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ImpactPriceColumn());
            return new TableLayout(layoutId, this, new SymbolExchangeColumn("q.sy", ResourceStrings.getInteger(2131492909)), firstColumn, bottomSections);
        }
    };

    /**
     * Variant with an empty first list; only the leading name column and bottom description rows
     * remain.
     */
    public static LayoutType globalSearchContractsIndustryNoAdd = new LayoutType("GLOBAL_SEARCH_CONTRACTS_INDUSTRY_NO_ADD", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList firstColumn = new ArrayList<>();
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492909)), firstColumn, bottomSections);
        }
    };

    /**
     * Global swap search: titled text column first, without the quick-add column present in the
     * impact version.
     */
    public static LayoutType globalSearchContractsForSwap = new LayoutType("GLOBAL_SEARCH_CONTRACTS_FOR_SWAP", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492959)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            bottomSections.add(new ImpactMktDataIconsColumn());
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492957)), firstColumn, bottomSections);
        }
    };

    /**
     * Same as globalSearchContractsForSwap except the leading element is a SymbolRowFactory.
     */
    public static LayoutType globalSwapHoldingsContracts = new LayoutType("GLOBAL_SWAP_HOLDINGS_CONTRACTS", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492959)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());
            bottomSections.add(new ImpactMktDataIconsColumn());
            return new TableLayout(layoutId, this, new SymbolRowFactory("q.sy", ResourceStrings.getInteger(2131492957)), firstColumn, bottomSections);
        }
    };

    /**
     * Portfolio layout with a BasePortfolioRow leading, sparkline and status entries first, and
     * detail rows at the bottom.
     */
    public static LayoutType impactPortfolio = new LayoutType("IMPACT_PORTFOLIO", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new SparklineRow("ip.c", ResourceStrings.getInteger(2131492960)));
            // StatusRow takes a boolean third argument, passed false here and in the partitioned
            // variant.
            firstColumn.add(new StatusRow("iq.c", ResourceStrings.getInteger(2131492952), false));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new PortfolioDetailRow());
            return new TableLayout(layoutId, this, new BasePortfolioRow("q.sy", ResourceStrings.getInteger(2131492954)), firstColumn, bottomSections);
        }
    };

    /**
     * Partitioned version of impactPortfolio: different resource integers for every column and an
     * extra PartitionedRowType appended after the detail rows.
     */
    public static LayoutType impactPartitionedPortfolio = new LayoutType("IMPACT_PARTITIONED_PORTFOLIO", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new SparklineRow("ip.c", ResourceStrings.getInteger(2131492961)));
            firstColumn.add(new StatusRow("iq.c", ResourceStrings.getInteger(2131492934), false));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new PortfolioDetailRow());
            // PartitionedRowType is added after PortfolioDetailRow, so it is the second and last
            // bottom entry.
            bottomSections.add(new PartitionedRowType());
            return new TableLayout(layoutId, this, new BasePortfolioRow("q.sy", ResourceStrings.getInteger(2131492965)), firstColumn, bottomSections);
        }
    };


    /**
     * Dividends layout: the leading argument is an empty list from Collections.emptyList(), which
     * is immutable, and the three dividend entries form the top list.
     */
    public static final LayoutType impactDividends = new LayoutType("IMPACT_DIVIDENDS", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            // Order here is item, header, summary; TableLayout receives them in exactly this
            // sequence.
            topSections.add(new DividendsRowItem());
            topSections.add(new DividendsHeaderRow());
            topSections.add(new DividendsSummaryRow());
            return new TableLayout(layoutId, this, Collections.emptyList(), topSections, new ArrayList());
        }
    };

    /**
     * Layout whose only content is the RecentContractsColumn leading element; the two lists are
     * new and empty, and the id passes through unchanged.
     */
    public static LayoutType recentContracts = new LayoutType("RECENT_CONTRACTS", false) {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList topSections = new ArrayList<>();
            ArrayList bottomSections = new ArrayList<>();
            return new TableLayout(layoutId, this, new RecentContractsColumn("q.sy", ResourceStrings.getInteger(2131492909)), topSections, bottomSections);
        }
    };

    /**
     * Portfolio table whose id comes from uniqueLayoutId with the fixed name "PORTFOLIO"; the
     * layoutId argument is not read.
     */
    public static LayoutType portfolio = new LayoutType("PORTFOLIO") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List sub = new ArrayList<>();
            SymbolColumn mainColumn = new SymbolColumn();
            // Positions table, market value and position cost are always the first three entries;
            // the fourth depends on the flag below.
            sub.add(PortfolioTableDefinition.createPositionsTable());
            sub.add(MarketValueColumn.create());
            sub.add(PositionCostColumn.create());
            // showDailyPnl() chooses between two P&L columns, so the list holds four entries in
            // either case: daily P&L when true, unrealized P&L otherwise.
            if (AppContext.instance().showDailyPnl()) {
                sub.add(DailyPnlColumn.create());
            } else {
                sub.add(UnrealizedPnlColumn.unrealizedPnl());
            }
            String searchId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "PORTFOLIO");
            // The last argument is null rather than an empty list, so this layout has no bottom
            // list object at all.
            return new TableLayout(searchId, this, mainColumn, sub, null);
        }
    };

    /**
     * Trades layout using the constructor form whose third argument is a list: two top columns,
     * five bottom columns and a note table in the extra list.
     */
    public static LayoutType trades = new LayoutType("TRADES") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new TimeColumn());
            // Fully qualified because SymbolColumn is already imported from the portfolio package
            // for the portfolio layouts.
            topSections.add(new app.trades.SymbolColumn());
            List bottomSections = new ArrayList<>();
            bottomSections.add(new TradeDescriptionColumn());
            bottomSections.add(new QuantityColumn());
            bottomSections.add(new DescriptionColumn());
            bottomSections.add(new ExchangeColumn());
            bottomSections.add(new PriceColumn());
            List extraSection = new ArrayList<>();
            // TradeNoteTable is built from an empty String array, so it receives zero strings.
            extraSection.add(new TradeNoteTable(new String[0]));
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, topSections, bottomSections, extraSection);
        }
    };

    /**
     * Newer trades layout: three columns in the first list, a shared empty list in the middle and
     * a new empty list last.
     */
    public static LayoutType tradesNew = new LayoutType("TRADES_NEW") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new TradeNewSymbolColumn());
            topSections.add(new TradeNewExchangeColumn());

            topSections.add(new TradeNewPriceColumn());
            ArrayList bottomSections = new ArrayList<>();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            // Collections.EMPTY_LIST is the immutable shared constant, so code that later tries to
            // add to this section would get UnsupportedOperationException.
            return new TableLayout(uniqueId, this, topSections, Collections.EMPTY_LIST, bottomSections);
        }
    };


    /**
     * Impact trades: one symbol column first, nothing in the middle, and a TradeRowRenderer as the
     * only entry of the last list.
     */
    public static LayoutType impactTrades = new LayoutType("IMPACT_TRADES") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new app.trades.SymbolColumn());
            List bottomSections = new ArrayList<>();
            bottomSections.add(new TradeRowRenderer());
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, topSections, Collections.EMPTY_LIST, bottomSections);
        }
    };


    /**
     * Carbon offsets layout: empty first list, shared empty middle list, and a single
     * CarbonOffsetsColumn in the last list.
     */
    public static LayoutType impactCarbonOffsets = new LayoutType("IMPACT_CARBON_OFFSETS") {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList topSections = new ArrayList<>();

            List bottomSections = new ArrayList<>();
            bottomSections.add(new CarbonOffsetsColumn());
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, topSections, Collections.EMPTY_LIST, bottomSections);
        }
    };


    /**
     * Every section is empty here; only the id and type carry information, with the id derived by
     * uniqueLayoutId.
     */
    public static LayoutType impactRecurringInvestments = new LayoutType("IMPACT_RECURRING_INVESTMENTS") {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList topSections = new ArrayList<>();
            ArrayList bottomSections = new ArrayList<>();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, topSections, Collections.EMPTY_LIST, bottomSections);
        }
    };

    /**
     * Same shape as impactRecurringInvestments but the last list holds a
     * RecurringInvestmentRowFactory.
     */
    public static LayoutType recurringInvestments = new LayoutType("RECURRING_INVESTMENTS") {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList topSections = new ArrayList<>();
            List bottomSections = new ArrayList<>();

            bottomSections.add(new RecurringInvestmentRowFactory());
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, topSections, Collections.EMPTY_LIST, bottomSections);
        }
    };

    /**
     * Orders layout with a ColorBarColumn leading, four top columns in display order, and one
     * configurable column at the bottom.
     */
    public static LayoutType orders = new LayoutType("ORDERS") {
        @Override
        public TableLayout createLayout(String layoutIdPar) {
            ColorBarColumn mainColumn = new ColorBarColumn();
            List topSection = new ArrayList<>();
            // Exchange and description columns are fully qualified because same-named classes from
            // app.trades are already imported.
            topSection.add(new app.orders.ui.ExchangeColumn());
            topSection.add(new OrderTypeColumn());
            topSection.add(new OrdersFillQtyColumn());
            topSection.add(new app.orders.ui.DescriptionColumn());
            List bottomSection = new ArrayList<>();
            // The configurable column is given the CONFIGURABLE_COLUMNS_STYLE constant from
            // LayoutType.LAYOUT_STYLE.
            bottomSection.add(new ConfigurableOrdersColumn(LayoutType.LAYOUT_STYLE.CONFIGURABLE_COLUMNS_STYLE));
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutIdPar);
            return new TableLayout(uniqueId, this, mainColumn, topSection, bottomSection);
        }
    };


    /**
     * Impact orders: the same ColorBarColumn leading element as orders, but the middle list is the
     * shared empty constant and the last list is new and empty.
     */
    public static LayoutType impactOrders = new LayoutType("IMPACT_ORDERS") {
        @Override
        public TableLayout createLayout(String layoutIdPar) {
            ColorBarColumn mainColumn = new ColorBarColumn();
            ArrayList bottomSection = new ArrayList<>();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutIdPar);
            return new TableLayout(uniqueId, this, mainColumn, Collections.EMPTY_LIST, bottomSection);
        }
    };

    /**
     * Partitioned portfolio: every column comes from the "Pp" factory methods instead of the plain
     * ones used by portfolio, and the id is derived from the fixed name "PARTITIONED_PORTFOLIO",
     * ignoring layoutId.
     */
    public static LayoutType partitionedPortfolio = new LayoutType("PARTITIONED_PORTFOLIO") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List sub = new ArrayList<>();
            SymbolColumn mainColumn = SymbolColumn.createPpSymbolColumn();
            sub.add(PortfolioTableDefinition.createPpTable());
            sub.add(MarketValueColumn.createPp());
            sub.add(PositionCostColumn.createPp());
            // Same flag as in portfolio; when false this variant uses the unrealized P&L percent
            // column rather than the absolute one.
            if (AppContext.instance().showDailyPnl()) {
                sub.add(DailyPnlColumn.createPp());
            } else {
                sub.add(UnrealizedPnlColumn.unrealizedPnlPercent());
            }
            String searchId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "PARTITIONED_PORTFOLIO");
            List bottomSections = new ArrayList<>();
            // Unlike portfolio, which passes null, this layout has a bottom list holding a
            // PortfolioModelsRowType.
            bottomSections.add(new PortfolioModelsRowType());
            return new TableLayout(searchId, this, mainColumn, sub, bottomSections);
        }
    };

    /**
     * Cash row layout whose contents depend on the requested layoutId, while the returned id is
     * always derived from the fixed name "CASH_ROW".
     */
    public static LayoutType cashRow = new LayoutType("CASH_ROW") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List sub = new ArrayList<>();
            // Example: "PARTITIONED_PORTFOLIO_CASH_ROW" yields the table from createCashTable(),
            // "PORTFOLIO_CASH_ROW" yields a plain new PortfolioCashTable(), and any other id
            // leaves sub empty.
            if (StringUtils.areEqual("PARTITIONED_PORTFOLIO_CASH_ROW", layoutId)) {
                sub.add(PortfolioCashTable.createCashTable());
            } else if (StringUtils.areEqual("PORTFOLIO_CASH_ROW", layoutId)) {
                sub.add(new PortfolioCashTable());
            }
            String searchId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "CASH_ROW");
            // Both leading and middle arguments are the shared immutable empty list; only sub
            // carries content.
            return new TableLayout(searchId, this, Collections.EMPTY_LIST, Collections.EMPTY_LIST, sub);
        }
    };


    /**
     * Order row used under portfolio positions: ColorBarColumn leading, no middle entries, one
     * OrderDetailsColumn at the bottom; the id comes from a fixed name, not layoutIdPar.
     */
    public static LayoutType portfolioOrderRow = new LayoutType("PORTFOLIO_ORDER_ROW") {
        @Override
        public TableLayout createLayout(String layoutIdPar) {
            ColorBarColumn mainColumn = new ColorBarColumn();
            List bottomSection = new ArrayList<>();
            bottomSection.add(new OrderDetailsColumn());
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "PORTFOLIO_ORDER_ROW");
            return new TableLayout(uniqueId, this, mainColumn, Collections.EMPTY_LIST, bottomSection);
        }
    };


    /**
     * Partitioned cash row whose columns depend on the AppType check, which is evaluated again
     * when building the leading ContractInfoRow.
     */
    public static LayoutType impactPartitionedCashRow = new LayoutType("IMPACT_PARTITIONED_CASH_ROW") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List first = new ArrayList<>();
            // When the check is true, the first list holds one PositionColumn; otherwise it holds
            // a PositionColumn with a different resource integer plus a CashExposureColumn, two
            // entries in total.
            if (AppType.hsbc()) {
                first.add(new PositionColumn("ip.cm", ResourceStrings.getInteger(2131492936)));
            } else {

                first.add(new PositionColumn("ip.cm", ResourceStrings.getInteger(2131492931)));
                // The boolean true passed here contrasts with false in impactCashRow, the
                // otherwise parallel non-partitioned layout.
                first.add(new CashExposureColumn("ip.e", ResourceStrings.getInteger(2131492927), true));
            }
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            List bottom = new ArrayList<>();
            bottom.add(new PartitionedRowType());
            // The third ContractInfoRow argument is the negation of the same AppType check, so it
            // is true exactly in the branch that added the CashExposureColumn.
            return new TableLayout(uniqueId, this, new ContractInfoRow("ic.s", ResourceStrings.getInteger(2131492929), !AppType.hsbc()), first, bottom);
        }
    };


    /**
     * Non-partitioned counterpart of impactPartitionedCashRow with different resource integers and
     * no bottom rows.
     */
    public static LayoutType impactCashRow = new LayoutType("IMPACT_CASH_ROW") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List first = new ArrayList<>();
            if (AppType.hsbc()) {
                first.add(new PositionColumn("ip.cm", ResourceStrings.getInteger(2131492936)));
            } else {
                first.add(new PositionColumn("ip.cm", ResourceStrings.getInteger(2131492930)));
                first.add(new CashExposureColumn("ip.e", ResourceStrings.getInteger(2131492926), false));
            }
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            // The bottom argument is the shared immutable empty list rather than a
            // PartitionedRowType list.
            return new TableLayout(uniqueId, this, new ContractInfoRow("ic.s", ResourceStrings.getInteger(2131492928), !AppType.hsbc()), first, Collections.EMPTY_LIST);
        }
    };


    /**
     * Option chain: empty first list, bid, ask and last columns in the middle list, and an empty
     * last list.
     */
    public static LayoutType optionChain = new LayoutType("OPTION_CHAIN") {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList top = new ArrayList<>();
            List bottom = new ArrayList<>();
            // BidColumn and AskColumn are fully qualified to pick the optionchain versions over
            // same-named classes imported elsewhere in this file.
            bottom.add(app.optionchain.BidColumn.create());
            bottom.add(app.optionchain.AskColumn.create());
            bottom.add(LastColumn.create());
            ArrayList sectionList = new ArrayList<>();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, layoutId);
            return new TableLayout(uniqueId, this, top, bottom, sectionList);
        }
    };


    /**
     * Option exercise layout: an OptionExerciseTypeInfo leading, position cost and delta columns
     * in the middle, and a NoPositionRow at the bottom; the id comes from the fixed name
     * "OPTION_EXERCISE".
     */
    public static LayoutType optionExercise = new LayoutType("OPTION_EXERCISE") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List sub = new ArrayList<>();
            sub.add(PositionCostColumn.create());
            // GreekColumn2.create receives the DELTA member of GreekColumn.GreekColumnType, so
            // this layout shows only that Greek.
            sub.add(GreekColumn2.create(GreekColumn.GreekColumnType.DELTA));
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "OPTION_EXERCISE");
            OptionExerciseTypeInfo typeInfo = new OptionExerciseTypeInfo();
            List bottomSection = new ArrayList<>();
            bottomSection.add(new NoPositionRow());
            return new TableLayout(uniqueId, this, typeInfo, sub, bottomSection);
        }
    };

    /**
     * Option expiration layout with a PortfolioColumn leading, expiration and in-the-money columns
     * first, and exercise days at the bottom; the id is passed through unchanged.
     */
    public static LayoutType impactOptionExpiration = new LayoutType("IMPACT_OPTION_EXPIRATION") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new OptionExpirationRow("ip.m", ResourceStrings.getInteger(2131492942)));
            topSections.add(new ItmColumn("io.l", ResourceStrings.getInteger(2131492937)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new ExerciseDaysColumn());
            return new TableLayout(layoutId, this, new PortfolioColumn("q.sy", ResourceStrings.getInteger(2131492963)), topSections, bottomSections);
        }
    };


    /**
     * Related positions layout: a SymbolCdSection leads, the top list comes from columns(), and
     * the bottom is null.
     */
    public static LayoutType relatedPositions = new LayoutType("RELATED_POSITIONS") {
        @Override
        public TableLayout createLayout(String layoutId) {
            // Going through columns() lets createLayout share the column list definition; each
            // call returns a new list.
            List top = columns();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "RELATED_POSITIONS");
            SymbolCdSection symbolCdSection = new SymbolCdSection();
            return new TableLayout(uniqueId, this, symbolCdSection, top, null);
        }

        // Builds the four top entries in order: field host, last price, bid, ask, each from its
        // factory method.
        public List columns() {
            List top = new ArrayList<>();
            top.add(FieldHost.create());
            top.add(LastPriceColumn.createRpLastColumn());
            top.add(RelatedBidColumn.createRpBid());
            top.add(AskColumn.createRpAsk());
            return top;
        }
    };

    /**
     * Same shape as relatedPositions, but a FixedLayoutFragment leads and columns() returns an
     * empty list, so the top section is empty.
     */
    public static LayoutType relatedPositionsCd3 = new LayoutType("RELATED_POSITIONS_CD3") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List top = columns();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "RELATED_POSITIONS_CD3");
            FixedLayoutFragment fixedLayoutFragment = new FixedLayoutFragment();
            return new TableLayout(uniqueId, this, fixedLayoutFragment, top, null);
        }


        // Returns a new empty list on each call, leaving this layout without top columns.
        public List columns() {
            return new ArrayList<>();
        }
    };

    /**
     * Third related-positions variant: a SymbolRelatedPositionsColumn leads, and columns() again
     * gives an empty top list.
     */
    public static LayoutType relatedPositionsCd4 = new LayoutType("RELATED_POSITIONS_CD4") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List top = columns();
            String uniqueId = BaseLayoutManager.getInstance().uniqueLayoutId(this, "RELATED_POSITIONS_CD4");
            SymbolRelatedPositionsColumn symbolCdSection = new SymbolRelatedPositionsColumn();
            return new TableLayout(uniqueId, this, symbolCdSection, top, null);
        }


        // Returns a new empty list, so createLayout passes no top columns.
        public List columns() {
            return new ArrayList<>();
        }
    };

    /**
     * Simple option chain: a StrikeColumn leads and the top list is built with Arrays.asList.
     */
    public static LayoutType impactOptionChainSimple = new LayoutType("IMPACT_OPTION_CHAIN_SIMPLE", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            StrikeColumn first = new StrikeColumn("io.st", ResourceStrings.getInteger(2131492951));
            // Arrays.asList returns a fixed-size list, so adding to or removing from topSections
            // later would throw UnsupportedOperationException, unlike the ArrayList sections
            // elsewhere.
            List topSections = Arrays.asList(new TableColumn[]{
                    new BidColumn("io.be", ResourceStrings.getInteger(2131492946)),
                    new SideColumn("io.ba", ResourceStrings.getInteger(2131492944))
            });

            ArrayList bottomSections = new ArrayList<>();
            return new TableLayout(layoutId, this, first, topSections, bottomSections);
        }
    };

    /**
     * Detailed option chain: a StrikeColumn leads, with a different resource integer from the
     * simple variant, and four columns sit in the top list.
     */
    public static LayoutType impactOptionChainDetailed = new LayoutType("IMPACT_OPTION_CHAIN_DETAILED", true) {
        @Override
        public TableLayout createLayout(String layoutId) {

            List topSections = new ArrayList<>();
            topSections.add(new IvColumn("io.ic", ResourceStrings.getInteger(2131492948)));
            // The volume, bid-size and ask-size columns share one resource integer (…947).
            topSections.add(new VolumeOpenInterestColumns("io.vo", ResourceStrings.getInteger(2131492947)));
            topSections.add(new BidSizeColumn("io.bs", ResourceStrings.getInteger(2131492947)));
            topSections.add(new AskSizeColumn("io.as", ResourceStrings.getInteger(2131492947)));

            List bottomSections = new ArrayList();
            return new TableLayout(layoutId, this, new StrikeColumn("io.st", ResourceStrings.getInteger(2131492950)), topSections, bottomSections);
        }
    };

    /**
     * List-of-quotes layout: a titled text column with a localized string and an icon column
     * first, a name column leading, and description rows at the bottom.
     */
    public static LayoutType impactListQuotes = new LayoutType("IMPACT_LIST_QUOTES", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            // This TitledTextColumn uses the three-argument form, adding a string from
            // ResourceStrings.getString to the key and integer.
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492932), ResourceStrings.getString(2132084426)));
            firstColumn.add(new SymbolIconColumn("is.a", ResourceStrings.getInteger(2131492924)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());

            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492962)), firstColumn, bottomSections);
        }
    };

    /**
     * Same as impactListQuotes without the SymbolIconColumn; the first list holds only the titled
     * text column.
     */
    public static LayoutType impactScannerInstrumentsNoAdd = new LayoutType("IMPACT_SCANNER_INSTRUMENTS_NO_ADD", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new TitledTextColumn("is.pc", ResourceStrings.getInteger(2131492932), ResourceStrings.getString(2132084426)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new DescriptionRowFactory());

            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", ResourceStrings.getInteger(2131492962)), firstColumn, bottomSections);
        }
    };

    /**
     * Scanner instruments layout using the constructor whose third argument is a list: a checkable
     * item and symbol column first, fundamentals and price change next, and a
     * ScannerInstrumentsColumn last.
     */
    public static LayoutType scannerInstruments = new LayoutType("SCANNER_INSTRUMENTS", false) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List firstColumn = new ArrayList<>();
            firstColumn.add(new CheckableListItem("q.se", ResourceStrings.getInteger(2131493150)));
            // This is the scanners package SymbolColumn, distinct from the portfolio and trades
            // classes of the same name.
            firstColumn.add(new app.scanners.SymbolColumn("q.sy", ResourceStrings.getInteger(2131493148)));
            List bottomSections = new ArrayList<>();
            bottomSections.add(new FundamentalsColumn("q.mkt.cap", ResourceStrings.getInteger(2131493037)));
            bottomSections.add(new PriceChangeColumn("q.ch", ResourceStrings.getInteger(2131492967)));
            List extraSection = new ArrayList<>();
            extraSection.add(new ScannerInstrumentsColumn());
            return new TableLayout(layoutId, this, firstColumn, bottomSections, extraSection);
        }
    };

    /**
     * Most active options layout: the same two option columns and bottom columns as
     * impactSearchContractsRecentOptions, but a SymbolNameColumn under "q.sy" leads.
     */
    public static LayoutType mostActiveOptions = new LayoutType("MOST_ACTIVE_OPTIONS", true) {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSection = new ArrayList<>();
            topSection.add(new IvPercentileColumn("is.iv.p", 25));
            topSection.add(new OptionVolumeAvgColumn("is.opt.vol.avg", 25));

            List bottomSection = new ArrayList<>();
            bottomSection.add(new ImpactPriceColumn());
            bottomSection.add(new ImpactMktDataIconsColumn());
            // The integers here are literals (50 for the leading column, 25 for each top column)
            // rather than resource lookups.
            return new TableLayout(layoutId, this, new SymbolNameColumn("q.sy", 50), topSection, bottomSection);
        }
    };

    /**
     * Unlimited trades row: a left-aligned column leads under key "t.sy" with 50, and two
     * right-aligned columns under "t.pac" and "t.pnl" take 25 each.
     */
    public static LayoutType unlimitedTrades = new LayoutType("UNLIMITED_TRADES") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new RestoreRightAlignedColumnH("t.pac", 25));
            topSections.add(new RestoreRightAlignedColumnI("t.pnl", 25));
            ArrayList bottomSections = new ArrayList<>();
            return new TableLayout(layoutId, this, new RestoreLeftAlignedColumnJ("t.sy", 50),
                    topSections, bottomSections);
        }
    };

    /**
     * Date header row: one right-aligned "t.pnl" column with 25 in the top list, and a
     * left-aligned "t.sy" column with 50 leading.
     */
    public static LayoutType unlimitedTradesDateHeader = new LayoutType("UNLIMITED_TRADES_DATE_HEADER") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new RestoreRightAlignedColumnG("t.pnl", 25));
            ArrayList bottomSections = new ArrayList<>();
            return new TableLayout(layoutId, this, new RestoreLeftAlignedColumnF("t.sy", 50),
                    topSections, bottomSections);
        }
    };

    /**
     * Account header row with only a leading left-aligned "t.sy" column given 100; both lists are
     * new and empty.
     */
    public static LayoutType unlimitedTradesAccountHeader = new LayoutType("UNLIMITED_TRADES_ACCOUNT_HEADER") {
        @Override
        public TableLayout createLayout(String layoutId) {
            ArrayList bottomSections = new ArrayList<>();
            ArrayList topSections = new ArrayList<>();
            return new TableLayout(layoutId, this, new RestoreLeftAlignedColumnE("t.sy", 100),
                    bottomSections, topSections);
        }
    };

    public static LayoutType unlimitedTradesTradeGroup = new LayoutType("UNLIMITED_TRADES_TRADE_GROUP") {
        @Override
        public TableLayout createLayout(String layoutId) {
            List topSections = new ArrayList<>();
            topSections.add(new RestoreRightAlignedColumnB("t.pac", 25));
            topSections.add(new RestoreRightAlignedColumnC("t.pnl", 25));
            ArrayList bottomSections = new ArrayList<>();
            return new TableLayout(layoutId, this, new RestoreLeftAlignedColumnD("t.sy", 50),
                    topSections, bottomSections);
        }
    };

    /**
     * Footnote layout: an UnlimitedRestoreHeaderColumn leads, both lists are new and empty, and
     * the id is passed through unchanged.
     */
    public static LayoutType unlimitedTradesDisclaimerFootnote = new LayoutType("UNLIMITED_TRADES_DISCLAIMER_FOOTNOTE") {
        @Override
        public TableLayout createLayout(String layoutId) {
            return new TableLayout(layoutId, this, new UnlimitedRestoreHeaderColumn(), new ArrayList(),
                    new ArrayList());
        }
    };
}
