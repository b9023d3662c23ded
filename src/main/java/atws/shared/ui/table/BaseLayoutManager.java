/*
 * Keeps every table layout in one two-level map, keyed by layout type name and then by layout id,
 * behind a static instance that setInstance must set before most static helpers are called.
 * serialize and appendLayout write layouts as text, and restore and parseLayouts read that text
 * back through readLayout and readColumns. readColumns turns primary ids into columns with
 * columnById and secondary descriptor ids into columns with createColumn. When a saved layout has
 * no secondary columns, migrateLegacyColumns can derive them. The named static accessors fetch
 * preset layouts through getLayout, which builds a layout from its LayoutType on first request and
 * caches it.
 */
package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.util.Pair;
import atws.impact.options.BidSizeColumn;

import common.StringUtils;
import utils.Tokenizer;

import atws.shared.sydalio.SydaLioUtil;
import atws.shared.sydalio.WebAppColumn;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import column.WebAppColumnsDescriptorWrapper;

import com.connection.fix.FixUtils;

import control.AppType;

import keyvalue.KeyValueProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.AppSession;
import utils.CodecUtils;
import utils.Logger;

public abstract class BaseLayoutManager {

    /**
     * Filled on demand by getLayoutMap and emptied by parseLayouts and clearLayouts. It is a
     * HashMap, so the order in which serialize writes layouts is not fixed.
     */
    public Map layoutsByType = new HashMap();  // layoutType -> (layoutId -> layout)

    /**
     * Layouts, and the columns in each, are written by combining KeyValueProperties.SEPARATOR with
     * itself. Each wider separator below combines the one before it with one more SEPARATOR:
     * columns, then fields of a layout, then whole layouts.
     */
    public static final String columnSeparator = CodecUtils.combine(KeyValueProperties.SEPARATOR, KeyValueProperties.SEPARATOR);

    public static final String layoutSeparator = CodecUtils.combine(columnSeparator, KeyValueProperties.SEPARATOR);

    public static final String layoutsSeparator = CodecUtils.combine(layoutSeparator, KeyValueProperties.SEPARATOR);

    public static final String sectionSeparator = FixUtils.SEPARATOR;

    public static BaseLayoutManager instance;

    /**
     * An empty or null string returns early and leaves the current layouts as they are. Any other
     * string goes to parseLayouts, which clears every layout first. instance must already be set
     * here, since it is used without a null check.
     */
    public static void restore( String layoutsStr ) {
        if (StringUtils.isEmpty( layoutsStr )) {
            return;
        }
        instance().parseLayouts( layoutsStr );
    }

    /**
     * Unlike restore, this checks for a null instance, so it can be called before setInstance.
     */
    public static void clearAll() {
        if (instance != null) {
            instance().clearLayouts();
        }
    }

    /**
     * Writes the layout's id, then its type name, then its columns, with layoutSeparator between
     * the fields. readLayout reads three tokens back in this same order.
     */
    public static void appendLayout( StringBuilder sb, TableLayout layout ) {
        sb.append( layout.getId() ).append( layoutSeparator );
        sb.append( layout.getType().getName() ).append( layoutSeparator );
        appendColumns( sb, layout );
    }

    /**
     * The first section holds the ids of getColumns, and readColumns reads them back with
     * columnById. The second section holds the names of the primary columns followed by the
     * secondary ones, and is read back as descriptor ids. An empty section is written as "-",
     * which readColumns treats as having no columns. For example, columns A and B with nothing in
     * the second list give "A", columnSeparator, "B", sectionSeparator, "-".
     */
    public static void appendColumns( StringBuilder sb, TableLayout layout ) {
        List<ColumnSpec> primary = layout.getColumns();
        List<ColumnSpec> secondary = new ArrayList<ColumnSpec>( layout.getPrimaryColumns() );
        secondary.addAll( layout.getSecondaryColumns() );
        if (Logger.isEmpty( primary )) {
            sb.append( "-" );
        } else {
            for( int i = 0, count = primary.size(); i < count; i++ ) {
                if (i > 0) {
                    sb.append( columnSeparator );
                }
                ColumnSpec column = primary.get( i );
                sb.append( column.getId() );
            }
        }
        sb.append( sectionSeparator );
        if (Logger.isEmpty( secondary )) {
            sb.append( "-" );
        } else {
            for( int i = 0, count = secondary.size(); i < count; i++ ) {
                if (i > 0) {
                    sb.append( columnSeparator );
                }
                ColumnSpec column = secondary.get( i );
                sb.append( column.getName() );
            }
        }
    }

    /**
     * Removes at most one default web column from each layout. It tries the primary web column in
     * the primary list, then the secondary web column in that list. Only if neither is in the
     * primary list does it search the hidden list in the same order. The in-memory layouts are
     * changed directly. The store is then invalidated, and a status string is returned in place of
     * an exception.
     */
    public static String removeDefaultColumns() {
        if (!AppSession.current().isDevBuild()) {
            return "Allowed for Daily & Dev builds only";
        }
        PersistentState store = UserPersistentStorage.getStorageApi();
        if (store == null) {
            return "No UserPersistentStorage available, needs to be logged in.";
        }
        for( Object tablesMap : instance().layoutsByType.values() ) {
            for( Object tableLayout : ((Map) tablesMap).values() ) {
                // try to remove either of the two default web columns
                TableLayout layout = (TableLayout) tableLayout;
                int defaultPos = layout.getPrimaryColumns().indexOf( SydaLioUtil.PRIMARY_WEB_COLUMN );
                if (defaultPos < 0) {
                    defaultPos = layout.getPrimaryColumns().indexOf( SydaLioUtil.SECONDARY_WEB_COLUMN );
                }
                if (defaultPos >= 0) {
                    // Removes by index, so only the first matching entry goes.
                    layout.getPrimaryColumns().remove( defaultPos );
                } else {
                    defaultPos = layout.getHiddenColumns().indexOf( SydaLioUtil.PRIMARY_WEB_COLUMN );
                    if (defaultPos < 0) {
                        defaultPos = layout.getHiddenColumns().indexOf( SydaLioUtil.SECONDARY_WEB_COLUMN );
                    }
                    if (defaultPos >= 0) {
                        layout.getHiddenColumns().remove( defaultPos );
                    }
                }
            }
        }
        store.invalidate();
        return "OK";
    }

    public static TableLayout portfolioLayout() {
        return AppType.impact() ? getPresetLayout( "IMPACT_PORTFOLIO" ) : getPresetLayout( "PORTFOLIO" );
    }

    public static TableLayout partitionedPortfolioLayout() {
        return AppType.impact() ? getPresetLayout( "IMPACT_PARTITIONED_PORTFOLIO" ) : getPresetLayout( "PARTITIONED_PORTFOLIO" );
    }

    /**
     * The impact app uses preset layouts, whose type and id are the same. The other app shares a
     * single CASH_ROW type and tells partitioned and plain rows apart by layout id.
     */
    public static TableLayout cashRowLayout( boolean isPartitioned ) {
        return AppType.impact()
                ? getPresetLayout( isPartitioned ? "IMPACT_PARTITIONED_CASH_ROW" : "IMPACT_CASH_ROW" )
                : instance().getLayout( "CASH_ROW", isPartitioned ? "PARTITIONED_PORTFOLIO_CASH_ROW" : "PORTFOLIO_CASH_ROW" );
    }

    public static TableLayout ordersLayout() { return getPresetLayout( "ORDERS" ); }

    public static TableLayout optionExpirationLayout() {
        return AppType.impact() ? getPresetLayout( "IMPACT_OPTION_EXPIRATION" ) : getPresetLayout( "OPTION_EXERCISE" );
    }

    public static TableLayout tradesLayout() {
        return getPresetLayout( "IMPACT_TRADES" );
    }

    public static TableLayout optionChainLayout() {
        return getPresetLayout( "OPTION_CHAIN" );
    }

    public static TableLayout carbonOffsetsLayout() {
        return getPresetLayout( "IMPACT_CARBON_OFFSETS" );
    }

    public static TableLayout portfolioOrderRowLayout() {
        return getPresetLayout( "PORTFOLIO_ORDER_ROW" );
    }

    public static TableLayout recurringInvestmentsLayout() {
        return getPresetLayout( "RECURRING_INVESTMENTS" );
    }

    public static TableLayout tradesNewLayout() {
        return getPresetLayout( "TRADES_NEW" );
    }

    /**
     * Returns the layout with the given id from the layout type of the same name. Like:
     * "IMPACT_PORTFOLIO" - Impact Portfolio table layout
     * "OPTION_CHAIN" - Option Chain Input Row
     * "IMPACT_CARBON_OFFSETS" - Impact Carbon Offsets view
     */
    public static TableLayout getPresetLayout( String layoutId ) {
        // Because type and id are the same, a preset is created from its LayoutType on first use
        // and cached from then on.
        return instance().getLayout( layoutId, layoutId );
    }

    /**
     * Builds a new layout on each call with a null id and the DEFAULT type. The layout is never
     * added to layoutsByType, so serialize never writes it.
     */
    public static TableLayout singleColumnLayout( ColumnSpec column ) {
        List<ColumnSpec> columns = new ArrayList<>();
        columns.add( column );
        return new TableLayout( null, LayoutType.DEFAULT, new ArrayList<ColumnSpec>(), Collections.<ColumnSpec>emptyList(), columns );
    }

    public static TableLayout marketDataPanelLayout( String layoutId ) {
        return instance().getLayout( "MARKET_DATA_PANEL", layoutId );
    }

    public static TableLayout relatedPositionsLayout() {
        // A new uncached layout is made on each call, unlike getPresetLayout. A name that
        // LayoutType.forName does not know would make this call fail.
        return LayoutType.forName( "RELATED_POSITIONS" ).createLayout( "RELATED_POSITIONS" );
    }

    public static TableLayout relatedPositionsCd3Layout() {
        return LayoutType.forName( "RELATED_POSITIONS_CD3" ).createLayout( "RELATED_POSITIONS_CD3" );
    }

    public static TableLayout relatedPositionsCd4Layout() {
        return LayoutType.forName( "RELATED_POSITIONS_CD4" ).createLayout( "RELATED_POSITIONS_CD4" );
    }

    @SuppressWarnings({"WeakerAccess"})
    public static TableLayout getDescriptorLayout( String webId ) {
        WebAppColumnsDescriptorWrapper wrapper = WebAppColumnsDescriptorWrapper.getInstance();
        if (wrapper == null) {
            return null;
        }
        String defaultId = wrapper.resolveId( webId );
        return StringUtils.isNotEmpty( defaultId ) ? instance().getLayout( "MARKET_DATA_PANEL", defaultId ) : null;
    }

    public static BaseLayoutManager instance() {
        return instance;
    }

    public static BaseLayoutManager getInstance() {
        return instance;
    }

    public static void setInstance( BaseLayoutManager manager ) {
        instance = manager;
    }

    /**
     * Keeps the input order. A column whose id resolves to a valid descriptor id becomes a new
     * WebAppColumn. A column that resolves to an invalid id is dropped. A column that does not
     * resolve is kept only if it is already a WebAppColumn. Without a descriptor wrapper, the
     * result is an empty list.
     */
    public static List<ColumnSpec> migrateLegacyColumns( List<ColumnSpec> originalColumns, LayoutType type ) {
        List<ColumnSpec> newColumns = new ArrayList<ColumnSpec>();
        WebAppColumnsDescriptorWrapper wrapper = WebAppColumnsDescriptorWrapper.getInstance();
        if (wrapper == null) {
            Logger.warn( "WebAppColumnsChooser-BaseLayoutManager.migrateLegacyColumns failed since Column descriptor file is undefined." );
            return newColumns;
        }
        for( ColumnSpec columnSpec: originalColumns ) {
            String defaultId = wrapper.resolveColumnId( columnSpec.getId() );
            if (StringUtils.isNotEmpty( defaultId )) {
                if (WebAppColumnsDescriptorWrapper.isValidId( defaultId )) {
                    newColumns.add( new WebAppColumn( defaultId, type ) );
                } else {
                    Logger.warn( String.format( "BaseLayoutManager.migrateLegacyColumns: failed to create column with id %s since no ID found in descriptor file", defaultId ) );
                }
            } else {
                if (columnSpec instanceof WebAppColumn) {
                    newColumns.add( columnSpec );
                } else {
                    Logger.warn( String.format( "WebAppColumnsChooser-BaseLayoutManager.migrateLegacyColumns failed to restore legacy column \"%s\" with id=%s",
                            columnSpec.getClass().getName(), columnSpec.getId() ) );
                }
            }
        }
        return newColumns;
    }

    /**
     * Splits the text into a primary and a secondary section, and treats a missing section as
     * null. Primary ids go through columnById and secondary ids through createColumn. Unknown
     * entries are logged and skipped, so a bad id shortens the list and does not fail the layout.
     * validateColumns runs on the secondary list even when the input is empty.
     */
    public final Pair<List<ColumnSpec>, List<ColumnSpec>> readColumns( String columnsStr, LayoutType type ) {
        List<ColumnSpec> primary = new ArrayList<ColumnSpec>();
        List<ColumnSpec> secondary = new ArrayList<ColumnSpec>();
        if (StringUtils.isNotEmpty( columnsStr )) {
            Tokenizer tok = new Tokenizer( columnsStr, sectionSeparator, true );
            String primaryColumnsStr = tok.hasMoreTokens() ? tok.nextToken() : null;
            String secondaryColumnsStr = tok.hasMoreTokens() ? tok.nextToken() : null;
            Tokenizer primaryTokenizer = StringUtils.isEqual( "-", primaryColumnsStr ) ? null : new Tokenizer( primaryColumnsStr, columnSeparator, true );
            if (primaryTokenizer != null) {
                while( primaryTokenizer.hasMoreTokens() ) {
                    String columnId = primaryTokenizer.nextToken();
                    ColumnSpec column = columnById( columnId );
                    if (column != null) {
                        primary.add( column );
                    } else {
                        Logger.warn( String.format( "Failed to restore column with id='%s'", columnId ) );
                    }
                }
            }
            if (StringUtils.isNotEmpty( secondaryColumnsStr ) && !StringUtils.isEqual( "-", secondaryColumnsStr )) {
                Tokenizer secondaryTokenizer = new Tokenizer( secondaryColumnsStr, columnSeparator, true );
                while( secondaryTokenizer.hasMoreTokens() ) {
                    String descriptorId = secondaryTokenizer.nextToken();
                    ColumnSpec column = createColumn( descriptorId, type );
                    if (column != null) {
                        secondary.add( column );
                    } else {
                        Logger.warn( String.format( "Failed to restore column with Web-App Descriptor ID='%s'", descriptorId ) );
                    }
                }
            }
        }
        SydaLioUtil.validateColumns( secondary, type.getName(), "BaseLayoutManager.readColumns" );
        return new Pair<List<ColumnSpec>, List<ColumnSpec>>( primary, secondary );
    }

    /**
     * Expects three tokens: id, type name and columns, as written by appendLayout. An unknown type
     * returns null, and parseLayouts skips it.
     */
    public final TableLayout readLayout( String layoutStr ) {
        Tokenizer tok = new Tokenizer( layoutStr, layoutSeparator, true );
        String id = tok.nextToken();
        String typeStr = tok.nextToken();
        String columnsStr = tok.nextToken();
        // Token splitting happens before this block, so only failures from here on are logged with
        // the layout's context.
        try {
            LayoutType type = LayoutType.forName( typeStr );
            if (type == null) {
                Logger.warn( "not supported layout type '" + typeStr + "'" );
                return null;
            }
            Pair<List<ColumnSpec>, List<ColumnSpec>> cols = readColumns( columnsStr, type );
            List<ColumnSpec> columns = cols.first;
            List<ColumnSpec> secondaryColumns = cols.second;
            TableLayout layout = type.createLayout( id );
            layout.setPrimaryColumns( columns );
            // Migration runs only when the saved text gave no secondary columns and the layout
            // asks for it. The primary and extra columns are then turned into web columns by
            // migrateLegacyColumns.
            if (Logger.isEmpty( secondaryColumns ) && layout.needsMigration()) {
                List<ColumnSpec> migratedColumns = new ArrayList<ColumnSpec>( columns );
                if (!Logger.isEmpty( layout.getExtraColumns() )) {
                    migratedColumns.addAll( layout.getExtraColumns() );
                }
                secondaryColumns = migrateLegacyColumns( migratedColumns, type );
                Logger.info( String.format( "BaseLayoutManager.readLayout-WebAppColumnsChooser: migrated %s to %s", migratedColumns, secondaryColumns ), true );
            }
            layout.setSecondaryColumns( secondaryColumns );
            return layout;
        } catch (RuntimeException e) {
            Logger.error( "error readColumns: layoutId='" + id + "'; layoutType='" + typeStr + "'; columnsStr='" + columnsStr + "'", e );
            // Rethrown after logging. parseLayouts then stops partway, and the map keeps only the
            // layouts added before the failure.
            throw e;
        }
    }

    /**
     * Clearing first makes the string the full set of layouts, not an addition to them. When two
     * entries share a type and id, the later one wins and the replacement is logged.
     */
    public final void parseLayouts( String layoutsStr ) {
        layoutsByType.clear();
        Tokenizer tok = new Tokenizer( layoutsStr, layoutsSeparator, true );
        while( tok.hasMoreTokens() ) {
            String layoutStr = tok.nextToken();
            TableLayout layout = readLayout( layoutStr );
            if (layout != null) {
                Map layouts = getLayoutMap( layout.getType().getName() );
                TableLayout prevLayout = (TableLayout) layouts.put( layout.getId(), layout );
                if (prevLayout != null) {
                    Logger.debug( "   Layout was replaced in global map=" + layout );
                    Logger.debug( "    prev Layout: " + prevLayout );
                }
            }
        }
    }

    public final void clearLayouts() {
        layoutsByType.clear();
    }

    /**
     * The inverse of parseLayouts: layoutsSeparator goes only between layouts, and an empty map
     * gives an empty string.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for( Object tablesMap : layoutsByType.values() ) {
            for( Object table : ((Map) tablesMap).values() ) {
                if (sb.length() > 0) {
                    sb.append( layoutsSeparator );
                }
                appendLayout( sb, (TableLayout) table );
            }
        }
        return sb.toString();
    }

    /**
     * Maps each known legacy column id to its factory. Any other id is logged and returns null,
     * and readColumns drops it. columnId must not be null, because equals is called on it.
     */
    public ColumnSpec columnById( String columnId ) {
        if (columnId.equals( "q.lst" )) {
            return LastPriceColumn.createLastColumn();
        } else if (columnId.equals( "q.lst.sz" )) {
            return LastSizeColumn.createLastSizeColumn();
        } else if (columnId.equals( "q.ch" )) {
            return ChangeColumn.create();
        } else if (columnId.equals( "q.ch.pct" )) {
            return CriteriaFlowItem.create();
        } else if (columnId.equals( "q.time.val.pct" )) {
            return TimeValuePctColumn.create();
        } else if (columnId.equals( "q.volume" )) {
            return VolumeColumn.create();
        } else if (columnId.equals( "q.bid" )) {
            return BidColumn.createDefault();
        } else if (columnId.equals( "q.ask" )) {
            return AskColumn.createDefault();
        } else if (columnId.equals( "q.open" )) {
            return OpenColumn.create();
        } else if (columnId.equals( "q.close" )) {
            return CloseColumn.create();
        } else if (columnId.equals( "q.high" )) {
            return HighColumn.create();
        } else if (columnId.equals( "q.low" )) {
            return LowColumn.create();
        } else if (columnId.equals( "q.ask.sz" )) {
            return AskSizeValueColumn.create();
        } else if (columnId.equals( "q.bid.sz" )) {
            return ColumnSpec.of( new BidSizeColumn( "q.bid.sz", ColumnSpec.DEFAULT_POSITION ), ColumnAlignment.VALUE );
        } else if (columnId.equals( "q.avg.price" )) {
            return AvgPriceColumn.create();
        } else if (columnId.equals( "q.avg.vol" )) {
            return AvgVolumeColumn.create();
        } else if (columnId.equals( "q.rlz.pnl" )) {
            return RealizedPnlColumn.create();
        } else if (columnId.equals( "q.dvdnd.yld" )) {
            return DividendYieldColumn.create();
        } else if (columnId.equals( "q.dvdnd.date" )) {
            return DividendDateColumn.create();
        } else if (columnId.equals( "q.dvdnd.amt" )) {
            return DividendAmountColumn.create();
        } else if (columnId.equals( "q.bid.nbbo.ec" )) {
            return CacheInvalidator.create();
        } else if (columnId.equals( "q.ask.nbbo.ec" )) {
            return AskNbboColumn.create();
        } else if (columnId.equals( "q.lst.nbbo.ec" )) {
            return LastNbboExchangeColumn.createNbboColumn();
        } else if (columnId.equals( "q.in.the.money" )) {
            return InTheMoneyColumn.create();
        } else if (columnId.equals( "q.urlzd.pnl.perc" )) {
            return UrlPnlPercentColumn.create();
        } else if (columnId.equals( "q.cldr.days" )) {
            return CalendarDaysColumn.create();
        } else {
            Logger.warn( "no column found for columnId='" + columnId + "'" );
            return null;
        }
    }

    /**
     * Returns null for an empty id or one that WebAppColumnsDescriptorWrapper does not accept. The
     * caller decides whether to log or skip.
     */
    public final ColumnSpec createColumn( String descriptorId, LayoutType table ) {
        ColumnSpec column = null;
        if (StringUtils.isNotEmpty( descriptorId )) {
            if (WebAppColumnsDescriptorWrapper.isValidId( descriptorId )) {
                column = new WebAppColumn( descriptorId, table );
            } else {
                Logger.warn( String.format( "BaseLayoutManager.createColumn: failed to create column with id %s since no ID found in descriptor file", descriptorId ) );
            }
        }
        return column;
    }

    /**
     * On a cache miss, the layout is built from the named LayoutType and stored. An unknown type
     * returns null and caches nothing. getLayoutMap still leaves an empty map for that type name.
     */
    public TableLayout getLayout( String type, String layoutId ) {
        Map layoutsMap = getLayoutMap( type );
        TableLayout layout = (TableLayout) layoutsMap.get( layoutId );
        if (layout == null) {
            LayoutType layoutType = LayoutType.forName( type );
            layout = layoutType != null ? layoutType.createLayout( layoutId ) : null;
            if (layout != null) {
                layoutsMap.put( layoutId, layout );
            }
        }
        return layout;
    }

    /**
     * Creates and registers an empty map for a type on first request, so callers never get null.
     */
    public Map getLayoutMap( String type ) {
        Map layoutsMap = (Map) layoutsByType.get( type );
        if (layoutsMap == null) {
            layoutsMap = new HashMap();
            layoutsByType.put( type, layoutsMap );
        }
        return layoutsMap;
    }

    /**
     * Adds "(n)" to the original id until the result is free, with n starting at 1. For example,
     * if "Main" and "Main(1)" are taken, the result is "Main(2)". The id is only checked, not
     * reserved, so it must be stored before another call can return it.
     */
    public String uniqueLayoutId( LayoutType type, String layoutId ) {
        Map<String, TableLayout> map = getLayoutMap( type.getName() );
        String id = layoutId;
        int count = 1;
        while (map.containsKey( id )) {
            id = layoutId + "(" + count + ")";
            count++;
        }
        return id;
    }
}
