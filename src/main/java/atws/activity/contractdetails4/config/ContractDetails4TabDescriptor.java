package atws.activity.contractdetails4.config;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.app.R;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import columns.ActionBarConfig;

import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import portfolio.ChooserHolder;

import resources.ResourceStrings;

/**
 * The tabs of the contract details screen: each shows its sections (ContractDetails4SectionDescriptor)
 * in a tab fragment. The user orders the tabs (ContractDetails4TabEditActivity); the order is kept
 * as the tabs' codes in one text (e.g. "qcr"). The fake tab is no tab of its own: it stands for
 * the place the pager leaves empty.
 */
public enum ContractDetails4TabDescriptor {
    quote('q', R.string.CD4_TAB_QUOTE, ContractDetails4SectionDescriptor.Tab.QUOTE, "atws.activity.contractdetails4.ContractDetails4TabFragment"),
    company('c', R.string.CD4_TAB_COMPANY, ContractDetails4SectionDescriptor.Tab.COMPANY,
            "atws.activity.contractdetails4.ContractDetails4GfisTabFragment"),
    related('r', R.string.CD4_TAB_RELATED, ContractDetails4SectionDescriptor.Tab.RELATED,
            "atws.activity.contractdetails4.ContractDetails4TabFixedHeightFragment"),
    fake('f', 0, null, null);

    public static final String TAB_KEY = "tab_key";

    private final char m_code;
    private final int m_title;
    private final ContractDetails4SectionDescriptor.Tab m_tab;
    private final String m_fragmentClass;

    ContractDetails4TabDescriptor(char code, int title, ContractDetails4SectionDescriptor.Tab tab, String fragmentClass) {
        m_code = code;
        m_title = title;
        m_tab = tab;
        m_fragmentClass = fragmentClass;
    }

    public char code() {
        return m_code;
    }

    ContractDetails4SectionDescriptor.Tab tab() {
        return m_tab;
    }

    public String title(ContractDetailsModel model) {
        return m_title != 0 ? ResourceStrings.getString(m_title) : "";
    }

    /** The key of the tab's "new" intro (each tab is introduced once). */
    public String newIntroDescriptor() {
        return "cd4_tab_intro_" + name();
    }

    /** The tab's fragment, with the screen's arguments and the tab's key. */
    public Fragment createFragment(Bundle arguments, ContractDetailsModel model) {
        Fragment fragment = new FragmentFactory().instantiate(ContractDetails4TabDescriptor.class.getClassLoader(), m_fragmentClass);
        Bundle args = arguments != null ? arguments : new Bundle();
        args.putString(TAB_KEY, name());
        fragment.setArguments(args);
        return fragment;
    }

    /** The sections of the tab for the model's record, in their order. */
    public List<ContractDetails4SectionDescriptor> getSections(ContractDetailsModel model) {
        return contractDetailsSubscribers(model).collect(Collectors.toList());
    }

    /** The sections of the tab that the model's record has. */
    public Stream<ContractDetails4SectionDescriptor> contractDetailsSubscribers(ContractDetailsModel model) {
        Record record = model != null ? model.getRecord() : null;
        return m_tab == null ? Stream.empty() : ContractDetails4SectionDescriptor.ofTab(m_tab).filter(s -> s.sectionAllowed(record, this));
    }

    /** A tab shows when the record has one of its sections. */
    public boolean canShowTab(ContractDetailsModel model) {
        return contractDetailsSubscribers(model).findAny().isPresent();
    }

    /** The market data the tab's sections need. */
    public ActionBarConfig mktDataFlags(ContractDetailsModel model) {
        ActionBarConfig flags = new ActionBarConfig();
        contractDetailsSubscribers(model).forEach(s -> flags.addFlags(s.sectionMktDataFlags(model)));
        return flags;
    }

    public ChooserHolder partitionFlags(ContractDetailsModel model) {
        ChooserHolder flags = new ChooserHolder();
        contractDetailsSubscribers(model).forEach(s -> flags.addPartitions(s.sectionPartitionFlags(model)));
        return flags;
    }

    /** The tab of a code, or null. */
    public static ContractDetails4TabDescriptor byCode(char code) {
        for (ContractDetails4TabDescriptor t : values()) {
            if (t.m_code == code) {
                return t;
            }
        }
        return null;
    }

    /** The tabs in the user's order; the ones the user's order doesn't name follow in theirs. */
    public static List<ContractDetails4TabDescriptor> getTabs() {
        PersistentState state = UserPersistentStorage.getStorageApi();
        String order = state != null ? state.getFilter() : null;
        List<ContractDetails4TabDescriptor> tabs = new ArrayList<>();
        if (order != null) {
            for (char c : order.toCharArray()) {
                ContractDetails4TabDescriptor t = byCode(c);
                if (t != null && t != fake && !tabs.contains(t)) {
                    tabs.add(t);
                }
            }
        }
        for (ContractDetails4TabDescriptor t : values()) {
            if (t != fake && !tabs.contains(t)) {
                tabs.add(t);
            }
        }
        return tabs;
    }

    /** The tabs the model's record has, in the user's order. */
    public static List<ContractDetails4TabDescriptor> getTabs(ContractDetailsModel model) {
        return getTabs().stream().filter(t -> t.canShowTab(model)).collect(Collectors.toList());
    }
}
