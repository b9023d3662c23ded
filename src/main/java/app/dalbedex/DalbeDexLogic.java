/*
 * Builds a three-page settings screen of option sections (strike count, standard deviation, time
 * period, display, trading class). It loads and saves their choices through the user persistent
 * storage, and keeps the focused input and scroll position when the activity is recreated. The
 * constructor keeps the activity, root view, storage key and saved section key. setupPager then
 * creates the tabs, links the ViewPager2 to the TabLayout and installs a one-shot layout handler.
 * loadSettings and saveSettings walk m_sections, which only createTabs fills, so both must run
 * after setupPager. saveState writes the bundle that the layout handler later reads back.
 */
package app.dalbedex;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import atws.app.R;
import atws.app.TwsApp;
import atws.shared.persistent.DalbeDexRowData;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.SettingsRow;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.ViewPortRestoreLogic;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import common.StringUtils;
import resources.ResourceStrings;
import utils.Logger;

import java.util.Map;

public class DalbeDexLogic {
    private Activity m_activity;
    private ViewGroup m_root;
    private ViewPager2 m_viewPager;
    private TabLayout m_tabLayout;
    private DalbeDexTab[] m_tabs;
    private String m_settingsKey;
    private DalbeDexPagerAdapter m_pagerAdapter;
    /**
     * Section key whose tab is opened on a fresh start; selectSavedTab compares it against each
     * tab's section keys.
     */
    private String m_savedValue;
    private DalbeDexSection m_sections[];
    /**
     * Key of the section whose custom input held focus; saveState only searches for it while it is
     * still empty.
     */
    private String m_focusedSection;
    /**
     * Focused section key read back from the saved bundle, or null on a fresh start.
     */
    private String m_restoredFocus;
    /**
     * Bundle key shared by saveState, which writes the focused section, and the constructor, which
     * reads it back.
     */
    private String m_sectionWithFocusKey = "section_with_focus";

    public DalbeDexLogic(Activity activity, ViewGroup root, String key, String savedValue, Bundle savedInstanceState) {
        m_activity = activity;
        m_root =  root;
        m_settingsKey = key;
        m_savedValue = savedValue;
        m_restoredFocus = null;
        if (savedInstanceState != null) {
            m_restoredFocus = savedInstanceState.getString(m_sectionWithFocusKey);
        }
    }

    /**
     * A null savedInstanceState means a fresh start; otherwise the page's scroll position and
     * input focus are restored from the bundle.
     */
    public void setupPager(Bundle savedInstanceState) {
        m_viewPager = (ViewPager2) m_root.findViewById(R.id.pager);
        m_tabLayout = (TabLayout) m_root.findViewById(R.id.tabs);
        m_tabs = createTabs();
        // Using the tab count as the offscreen limit keeps every page's view alive, so all
        // sections stay attached to their rows while the user switches tabs.
        m_viewPager.setOffscreenPageLimit(m_tabs.length);
        m_pagerAdapter = new DalbeDexPagerAdapter(m_tabs);
        m_viewPager.setAdapter(m_pagerAdapter);

        // The mediator creates one tab per adapter page and asks bindTabTitle for each title.
        TabLayoutMediator mediator = new TabLayoutMediator(m_tabLayout, m_viewPager, this::bindTabTitle);
        mediator.attach();

        // Only a fresh start jumps to the tab that holds the saved section; on recreation the
        // current tab position is left as it is.
        if (savedInstanceState == null) {
            selectSavedTab();
        }
        // Runs after the first layout, when the page views exist, and then removes itself so
        // scrolling and focus are applied only once.
        m_viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                DalbeDexTab tab = getSelectedTabOf(DalbeDexLogic.this);
                if (savedInstanceState == null) {
                    // On a fresh start the selected tab scrolls so that its selected row is at the
                    // top.
                    tab.scrollToSelected();  // default view - navigate to selected row.
                } else {
                    ViewGroup tabView = getSelectedTabOf(DalbeDexLogic.this).getView();
                    if (tabView != null) {
                        ViewPortRestoreLogic restoreLogic = new ViewPortRestoreLogic(tabView);
                        restoreLogic.restore(savedInstanceState);

                        // Gives focus back to the custom input of the section whose key was saved,
                        // if that section has a custom row.
                        if (StringUtils.isNotEmpty(getRestoredFocus(DalbeDexLogic.this))) {
                            for (DalbeDexSection section : getSections(DalbeDexLogic.this)) {
                                if (StringUtils.equals(section.getKey(), getRestoredFocus(DalbeDexLogic.this))) {
                                    DalbeDexRow defaultRow = section.getDefaultRow();
                                    if (defaultRow != null) {
                                        defaultRow.getCustomInput().requestFocus();
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.warn("DalbeDexLogic. Attempted to restore viewport before the UI was initialized!");
                    }
                }
                // Removing the listener here stops later layouts from scrolling the view or moving
                // focus again.
                getViewPager(DalbeDexLogic.this).removeOnLayoutChangeListener(this);
            }
        });

        m_viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}
            @Override
            public void onPageSelected(int pageNum) {
                // Switching pages re-selects each selected custom row from the text now in its
                // input. Text edited on another page is therefore validated again before it is
                // shown.
                getTabs(DalbeDexLogic.this)[pageNum].reapplyAll();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
        });
    }

    /**
     * Static accessors used from the anonymous listeners above to reach this instance's state.
     */
    private static ViewPager2 getViewPager(DalbeDexLogic settingsLogic) {
        return settingsLogic.m_viewPager;
    }

    private static String getRestoredFocus(DalbeDexLogic settingsLogic) {
        return settingsLogic.m_restoredFocus;
    }

    private static DalbeDexSection[] getSections(DalbeDexLogic settingsLogic) {
        return settingsLogic.m_sections;

    }

    private static DalbeDexTab[] getTabs(DalbeDexLogic settingsLogic) {
        return settingsLogic.m_tabs;
    }

    private static DalbeDexTab getSelectedTabOf(DalbeDexLogic settingsLogic) {
        return settingsLogic.getSelectedTab();
    }

    /**
     * Builds the five sections and three tabs, and fills m_sections as a side effect. The strikes
     * and standard-deviation sections share the first tab with sharedSelection set, so a choice in
     * one clears the other. Time period and trading class are per account.
     */
    private DalbeDexTab[] createTabs() {
        Activity _activity = m_activity;
        DalbeDexSection strikesSec = new DalbeDexSection(_activity,
                "STRIKES", false, R.string.DIALOG_STRIKES, R.id.strikes_layout, new DalbeDexRow[] {
                new DalbeDexRow(DalbeDexRowData.STRIKES_4),
                new DalbeDexRow(DalbeDexRowData.STRIKES_8),
                new DalbeDexRow(DalbeDexRowData.STRIKES_12),
                new DalbeDexRow(DalbeDexRowData.STRIKES_20),
                new DalbeDexRow(DalbeDexRowData.STRIKES_ALL),
                new DalbeDexRow("Custom", ResourceStrings.getString(R.string.CUSTOM), true, InputType.TYPE_CLASS_NUMBER, new DalbeDexRow.RowValidator() {
                    @Override
                    public boolean validate(String value) {
                        // Accepts only positive integers: "10" passes, while "0", "-3" and "abc"
                        // fail. A parse error falls through to false.
                        try {
                            return Integer.parseInt(value) > 0;
                        } catch (NumberFormatException e) {
                        }
                        return false;
                    }
                }, false)
        });
        DalbeDexSection stdSec = new DalbeDexSection(_activity, "STANDARD_DEVIATION", false, R.string.OPT_ANALYSIS_STANDARD_DEVIATION, R.id.std_layout, new DalbeDexRow[] {
                new DalbeDexRow("1"),
                new DalbeDexRow("1.5"),
                new DalbeDexRow("2"),
                new DalbeDexRow("2.5"),
                new DalbeDexRow("Custom", ResourceStrings.getString(R.string.CUSTOM), true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new DalbeDexRow.RowValidator() {
                    @Override
                    public boolean validate(String value) {
                        // Accepts only positive decimals: "1.75" passes, while "0" or an empty
                        // string fail.
                        try {
                            return Double.parseDouble(value) > 0;
                        } catch (NumberFormatException e) {
                        }
                        return false;
                    }
                }, false)
        });
        DalbeDexSection volSec = new DalbeDexSection(_activity, "TIME_PERIOD", true, R.string.OPT_ANALYSIS_TIME_PERIOD, R.id.volatility_layout, new DalbeDexRow[] {
                new DalbeDexRow(DalbeDexRowData.MONTH_1),
                new DalbeDexRow(DalbeDexRowData.MONTHS_3),
                new DalbeDexRow(DalbeDexRowData.MONTHS_6),
                new DalbeDexRow(DalbeDexRowData.YEAR_1),
                new DalbeDexRow(DalbeDexRowData.YEARS_2),
                new DalbeDexRow(DalbeDexRowData.MAX)
        });
        // A single checkbox row whose stored value becomes "true" or "false" once it is toggled or
        // restored.
        DalbeDexSection displaySec = new DalbeDexSection(_activity, "DISPLAY", false, R.string.DISPLAY, R.id.display_layout, new DalbeDexRow[] {
                new DalbeDexRow(ResourceStrings.getString(R.string.DTE), true)
        });

        // Without a title or container resource, this section uses the whole single-section page
        // as its view.
        DalbeDexSection tradingClassSec = new DalbeDexSection(_activity, "TRADING_CLASS", true, new DalbeDexRow[] {
                new DalbeDexRow(DalbeDexRowData.ALL_CLASSES),
                new DalbeDexRow(DalbeDexRowData.HIDE_WEEKLIES)
        });
        // The order here is the order in which loadSettings and saveSettings visit the sections.
        m_sections = new DalbeDexSection[] { strikesSec, stdSec, volSec, displaySec, tradingClassSec };
        DalbeDexTab[] ret = new DalbeDexTab[] {
                new DalbeDexTab(R.string.DIALOG_STRIKES, R.layout.chain_settings_strikes, true, strikesSec, stdSec),
                new DalbeDexTab(R.string.OPT_ANALYSIS_TIME_PERIOD, R.layout.chain_settings_volatility, false, volSec, displaySec),
                new DalbeDexTab(R.string.TRADING_CLASS_FILTER_BUTTON, false, tradingClassSec)
        };
        return ret;
    }

    /**
     * Records which section's custom input has focus, then saves the selected page's scroll
     * position into the bundle.
     */
    public void saveState(Bundle outState) {
        DalbeDexTab tab = getSelectedTab();
        ViewGroup tabViewGroup = tab.getView();

        // Only the first section that has a selected custom row is checked. The loop stops there
        // whether or not that input has focus.
        if (StringUtils.isEmpty(m_focusedSection)) {
            for (DalbeDexSection section : tab.getSections()) {
                DalbeDexRow row = section.getDefaultRow();
                if (row != null && row.isSelected()) {
                    if (row.getCustomInput().hasFocus()) {
                        m_focusedSection = section.getKey();
                    }
                    break;
                }
            }
        }
        // Stores null when no custom input had focus, which the restore path skips as an empty
        // value.
        outState.putString(m_sectionWithFocusKey, m_focusedSection);
        ViewPortRestoreLogic restoreLogic = new ViewPortRestoreLogic(tabViewGroup);
        restoreLogic.save(outState);
    }

    /**
     * Valid only when every section passes its own check, and a section with no selected row
     * counts as valid.
     */
    private boolean isValid() {
        for (DalbeDexSection section : m_sections) {
            if (!section.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the first tab that holds a section with the saved key; for example, "TIME_PERIOD"
     * selects index 1. An empty saved key leaves the default tab.
     */
    private void selectSavedTab() {
        if (StringUtils.isNotEmpty(m_savedValue)) {
            for (int index = 0; index < m_tabs.length; index++) {
                DalbeDexTab tab = m_tabs[index];
                if (tab.containsValue(m_savedValue)) {
                    TabLayout.Tab selected = m_tabLayout.getTabAt(index);
                    selected.select();
                    break;
                }
            }
        }
    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(m_pagerAdapter.getPageTitle(position));
    }

    /**
     * Depends on the TabLayout position matching the index into m_tabs, which the mediator keeps
     * in step with the pager.
     */
    private DalbeDexTab getSelectedTab() {
        return m_tabs[m_tabLayout.getSelectedTabPosition()];
    }

    /**
     * Per-account sections read their saved choice from the entries under m_settingsKey. The other
     * sections read their choice from the default zones and their custom text from the zones. Each
     * pair is handed to restoreFrom.
     */
    public void loadSettings() {
        PersistentState api = UserPersistentStorage.getStorageApi();
        if (api != null) {
            Map<String, String> options = api.getDefaultZones();
            Map<String, String> zones = api.getZones();
            Map<String, String> perAccount = api.getEntriesFor(m_settingsKey);

            for (DalbeDexSection section : m_sections) {
                String key = null;
                boolean isPerAccount = section.isPerAccount();
                if (isPerAccount) {
                    key = perAccount.get(section.getKey());
                } else {
                    key = options.get(section.getKey());
                }
                // Per-account sections store no custom text, so they pass null here.
                String value = null;
                if (!isPerAccount) {
                    value = zones.get(section.getKey());
                }
                section.restoreFrom(key, value);
            }
        }
    }

    /**
     * Clearing focus makes the custom input's focus-loss listener store its text on the row before
     * validation runs. An invalid section only raises a toast: the OK result is set and the
     * activity finishes in either case.
     */
    public void confirmAndFinish() {
        m_root.clearFocus();  // Commit the value of the focused custom input.
        if (!isValid()) {
            Toast.makeText(TwsApp.instance().getApplicationContext(), R.string.CHAIN_SETTINGS_VALIDATION_ERROR, Toast.LENGTH_LONG).show();
        }
        m_activity.setResult(Activity.RESULT_OK, null);
        m_activity.finish();
    }

    /**
     * Clearing focus first stores any text still being typed. Re-applying every tab then turns
     * that text into a selection when it is valid. Finally, each section's choice is written to
     * its map, and the three maps are stored back.
     */
    public void saveSettings() {
        m_root.clearFocus();    // Commit the value of the focused custom input.
        PersistentState api = UserPersistentStorage.getStorageApi();
        if (api != null) {
            Map<String, String> options = api.getDefaultZones();
            Map<String, String> zones = api.getZones();
            Map<String, String> perAccount = api.getEntriesFor(m_settingsKey);

            for (DalbeDexTab tab : m_tabs) {
                tab.reapplyAll();  // reselect custom value if it was edited earlier
            }

            for (DalbeDexSection section : m_sections) {
                String sectionKey = section.getKey();
                boolean isPerAccount = section.isPerAccount();
                if (isPerAccount) {
                    // An invalid section leaves its previously stored choice untouched, because
                    // nothing is put.
                    if (section.isValid()) {
                        perAccount.put(sectionKey, StringUtils.nullToEmpty(section.getSelectedValue()));
                    }
                } else {
                    if (section.isValid()) {
                        options.put(sectionKey, StringUtils.nullToEmpty(section.getSelectedValue()));
                    }
                    // The custom row's text is stored even when it fails validation, so the user's
                    // input survives into the next loadSettings.
                    SettingsRow defaultRow = section.getDefaultRow();
                    if (defaultRow != null) {
                        zones.put(sectionKey, StringUtils.nullToEmpty(defaultRow.getValue()));
                    }
                }
            }
            api.setDefaultZones(options);
            api.setZones(zones);
            api.putMapFor(m_settingsKey, perAccount);
        }
    }
}
