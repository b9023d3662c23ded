/*
 * Shows a contract's related positions as a collapsible section holding a fixed-column
 * RecyclerView table with a count in its header. bindData builds the RelatedPositionsTable and
 * gives its model back to the RelatedPositionsController, so both share one model. Each record
 * update reads the related-positions symbol list: an empty list hides the section, otherwise the
 * model reloads its rows and the header shows how many there are. The table's height is set by
 * hand to the sum of its measured row heights, and refreshHeight is rerun when the section expands
 * or the adapter refreshes. Tapping a row opens contract details for that row's contract.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import app.navigation.ServiceLocator;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayouts;

import common.StringUtils;

import app.contract.Contract;

import control.Record;


import contractdetails.ContractDetailsData;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class RelatedPositionsSection extends BaseCdSectionWrapper {

    public static SectionDescriptor persistentConfig = SectionDescriptor.RELATED_POSITIONS;

    public TextView countLabel;
    public OneWayScrollPaceableRecyclerView table;
    public RelatedPositionsTable tableAdapter;
    /**
     * Row count used for the last height calculation; -1 means no height has been computed yet, so
     * the next refreshHeight always measures.
     */
    public int lastItemCount = -1;

    public static final ActionBarConfig columnsConfig = new ActionBarConfig(
            ColumnIds.RELATED_POSITIONS
    );

    public static final int cellPadding = ResourceStrings.getDimension(R.dimen.cd_section_padding);

    public RelatedPositionsSection(
            ViewGroup parent,
            ContractDetailsHost host,
            Contract contract
    ) {
        super(persistentConfig.getKey(), parent, host, contract, R.layout.contract_details_section, persistentConfig.getTitleResId());
    }

    @Override
    public ActionBarConfig createState() {
        return columnsConfig;
    }

    @Override
    public void bindData(Object data) {
        // bindData runs after the controller exists and may pass it a null model; afterwards the
        // controller holds whatever model the new adapter uses.
        RelatedPositionsController controller = (RelatedPositionsController) getController();
        RelatedPositionsTableModel model = controller.getPositionsModel();
        tableAdapter = new RelatedPositionsTable(new TableHost.ActivityHost(getHost().getActivity3()), this, model, R.layout.related_positions_row, cellPadding, TableLayouts.defaultLayout());
        controller.setPositionsModel(tableAdapter.getRelatedModel());
    }

    @Override
    public View bindHeader(String title) {
        View header = super.bindHeader(title);

        ViewGroup wrapper = header.findViewById(R.id.content_container);
        LayoutInflater.from(header.getContext()).inflate(
                R.layout.related_positions_header,
                wrapper
        );
        countLabel = wrapper.findViewById(R.id.related_count);

        return header;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Resetting to -1 makes refreshHeight remeasure even when the row count has not changed
        // since the last collapse or expand.
        lastItemCount = -1;
        refreshHeight();
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();

        table = getView().findViewById(R.id.related_positions);
        RecyclerView.LayoutManager layoutManager = new FixedColumnTableLayoutManager(
                getView().getContext(),
                ResourceStrings.getDimension(R.dimen.cd_section_first_column_width),
                cellPadding,
                true
        );

        table.setLayoutManager(layoutManager);
        // The height comes from refreshHeight and nested scrolling is off, so the list does not
        // scroll inside the section; with no item animator, row updates show without animation.
        table.setHasFixedSize(true);
        table.setNestedScrollingEnabled(false);
        table.setItemAnimator(null);
        table.setAdapter(tableAdapter);
        table.setOnRowClickListener(new BaseFixedColumnTableRowAdapter.RowClickListener() {
            @Override
            public void onRowClick(int id, RecyclerView.Adapter adapter) {
                RelatedPositionsTableRow row = (RelatedPositionsTableRow) adapterFrom(RelatedPositionsSection.this).getRowAt(id);
                Record record = row.getRowRecord();
                // The tapped row's record supplies the contract id and exchange for the contract
                // details screen that is opened.
                Contract contract = new Contract(record.conidExchange());
                contract.setExchange(record.getExchange());

                Intent i = new Intent(getHost().getActivity3(), ServiceLocator.activities().contractDetails());
                i.putExtra("atws.contractdetails.data", new ContractDetailsData(contract));

                // An extra intent flag is added when the host reports that the target is the same
                // activity.
                if (getHost().isSameActivity()) {
                    i.addFlags(67108864);
                }

                getHost().getActivity3().startActivity(i);
            }
        });
        // Posting defers the first height calculation until the table's queued work has run, so
        // the table has a width; the attached check skips it if the view has left the window in
        // between.
        table.post(new Runnable() {
            @Override
            public void run() {
                if (tableFrom(RelatedPositionsSection.this).isAttachedToWindow()) {
                    refreshHeight();
                }
            }
        });
    }

    @Override
    public void onRecordUpdated(Record record) {
        String symbol = record.getRelatedPositions();

        // A null related-positions string hides the section and stops here, before the model or
        // the count label is touched.
        if (updateVisibility(symbol)) {
            return;
        }

        RelatedPositionsTableModel model = tableAdapter.getRelatedModel();

        if (model != null) {
            // The host's active display state is passed as the model's collapsed argument, which
            // together with the model's autoUpdate decides whether the new rows subscribe at once.
            model.loadRelatedRows(symbol, getHost().getDisplayState().isActive());

            // The label shows the row count after the reload; for example, two related symbols
            // give "2".
            String relatedPositions = Integer.toString(model.getRowCount());
            countLabel.setText(relatedPositions);
        } else {
            countLabel.setText("");
        }
    }

    /** The related positions the section lists: its controller's model (null before it has one). */
    public RelatedPositionsTableModel relatedPositions() {
        return getController() instanceof RelatedPositionsController ? ((RelatedPositionsController) getController()).getPositionsModel() : null;
    }

    public RelatedPositionsTable getTableAdapter() {
        return tableAdapter;
    }

    public static OneWayScrollPaceableRecyclerView tableFrom(RelatedPositionsSection cl) {
        return cl.table;
    }

    public static RelatedPositionsTable adapterFrom(RelatedPositionsSection cl) {
        return cl.tableAdapter;
    }

    public final boolean updateVisibility(String symbol) {
        // The visibility is written only when it changes, and the result tells onRecordUpdated
        // whether to stop.
        boolean hide = StringUtils.isNull(symbol);

        int visibility = hide ? View.GONE : View.VISIBLE;

        if (getView().getVisibility() != visibility) {
            getView().setVisibility(visibility);
        }

        return hide;
    }

    // Sizes the table to the summed height of all its rows.
    public void refreshHeight() {
        if (table != null) {
            int totalRows = tableAdapter.getItemCount();

            // Measuring is skipped while the row count matches the last one, so repeated refreshes
            // with the same rows cost nothing.
            if (totalRows != lastItemCount) {
                lastItemCount = totalRows;
                ViewGroup.LayoutParams params = table.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                int widthSpec = View.MeasureSpec.makeMeasureSpec(
                        table.getWidth(), View.MeasureSpec.AT_MOST
                );
                int totalHeight = 0;

                for (int position = 0; position < totalRows; position++) {
                    int type = tableAdapter.getItemViewType(position);
                    // Each row gets a fresh, unbound view holder with no parent, measured at most
                    // the table's width with unlimited height, so the total reflects the row
                    // layouts, not their bound contents.
                    View rowView = tableAdapter.onCreateViewHolder(null, type).itemView;

                    rowView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += rowView.getMeasuredHeight();
                }

                // For example, three rows measuring 40 pixels each set the table to 120 pixels; no
                // rows set it to 0.
                params.height = totalHeight;
                table.setLayoutParams(params);
                table.requestLayout();
            }
        }
    }
}
