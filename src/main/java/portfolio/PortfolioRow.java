package portfolio;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contract.SecurityType;
import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import portfoliorows.PieData;
import rows.TableRow;

import atws.shared.ui.table.PositionRowData;
import atws.shared.ui.table.TableRowRecord;

/**
 * A row of the portfolio list. A position (or cash, or a combo's leg) row carries its Position; a section
 * row carries the partition group it heads (an advisor's group or model with its accounts), a subsection
 * row a subgroup. Each row has a status (the group or account the user acted on), the state of its
 * section (expanded or not) and, while a section opens or closes, the running RowAnimation.
 * (Also known to its callers as IPortfolioRow.)
 */
public class PortfolioRow extends TableRow implements PositionRowData {
    private final TableRowRecord m_record = new TableRowRecord();

    /** The row's view state (expanded as the row was last set). */
    @Override
    public TableRowRecord getRecord() {
        return m_record;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        m_record.getState().setExpanded(expanded);
    }

    private final PartitionedPortfolioRowType m_type;
    private final String m_rowId;
    private final Position m_position;
    private final GroupRow m_group;
    private final PortfolioRow m_parent;
    private final RowStatus m_status = new RowStatus();
    private final SectionState m_sectionState = new SectionState();
    private RowAnimation m_animation;
    private ItemRow m_itemRow;
    private String m_wizardMessage;
    private PieData m_pieData;
    private Bitmap m_iconBitmap;
    private String m_badgeValue;

    public PortfolioRow(PartitionedPortfolioRowType type, String rowId, Position position, GroupRow group, PortfolioRow parent) {
        m_type = type;
        m_rowId = rowId;
        m_position = position;
        m_group = group;
        m_parent = parent;
    }

    /** A position row (a position, cash or a leg) under its section row (null at the top). */
    public static PortfolioRow position(PartitionedPortfolioRowType type, Position position, PortfolioRow parent) {
        String parentId = parent != null ? parent.getKey() + "/" : "";
        return type == PartitionedPortfolioRowType.CASH
                ? new CashRow(parentId + position.getId(), position, parent)
                : new PortfolioRow(type, parentId + position.getId(), position, null, parent);
    }

    /** The header row of a partition group (SECTION) or subgroup (SUBSECTION). */
    public static PortfolioRow section(PartitionedPortfolioRowType type, GroupRow group, PortfolioRow parent) {
        String parentId = parent != null ? parent.getKey() + "/" : "";
        return new PortfolioRow(type, parentId + group.getKey(), null, group, parent);
    }

    public PartitionedPortfolioRowType getRowType() { return m_type; }
    public PartitionedPortfolioRowType getPartitionType() { return m_type; }
    /** The row's id in the list: its section's id, then its position's or group's key. */
    @Override public String getKey() { return m_rowId; }
    public PortfolioRow getParent() { return m_parent; }

    public Position getPosition() { return m_position; }
    public Position position() { return m_position; }

    /** A position's row shows its contract's market data (the row's cells read its record); the row itself is its data. */
    @Override public Object getRowData() { return m_position != null ? new PositionSummary(m_position) : this; }
    @Override public Object getData() { return this; }

    public GroupRow getGroup() { return m_group; }
    public GroupRow getGroupData() { return m_group; }
    public GroupRow getGroupRow() { return m_group; }
    public GroupRow getSubgroup() { return m_group; }

    /** The account (item) a position row belongs to, when the portfolio is partitioned by accounts. */
    public ItemRow getItemRow() { return m_itemRow; }
    public void setItemRow(ItemRow itemRow) { m_itemRow = itemRow; }

    public RowStatus status() { return m_status; }
    public SectionState getSectionState() { return m_sectionState; }

    public RowAnimation getAnimation() { return m_animation; }
    public void setAnimation(RowAnimation animation) { m_animation = animation; }

    public String getWizardMessage() { return m_wizardMessage; }
    /** The allocation pie a PIE row shows. */
    public PieData getPieData() { return m_pieData; }
    public void setPieData(PieData pieData) { m_pieData = pieData; }
    public void setWizardMessage(String wizardMessage) { m_wizardMessage = wizardMessage; }

    public String badgeValue() { return m_badgeValue; }
    public void setBadgeValue(String badgeValue) { m_badgeValue = badgeValue; }

    public Bitmap getIconBitmap() { return m_iconBitmap; }
    public void setIconBitmap(Bitmap iconBitmap) { m_iconBitmap = iconBitmap; }

    public boolean isSummaryRow() { return m_position != null && m_position.isTotalRow(); }
    public boolean isEventRow() { return m_position != null && SecurityType.isEventContract(getSecType()); }

    public String getDisplayName() {
        if (m_position != null) {
            return m_position.getDisplayName();
        }
        return m_group != null ? m_group.getName() : null;
    }

    public String getDescription() { return m_position != null ? m_position.getDescription() : null; }
    public String getCurrency() { return m_position != null ? m_position.getCurrency() : null; }
    public SecurityType getSecType() { return m_position != null ? SecurityType.fromCode(m_position.getPositionType()) : SecurityType.UNKNOWN; }
    public String getAccountId() { return m_itemRow != null ? m_itemRow.getAccountId() : m_group != null ? m_group.getAccountId() : null; }
    /** The key a row's logo is kept under: its contract's. */
    public String getIconKey() { return m_position != null ? m_position.getKey() : null; }
    public String getAdditionalInfo() { return m_position != null ? m_position.getSymbolQualifier() : null; }
    public String getMarketCode() { return m_position != null ? m_position.getExchange() : null; }

    /** The exchange shown beside the name: the position's, for the rows that show one. */
    public String getExchangeForDisplay(Context context) {
        return isSummaryRow() ? null : getMarketCode();
    }

    @Override
    public String toString() {
        return "PortfolioRow[" + m_type + " " + m_rowId + "]";
    }

    /** What the user last acted on through a row: a group or an account, and whether that is in effect. */
    public static class RowStatus {
        private ActionRow m_actionRow;
        private boolean m_active;

        public ActionRow actionRow() { return m_actionRow; }
        public boolean isActive() { return m_active; }

        public void set(ActionRow actionRow, boolean active) {
            m_actionRow = actionRow;
            m_active = active;
        }
    }

    /** Whether a section's rows are shown. */
    public static class SectionState {
        private boolean m_expanded;

        public boolean isExpanded() { return m_expanded; }
        public void setExpanded(boolean expanded) { m_expanded = expanded; }
    }

    /** A node of the partitions tree (a group, a model, or an account in it) that the user can act on. */
    public abstract static class ActionRow {
        private final String m_key;
        private final String m_accountId;
        private String m_name;
        private String m_summary;
        private String m_description;
        private String m_status;
        private boolean m_model;
        private boolean m_selected;
        private boolean m_expanded;
        private boolean m_pendingLoad;

        protected ActionRow(String key, String accountId, String name) {
            m_key = key;
            m_accountId = accountId;
            m_name = name;
        }

        public String getKey() { return m_key; }
        public String getAccountId() { return m_accountId; }
        public String getName() { return m_name; }
        public void setName(String name) { m_name = name; }
        /** The section's line of totals, and its description line. */
        public String getSummary() { return m_summary; }
        public void setSummary(String summary) { m_summary = summary; }
        public String getDescription() { return m_description; }
        public void setDescription(String description) { m_description = description; }
        /** A node without children has nothing more to load or open. */
        public boolean isCompleted() { return true; }
        public boolean canExpand() { return false; }
        public List<ActionRow> getChildren() { return Collections.emptyList(); }
        /** The server's status of a model ("0": not yet invested). */
        public String getStatus() { return m_status; }
        public void setStatus(String status) { m_status = status; }
        public boolean isModel() { return m_model; }
        public void setModel(boolean model) { m_model = model; }
        public boolean isSelected() { return m_selected; }
        public void setSelected(boolean selected) { m_selected = selected; }
        public boolean isExpanded() { return m_expanded; }
        public void setExpanded(boolean expanded) { m_expanded = expanded; }
        /** Asked to expand and waiting for the server's data. */
        public boolean isPendingLoad() { return m_pendingLoad; }
        public void setPendingLoad(boolean pendingLoad) { m_pendingLoad = pendingLoad; }
    }

    /** A partition group or model: its accounts (items) and subgroups. */
    public static class GroupRow extends ActionRow {
        private final List<ActionRow> m_items = new ArrayList<>();
        private boolean m_completed;
        private boolean m_collapsible = true;
        private boolean m_details;

        public GroupRow(String key, String accountId, String name) {
            super(key, accountId, name);
        }

        public void addItem(ActionRow item) {
            m_items.add(item);
            if (item instanceof ItemRow) {
                ((ItemRow) item).m_group = this;
            }
        }

        public List<ActionRow> getItems() { return Collections.unmodifiableList(m_items); }
        @Override public List<ActionRow> getChildren() { return getItems(); }
        /** All of the group's rows have arrived. */
        @Override public boolean isCompleted() { return m_completed; }
        public void setCompleted(boolean completed) { m_completed = completed; }
        public boolean isCollapsible() { return m_collapsible; }
        public void setCollapsible(boolean collapsible) { m_collapsible = collapsible; }
        @Override public boolean canExpand() { return m_collapsible && (!m_items.isEmpty() || !m_completed); }
        public boolean hasDetails() { return m_details; }
        public void setDetails(boolean details) { m_details = details; }
    }

    /** An account in a group; linked to the row that stands for the same account elsewhere in the tree. */
    public static class ItemRow extends ActionRow {
        private GroupRow m_group;
        private ActionRow m_linkedRow;
        private boolean m_closable;

        public ItemRow(String key, String accountId, String name) {
            super(key, accountId, name);
        }

        public GroupRow getGroup() { return m_group; }
        public ActionRow linkedRow() { return m_linkedRow; }
        public void setLinkedRow(ActionRow linkedRow) { m_linkedRow = linkedRow; }
        /** Its positions may be closed from the list. */
        public boolean isClosable() { return m_closable; }
        public void setClosable(boolean closable) { m_closable = closable; }
    }
}
