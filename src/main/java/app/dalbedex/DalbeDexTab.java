/*
 * One pager page holding one or more sections, inflated from its layout resource, with createView
 * attaching each section into the inflated view. sharedSelection makes the page's sections act as
 * a single choice group: applySelection clears rows in every section, and selectDefault restores
 * the first section that can still find its last value. Without it, each call affects only the
 * section passed in.
 */
package app.dalbedex;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import atws.app.R;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;
import utils.Logger;

public class DalbeDexTab {
    private final int titleRes;
    private final int layoutRes;
    private final DalbeDexSection[] sections;
    private final boolean sharedSelection;
    private ViewGroup tabView;

    /**
     * A page with a single section uses the single-section layout.
     */
    public DalbeDexTab(int titleRes, boolean sharedSelection, DalbeDexSection section) {
        this(titleRes, R.layout.chain_settings_single, sharedSelection, section);
    }

    public DalbeDexTab(int titleRes, int layoutRes, boolean sharedSelection, DalbeDexSection... sections) {
        this.titleRes = titleRes;
        this.layoutRes = layoutRes;
        this.sharedSelection = sharedSelection;
        this.sections = sections;
    }

    public void reapplyAll() {
        for (DalbeDexSection section : sections) {
            section.reapplySelected();
        }
    }

    /**
     * fromScratch also drops the remembered values, after which selectDefault can no longer
     * restore those sections.
     */
    public void applySelection(DalbeDexSection activeSection, boolean fromScratch) {
        if (sharedSelection) {
            for (DalbeDexSection section : sections) {
                section.unselectAll();
                if (fromScratch) {
                    section.clearSelection();
                }
            }
        } else {
            activeSection.unselectAll();
            if (fromScratch) {
                activeSection.clearSelection();
            }
        }
    }

    /**
     * Matches a saved section key against this tab's sections, so selectSavedTab can open the tab
     * that holds it.
     */
    public boolean containsValue(String saved) {
        for (DalbeDexSection section : sections) {
            if (StringUtils.equals(section.getKey(), saved)) {
                return true;
            }
        }
        return false;
    }

    public ViewGroup getView() {
        return tabView;
    }

    /**
     * Inflates the page without attaching it, then lets each section fill its part; sections need
     * tabView before they can add rows.
     */
    public ViewGroup createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        tabView = (ViewGroup) inflater.inflate(layoutRes, parent, false);
        for (DalbeDexSection section : sections) {
            section.attachTo(tabView, this);
        }
        return tabView;
    }

    /**
     * Scrolls the page so the first selected row found, in section order, lands at the top. The
     * row's offset is summed from the row up to the tab view.
     */
    public void scrollToSelected() {
        for (DalbeDexSection section : sections) {
            DalbeDexRow selectedRow = section.getSelectedRow();
            if (selectedRow == null) {
                continue;
            }
            if (getView() != null && selectedRow.getRowView() != null) {
                Point location = new Point();
                BaseUIUtil.accumulateOffset(getView(), selectedRow.getRowView().getParent(), selectedRow.getRowView(), location);

                int newY = location.y;
                getView().scrollTo(0, newY);
            } else {
                Logger.warn("DalbeDexTab.navigateToSelectedRow has been called before the UI is initialized!");
            }
            break;
        }
    }

    /**
     * With a shared group, sections are tried in order until one recovers its last value.
     * Otherwise only the given section is tried, and a null section does nothing.
     */
    public void selectDefault(DalbeDexSection section) {
        if (sharedSelection) {
            for (DalbeDexSection sec : sections) {
                if (sec.selectDefaultRow()) {
                    break;
                }
            }
        } else if (section != null) {
            section.selectDefaultRow();
        }
    }

    public DalbeDexSection[] getSections() {
        return sections;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void refreshAll() {
        for (DalbeDexSection section : sections) {
            section.refreshRows();
        }
    }
}
