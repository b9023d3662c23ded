/*
 * Links the related positions section's table and its RelatedPositionsTableModel to the contract
 * details activity's lifecycle and subscription changes. Attaching hands the section's table
 * adapter to the model, and detaching tells the activity's adapter the model is gone. The model is
 * set from outside through setPositionsModel, and every callback skips its model work while the
 * model is still null. Record changes ask the model for data only while the section is expanded;
 * status changes release the model's rows later on the UI thread.
 */
package atws.activity.contractdetails2;

import android.app.Activity;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.ui.table.FixedColumnTableAdapter;

public class RelatedPositionsController extends ContractDetailsSubscription2 {

    public RelatedPositionsTableModel positionsModel;

    public RelatedPositionsController(Activity activity) {
        super(activity, SectionDescriptor.RELATED_POSITIONS.getKey());
    }

    @Override
    public void onActivityDetached(Activity activity) {
        detachSection((ContractDetailsActivity2) activity);
    }

    @Override
    public void createController(Activity activity) {
        attachSection((ContractDetailsActivity2) activity);
    }

    @Override
    public void attachSection(ContractDetailsActivity2 activity) {
        super.attachSection(activity);

        // The cast assumes this controller's section wrapper is a RelatedPositionsSection; with no
        // wrapper yet, the table stays null and the model is left unattached.
        RelatedPositionsSection section = (RelatedPositionsSection) getSectionWrapper();
        FixedColumnTableAdapter table = section != null
                ? section.getTableAdapter()
                : null;

        // Both are needed: the model must know its view before the adapter is told a model is
        // attached, and attaching is retried on the next attachSection if either is still missing.
        if (table != null && positionsModel != null) {
            positionsModel.setTableView(table);
            table.onModelAttached();
        }
    }

    @Override
    public void detachSection(ContractDetailsActivity2 activity) {
        super.detachSection(activity);

        FixedColumnTableAdapter section = activity.getTableAdapter();
        if (section != null) {
            section.onModelDetached();
        }
    }

    @Override
    public void bindIfVisible(BaseCdSectionWrapper wrapper) {
        // The wrapper is ignored; refreshIfIdle subscribes only when auto update is on and no data
        // is loaded yet.
        if (positionsModel != null) {
            positionsModel.refreshIfIdle();
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (positionsModel != null) {
            // Visibility becomes the model's autoUpdate flag, which gates both refreshIfIdle and
            // the subscription made when new related symbols are loaded.
            positionsModel.setAutoUpdate(isVisible);
        }
    }

    @Override
    public void updateRecordSubscription(boolean unsubscribe) {
        super.updateRecordSubscription(unsubscribe);

        // Rows are requested only while the section wrapper exists and is expanded, so a collapsed
        // section stays unsubscribed.
        if (isSectionShown()) {
            if (positionsModel != null) {
                positionsModel.requestData();
            }
        }
    }

    @Override
    public void updateStatusSubscription(boolean unsubscribe) {
        super.updateStatusSubscription(unsubscribe);

        if (positionsModel != null) {
            // The flag is inverted: unsubscribe=true releases the rows but keeps them and their
            // symbol subscription, while unsubscribe=false disconnects each record fully and
            // clears the rows.
            positionsModel.releaseRowsLater(!unsubscribe);
        }
    }

    private boolean isSectionShown() {
        BaseCdSectionWrapper wrapper = getSectionWrapper();
        return wrapper != null && wrapper.isExpanded();
    }

    public RelatedPositionsTableModel getPositionsModel() {
        return positionsModel;
    }

    public void setPositionsModel(RelatedPositionsTableModel model) {
        positionsModel = model;
    }
}
