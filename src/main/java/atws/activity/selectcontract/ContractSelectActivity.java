/*
 * Shows a screen where the user narrows a contract search through rows of spinner filters and then
 * picks a contract from a list, with the search model holding every value. onCreateGuarded builds
 * the header and filter rows from the model's section and group. onResumeGuarded runs
 * refreshFields and then installs the listeners for exchange, month, put/call, strike and listing
 * exchange. Each user pick goes through a ValueListener, which writes the model and asks for an
 * update, a reload or new bond filters. refreshFields then reads the model back into the spinners
 * and requests contracts once nothing is pending.
 */
package atws.activity.selectcontract;

import common.StringUtils;

import app.contract.ContractGroup;
import app.contract.OrderRequestBuilder;
import app.contract.SecurityType;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityLogicBase;
import atws.activity.base.NavMenuActivityHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import contract.ContractSelector;
import contract.ContractUtils;
import contract.SelectionModels.ContractChoices;

import control.FeatureFlags;

import resources.ResourceStrings;

import appbase.AppBaseActivity;

import marketdata.MarketDataMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import contractsearch.ContractRows;
import contractsearch.ContractSearchService;

import org.json.JSONObject;

import utils.Logger;
import utils.StringList;

/**
 * Spinner fields and header rows are public fields, and each stays null when its row was not
 * created, so every method null-checks them before use. The model is fetched through getModel on
 * each call and is never stored in a field.
 */
public class ContractSelectActivity extends AppBaseActivity implements ConfigMenuListener {

    /**
     * Two-entry placeholder for rows whose options arrive later. Because the list is not empty,
     * the factory's empty check passes and a real SpinnerField is built; refreshFields or
     * updateBondFields later replaces its items.
     */
    public static final ContractChoices EMPTY_CHOICES = new ContractChoices(new ArrayList<>(Arrays.asList("", "")));
    /**
     * Every model read and write in this class goes through this lookup on the subscription; the
     * result is never kept.
     */
    private ContractSearchService getModel() { return getActivityModel().getSearchDataProvider(); }
    /** The screen's model: the contract search subscription that opened it (found under the intent's counter). */
    private QueryContractSubscription getActivityModel() { return (QueryContractSubscription) getSubscription(); }
    /**
     * Watchlist mode read from the launching intent, NONE when the extra is absent. Only the
     * adapter's onSubmit callback uses it; row taps pass NONE or ADD directly.
     */
    public ContractSelector.QuickAddToWatchlist quickAddToWatchlist;

    public void onSelectionToggled(boolean added) {}

    public int getLayoutResId() { return 2131625671; }

    /**
     * Created in onCreateGuarded. Its header container hosts every filter row and both toggle
     * rows, in the order they are added.
     */
    public ContractAdapter contractAdapter;
    public RecyclerView optionsList;

    public boolean shouldShowToolbar() { return true; }

    /**
     * Each stays null when its row was not created, either because the model offered no such
     * choice or because the factory got empty choices.
     */
    public SpinnerField exchangeField, contractMonthField, issuerField, listingExchangeField,
            tradingClassField, strikeField, divProtectField, multiplierField, putCallField;

    /**
     * Bond filter spinners keyed by filter column key. refreshFields creates them lazily and
     * applySelectionsToModel reads their selections back.
     */
    public final Map bondFields = new Hashtable();

    public boolean isTradingEnabled() {
        return FeatureFlags.isTradingAllowed();
    }

    public TextView minTickText;
    /**
     * Toggle rows built lazily in the bond branch of refreshFields. Both inflate the same layout
     * and differ only in text, accessibility tag and the model flag they bind.
     */
    public View nonTradableRow, applyFiltersRow;


    /**
     * Finishes with RESULT_CANCELED and builds nothing when there is no subscription or the model
     * lacks a section or group. The rest of the class therefore relies on these having been
     * present at creation.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(2131624253);
        TwsToolbar toolbar = getToolbar();
        if (toolbar != null) {
            final ContractSelectActivity activity = this;
            // The navigation icon only calls finish, with no setResult call.
            toolbar.getNavigationViewOptional().ifPresent(view ->
              activity.bindNavigationClick(view)
            );
        }
        if (getSubscription() == null) {
            finishCanceled();
        } else {
            final ContractSearchService search = getModel();
            final ContractSelector.Section section = search.getSection();
            if (section == null) {
                getLogger().warning(".onCreateGuarded section was not found in selector. Finish activity");
                finishCanceled();
            } else {
                final ContractGroup contractGroup = search.getGroup();
                if (contractGroup == null) {
                    getLogger().warning(".onCreateGuarded group was not found in selector. Finish activity");
                    finishCanceled();
                } else {
                    setupHeader(section, contractGroup);

                    // onSubmit uses the watchlist mode from the intent, while a row tap submits
                    // with NONE and the row's add action with ADD. Both row paths ignore a null
                    // row or a row with no contract, such as the placeholder row that
                    // updateBondFields adds when a listing exchange has no rows.
                    ContractAdapter.Callbacks callback = new ContractAdapter.Callbacks() {
                        @Override
                        public void onSubmit() {
                            ContractSelectActivity activity = ContractSelectActivity.this;
                            submitWithWatchlist(activity, getQuickAddToWatchlist(activity));
                        }

                        @Override
                        public void onSelect(ContractRows.Row item) {
                            if (item != null && item.getContract() != null) {
                                search.setSelectedRow(item);
                                submitWithWatchlist(ContractSelectActivity.this, ContractSelector.QuickAddToWatchlist.NONE);
                            }
                        }

                        @Override
                        public void onSelectAndAdd(ContractRows.Row item) {
                            if (item != null && item.getContract() != null) {
                                search.setSelectedRow(item);
                                submitWithWatchlist(ContractSelectActivity.this, ContractSelector.QuickAddToWatchlist.ADD);
                            }
                        }
                    };

                    // The adapter must exist first because every filter row below is added to its
                    // header container. Rows appear in creation order: exchange, month, put/call,
                    // strike, listing exchange, trading class, div protect, multiplier, issuer.
                    ViewGroup fields = (contractAdapter = new ContractAdapter(this, callback, search.isWatchlistAddEnabled(), search.isBond())).getHeaderContainer();

                    if (search.hasExchangeChoice()) {
                        ContractChoices exchanges = search.getSection().getExchanges();
                        // Exchange starts at the section's default. Like the month, put/call,
                        // strike and listing exchange rows, it gets a no-op listener until
                        // setupSelectionListeners runs on resume.
                        exchangeField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132083640), "EXCHANGE", new ContractChoices(exchanges.getItems()), exchanges.getDefault(), ValueListener.NO_OP_LISTENER, this, fields);
                    }

                    if (search.hasContractMonthChoice()) {
                        StringList contactMonths = section.getContractMonths();
                        contractMonthField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132083341), "CONTRACT_MONTH", new ContractChoices(contactMonths), null, ValueListener.NO_OP_LISTENER, this, fields);
                    } else if (section.isAnyMonth()) {
                       search.setContractMonth("*");
                    }
                    if (search.hasPutCallChoice()) {
                        // Strike is created only together with put/call and starts from
                        // EMPTY_CHOICES. refreshFields later fills it from the model's strikes or
                        // requests them.
                        putCallField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132085490), "PUT_CALL", new ContractChoices(new StringList(ContractSearchService.PUT_CALL_VALUES)), null, ValueListener.NO_OP_LISTENER, this, fields);
                        strikeField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132085944), "STRIKE", ContractSelectActivity.EMPTY_CHOICES, null, ValueListener.NO_OP_LISTENER, this, fields);
                    }
                    // These four rows are always attempted, and their real options come from
                    // refreshFields. Trading class, div protect and multiplier get their real
                    // listeners here, because those listeners are field initializers already
                    // assigned when the object was constructed.
                    listingExchangeField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132084778), "LISTING_EXCHANGE", ContractSelectActivity.EMPTY_CHOICES, null, ValueListener.NO_OP_LISTENER, this, fields);
                    tradingClassField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132086135), "TRADING_CLASS", ContractSelectActivity.EMPTY_CHOICES, null, tradingClassListener, this, fields);
                    divProtectField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132083573), "DIV_PROTECT", ContractSelectActivity.EMPTY_CHOICES, null, divProtectListener, this, fields);
                    multiplierField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132084990), "MULTIPLIER", ContractSelectActivity.EMPTY_CHOICES, null, multiplierListener, this, fields);

                    if (search.isBond()) {
                        ContractChoices options = search.getIssuerChoices();
                        List issuers = options.getItems();
                        // An issuer row is built only for bonds with at least two issuers. With
                        // one or none, issuerField stays null and refreshFields skips the issuer
                        // step.
                        if (!Logger.isNullOrEmpty(issuers) && issuers.size() > 1) {
                            issuerField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), ResourceStrings.getString(2132084709), "ISSUER", options, (ContractUtils.ContractItem) options.getDefault(), issuerListener, this, fields);
                        }
                    }

                    String title = section.getLink();
                    // The link row is shown only when the section has a non-empty link. The button
                    // text is formatted with the security type alias, and a tap passes the link to
                    // the subscription's openUrl.
                    if (section.hasLink() && StringUtils.isNotEmpty(title)) {
                        View linkContainer = findViewById(2131431031);
                        linkContainer.setVisibility(View.VISIBLE);
                        TextView continueButton = (TextView) linkContainer.findViewById(2131431030);
                        continueButton.setText(ResourceStrings.formatString(2132085599, search.getSecType().getAliasOrLabel()));
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivityModel().openUrl(section.getLink());
                            }
                        });
                    }

                    optionsList = (RecyclerView) findViewById(2131428573);
                    minTickText = (TextView) findViewById(2131429250);
                    // A missing extra means NONE; any other stored value is cast to the enum type
                    // as it is.
                    Serializable ser = getIntent().getSerializableExtra("atws.selectcontract.quick_add_to_watchlist");
                    quickAddToWatchlist = ser == null ? ContractSelector.QuickAddToWatchlist.NONE : (ContractSelector.QuickAddToWatchlist) ser;

                    // Runs last because it reads optionsList and contractAdapter, both assigned
                    // above.
                    setupRecycler();
                }
            }
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Registered in onCreateGuarded only when the toolbar provides a navigation view.
     */
    private void bindNavigationClick(View view) {
        final ContractSelectActivity activity = this;
        view.setOnClickListener(v -> activity.onNavigationClick(v));
    }

    /**
     * Fills three header views: the toolbar title with the upper-cased security type label, the
     * company line, and the subtitle made of symbol plus exchange.
     */
    public final void setupHeader(ContractSelector.Section section, ContractGroup contractGroup) {
      final SecurityType securityType = SecurityType.fromCode(section.getSecTypeCode());
      TwsToolbar toolbar = getToolbar();

      if (toolbar != null) {
          toolbar.getTitleViewOptional().filter((Predicate<View>) view -> isTextView(view))
                .map((Function<View, TextView>) view -> asTextView(view))
                .ifPresent((Consumer<TextView>) view -> setUppercaseText(securityType, view));
      }

      String companyHeader = contractGroup.getCompanyName();
      String exchange = contractGroup.getExchange();
      final String title = StringUtils.notNull(contractGroup.getSymbol());
      final String subtitlePrefix;

      // When either the company name or the exchange is missing, the group's companyHeader
      // replaces the company name if one exists. The exchange keeps the value read above, possibly
      // null, for the subtitle. A missing header is logged as an error only for non-bond searches.
      if (companyHeader == null || exchange == null) {
          subtitlePrefix = contractGroup.getCompanyHeader();
          if (subtitlePrefix != null) {
              companyHeader = subtitlePrefix;
          } else if (!getModel().isBond()) {
              Logger.error("There is no company name or exchange at Select Contract screen and also no companyHeader.");
          }
      }
      final String finalSubtitlePrefix = companyHeader;
      BaseUIUtil.withTextView(this, 2131428506, (Consumer<TextView>) view -> setCompanyName(finalSubtitlePrefix, view));

      ContractSelectActivity activity = this;
      BaseUIUtil.withTextView(this, 2131428755, (Consumer<TextView>) view -> activity.bindSubtitle(title, exchange, view));
    }

    /**
     * Static helpers for the Optional chain in setupHeader. A title view that is not a TextView is
     * left untouched.
     */
    public static boolean isTextView(View view) {
        return view instanceof TextView;
    }

    public static TextView asTextView(View view) {
        return (TextView) view;
    }

    public static void setUppercaseText(SecurityType type, TextView textView) {
        textView.setText(type.getAliasOrLabel().toUpperCase());
    }

    public static void setCompanyName(String text, TextView textView) {
        textView.setText(StringUtils.notNull(text));
    }

    /**
     * Hides the subtitle when both parts are empty; otherwise it appends the exchange after a
     * space. Example: title "ABC" and exchange "XYZ" give "ABC XYZ", and both spans run from index
     * 3 to 7, covering " XYZ". With a null exchange both spans cover an empty range at the end, so
     * the title shows unstyled.
     */
    public final void bindSubtitle(String title, String exchange, TextView subtitleView) {
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(exchange)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            int exchangeTextColor = BaseUIUtil.getThemeColor(this, 2130969015);
            ForegroundColorSpan exchangeColorSpan = new ForegroundColorSpan(exchangeTextColor);
            RelativeSizeSpan relativeSpan = new RelativeSizeSpan(0.8F);
            String exchangeLabel = exchange != null ? " " + exchange : "";
            String fullText = title + exchangeLabel;

            // The exchange part is drawn smaller and in its own colour
            SpannableString subtitleText = new SpannableString(fullText);
            subtitleText.setSpan(exchangeColorSpan, title.length(), subtitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleText.setSpan(relativeSpan, title.length(), subtitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleView.setText(subtitleText);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onValueSelected is the silent path that updateOptions uses when it falls back to a default:
     * it clears and sets the model value but requests nothing, leaving refreshFields to send one
     * update. The user path ignores a pick equal to the model's value, so re-selecting the current
     * class sends no request.
     */
    public final ValueListener tradingClassListener = new ValueListener() {
        @Override
        public void onValueSelected(Object selectedItem) {
            ContractSearchService model = getModel();
            model.clearTradingClass();
            model.setTradingClass(selectedItem.toString());
        }

        @Override
        public void onUserValueSelected(Object selectedValue) {
            if (!StringUtils.equalsObjects(selectedValue, getModel().getTradingClass())) {
                onValueSelected(selectedValue);
                getModel().requestUpdate();
            }
        }
    };

    /**
     * Same pattern as tradingClassListener, applied to the multiplier.
     */
    public final ValueListener multiplierListener = new ValueListener() {
        @Override
        public void onValueSelected(Object selectedItem) {
            ContractSearchService model = getModel();
            model.clearMultiplier();
            model.setMultiplier(selectedItem.toString());
        }

        @Override
        public void onUserValueSelected(Object selectedItem) {
            if (!StringUtils.equalsObjects(selectedItem, getModel().getMultiplier())) {
                onValueSelected(selectedItem);
                getModel().requestUpdate();
            }
        }
    };

    /**
     * Issuer items are ContractItem objects, so the model stores the selected object itself rather
     * than its text. A changed issuer triggers requestBondFilters instead of requestUpdate.
     */
    public final ValueListener issuerListener = new ValueListener() {
        @Override
        public void onValueSelected(Object selectedItem) {
            getModel().setIssuer((ContractUtils.ContractItem) selectedItem);
        }

        @Override
        public void onUserValueSelected(Object selectedItem) {
            if (!StringUtils.equalsObjects(selectedItem, getModel().getIssuer())) {
                onValueSelected(selectedItem);
                getModel().requestBondFilters();
            }
        }
    };

    /**
     * Shared by every bond filter row. Any pick, whether from the user or from code, rebuilds the
     * whole filter set from all bond spinners through applySelectionsToModel, which sends an
     * update only when the filters actually changed.
     */
    public final ValueListener bondListener = new ValueListener() {
        @Override
        public void onValueSelected(Object selectedItem) {
            applySelections(ContractSelectActivity.this);
        }

        @Override
        public void onUserValueSelected(Object selectedName) {
            onValueSelected(selectedName);
        }
    };

    /**
     * Same pattern as tradingClassListener, applied to dividend protection.
     */
    public final ValueListener divProtectListener = new ValueListener() {
        @Override
        public void onValueSelected(Object selectedItem) {
            ContractSearchService model = getModel();
            model.clearDivProtect();
            model.setDivProtect(selectedItem.toString());
        }

        @Override
        public void onUserValueSelected(Object value) {
            if (!StringUtils.equalsObjects(value, getModel().getDivProtect())) {
                onValueSelected(value);
                getModel().requestUpdate();
            }
        }
    };

    /**
     * Runs on every resume after that resume's refreshFields. Each time it replaces the listeners
     * of the five rows created with no-op listeners in onCreateGuarded with new ones.
     */
    public final void setupSelectionListeners() {
        if (exchangeField != null) {
            exchangeField.setListener(new ValueListener() {
                // Exchange, month and put/call changes first clear trading class, div protect and
                // multiplier in both the model and the spinners, then store the new value. The
                // user path then calls requestReload rather than requestUpdate.
                @Override
                public void onValueSelected(Object selectedItem) {
                    clearDependentFields();
                    getModel().setExchange(selectedItem.toString());
                }

                @Override
                public void onUserValueSelected(Object selectedItem) {
                    onValueSelected(selectedItem);
                    getModel().requestReload();
                }
            });
        }
        if (contractMonthField != null) {
            contractMonthField.setListener(new ValueListener() {
                @Override
                public void onValueSelected(Object selectedItem) {
                    clearDependentFields();
                    getModel().setContractMonth(selectedItem.toString());
                }

                @Override
                public void onUserValueSelected(Object selectedItem) {
                    onValueSelected(selectedItem);
                    getModel().requestReload();
                }
            });
        }
        if (putCallField != null) {
            putCallField.setListener(new ValueListener() {
                @Override
                public void onValueSelected(Object selectedItem) {
                    clearDependentFields();
                    getModel().setRight(selectedItem.toString());
                }

                @Override
                public void onUserValueSelected(Object selectedItem) {
                    onValueSelected(selectedItem);
                    getModel().requestReload();
                }
            });
        }
        if (strikeField != null) {
            strikeField.setListener(new ValueListener() {
                // A new strike resets the listing exchange to null. updateBondFields then shows
                // the placeholder row until a listing exchange is picked again.
                @Override
                public void onValueSelected(Object value) {
                    getModel().setStrike(value.toString());
                    getModel().setListingExchange(null);
                }

                @Override
                public void onUserValueSelected(Object selectedPrice) {
                    onValueSelected(selectedPrice);
                    getModel().requestUpdate();
                }
            });
        }
        if (listingExchangeField != null) {
            listingExchangeField.setListener(new ValueListener() {
                @Override
                public void onValueSelected(Object selectedPrice) {
                    // Only the listing exchange value changes here; updateBondFields picks the
                    // rows shown for it.
                    getModel().setListingExchange(selectedPrice.toString());
                }

                @Override
                public void onUserValueSelected(Object selectedPrice) {
                    onValueSelected(selectedPrice);
                    getModel().requestUpdate();
                }
            });
        }
    }

    /**
     * Does nothing when the layout has no list view. Row selection stays off for a security type
     * whose code matches NO_SELECTION_TYPE.
     */
    private void setupRecycler() {
        if (optionsList != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            optionsList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            optionsList.setLayoutManager(layoutManager);
            optionsList.setAdapter(contractAdapter);

            if (!SecurityType.NO_SELECTION_TYPE.codeMatches(getModel().getSecType().getCode()))
                if (contractAdapter != null) {
                    contractAdapter.enableRowSelection();
                }
        }
    }

    /**
     * Copies the table's keys into a StringList, casting each key to String; a null table gives an
     * empty list. Hashtable key order is unspecified, so the resulting spinner order is not
     * sorted.
     */
    public final StringList keysToList(Hashtable table) {
        StringList list = new StringList();
        if (table != null) {
            for (Enumeration enumerator = table.keys(); enumerator.hasMoreElements(); list.add((String) enumerator.nextElement()))
                ;
        }
        return list;
    }

    /**
     * The first call inflates the toggle row and inserts it at header index 0. Later calls remove
     * it and insert it again, so it stays on top after new bond rows are appended. Toggling stores
     * the flag, rebuilds the filters and reruns refreshFields, which shows or hides the bond rows.
     */
    public final void addApplyFiltersRow() {
        if (applyFiltersRow == null || contractAdapter == null) {
            applyFiltersRow = LayoutInflater.from(this).inflate(2131624259, null);
            if (contractAdapter != null) {
                contractAdapter.getHeaderContainer().addView(applyFiltersRow, 0);
            }
            BaseUIUtil.setAccessibilityTag(applyFiltersRow, ResourceStrings.getString(2132082903), "APPLY_FILTERS");
            CompoundButton filterToggle = applyFiltersRow.findViewById(2131430445);
            TextView applyFiltersLabel = applyFiltersRow.findViewById(2131430446);
            applyFiltersLabel.setText(2132082903);
            filterToggle.setChecked(getModel().isApplyFilters());
            filterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getModel().setApplyFilters(isChecked);
                    applySelections(ContractSelectActivity.this);
                    refreshFields();
                }
            });
        } else {
            contractAdapter.getHeaderContainer().removeView(applyFiltersRow);
            contractAdapter.getHeaderContainer().addView(applyFiltersRow, 0);
        }
    }

    /**
     * Same shape as addApplyFiltersRow, but the row is appended. Re-adding it moves it to the end
     * of the header, below any bond rows created in the same refresh. Its toggle rebuilds the
     * filters without calling refreshFields.
     */
    public final void addNonTradableRow() {
        if (nonTradableRow == null || contractAdapter == null) {
            nonTradableRow = LayoutInflater.from(this).inflate(2131624259, null);
            if (contractAdapter != null)
                contractAdapter.getHeaderContainer().addView(nonTradableRow);

            BaseUIUtil.setAccessibilityTag(nonTradableRow, ResourceStrings.getString(2132084639), "NON_TRADABLE");
            CompoundButton button = nonTradableRow.findViewById(2131430445);
            TextView text = nonTradableRow.findViewById(2131430446);
            text.setText(2132084639);
            button.setChecked(getModel().isShowNonTradable());
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getModel().setShowNonTradable(isChecked);
                    applySelections(ContractSelectActivity.this);
                }
            });
        } else {
            contractAdapter.getHeaderContainer().removeView(nonTradableRow);
            contractAdapter.getHeaderContainer().addView(nonTradableRow);
        }
    }

    /**
     * Walks the model's filter columns in their order and collects the item selected in each
     * column's spinner, skipping columns with no spinner or no selection. The non-tradable flag is
     * passed only when that filter is available, and the column picks only while apply-filters is
     * on; otherwise each is passed as null to buildFilters.
     */
    public final void applySelectionsToModel() {
        List selectedBondCodes = new ArrayList();
        ContractSearchService model = getModel();
        List attributes = new ArrayList(model.getBondFilterColumns());

        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
            String bondCode = ((ContractUtils.ContractEntry)iterator.next()).getKey();
            SpinnerField spinnerField = (SpinnerField)bondFields.get(bondCode);
            ContractUtils.ContractItem selectedBond = null;
            if (spinnerField != null)
                selectedBond = (ContractUtils.ContractItem) SpinnerField.getSelectedItemStatic(spinnerField);
            if (selectedBond != null)
                selectedBondCodes.add(selectedBond);
        }
        Boolean showNonTradable = model.isNonTradableFilterAvailable() ? Boolean.valueOf(model.isShowNonTradable()) : null;
        List filteredBonds = !model.isApplyFilters() ? null : selectedBondCodes;
        JSONObject newAttributesJson = ContractUtils.buildFilters(showNonTradable, filteredBonds);
        JSONObject contractJson = model.getBondFilters();
        String newAttrs = newAttributesJson != null ? newAttributesJson.toString() : null;
        String oldAttrs = contractJson != null ? contractJson.toString() : null;
        // Old and new filters are compared by their JSON text, so a rebuild that produces the same
        // text sends no update.
        if (!StringUtils.equalsStrings(newAttrs, oldAttrs)) {
            model.setBondFilters(newAttributesJson);
            model.requestUpdate();
        }
    }

    /**
     * The table maps each listing exchange to its rows. Its keys fill the listing exchange
     * spinner, and the rows stored under the model's current listing exchange fill the contract
     * list.
     */
    public final void updateBondFields(Hashtable customData) {
        StringList optionSymbols = keysToList(customData);
        if (listingExchangeField != null) {
            // setItems presets selectedValue to the first key. selectItem then replaces it with
            // the model's value, or with null when the model holds a value that is not among the
            // keys.
            listingExchangeField.setItems(optionSymbols);
            listingExchangeField.selectItem(getModel().getListingExchange());
        }
        List optionDataList;
        if (contractAdapter != null) {
            // With no keys, no listing exchange picked, or a lookup that finds nothing, a single
            // row with a null contract is shown, and the adapter callbacks ignore taps on it.
            if ((optionSymbols == null || optionSymbols.isEmpty()) || getModel().getListingExchange() == null) {
                optionDataList = new StringList();
            } else {
                optionDataList = (List) customData.get(getModel().getListingExchange());
            }
            if (Logger.isNullOrEmpty(optionDataList)) {
                optionDataList = new ArrayList();
                optionDataList.add(new ContractRows.Row(null));
            }
            contractAdapter.setRows(optionDataList);
        }
        // The listing exchange row is visible only when there are at least two exchanges to choose
        // from.
        if (listingExchangeField != null) {
            if (optionSymbols.size() > 1) {
                listingExchangeField.show();
            } else {
                listingExchangeField.hide();
            }
        }
    }

    /**
     * Full resync of the view from the model; onResumeGuarded also calls it first.
     */
    public void onRefreshRequest() {
        refreshFields();
    }

    /**
     * Clears trading class, div protect and multiplier in the model and in their spinners. With
     * selectedValue null, the next spinner callback for these fields counts as a user change.
     */
    public final void clearDependentFields() {
        getModel().clearDependentSelections();
        if (tradingClassField != null)
            SpinnerField.clearSelectionStatic(tradingClassField);
        if (divProtectField != null)
            SpinnerField.clearSelectionStatic(divProtectField);
        if (multiplierField != null)
            SpinnerField.clearSelectionStatic(multiplierField);
    }

    /**
     * Applies the on-screen choices and ends the selection with the given watchlist mode, calling
     * finishSelection on whichever model object is chosen below.
     */
    public final void submitSelections(ContractSelector.QuickAddToWatchlist quickAdd) {
        ContractSearchService model = getModel();

        // Quick add to a watchlist works on a copy of the model
        ContractSearchService preservingModel;
        boolean needPreserve = quickAdd != ContractSelector.QuickAddToWatchlist.NONE;
        if (needPreserve) {
            preservingModel = model.copy();
        } else {
            preservingModel = model;
        }

        // Each value is applied only when its row exists. The month is also applied for any-month
        // sections, where onCreateGuarded stored "*".
        if (exchangeField != null) {
            preservingModel.applyExchange(preservingModel.getExchange());
        }
        if (contractMonthField != null || preservingModel.getSection().isAnyMonth()) {
            preservingModel.applyContractMonth(preservingModel.getContractMonth());
        }
        if (putCallField != null) {
            preservingModel.applyRight(preservingModel.getRight());
        }
        if (strikeField != null) {
            preservingModel.applyStrike(preservingModel.getStrike());
        }

        // The contract comes from the adapter's selected row, not from the row that the callbacks
        // store through setSelectedRow. Nothing is applied when no row is selected.
        if (optionsList != null && (contractAdapter != null && contractAdapter.getSelectedRow() != null)) {
            preservingModel.applySelectedContract(contractAdapter.getSelectedRow().getContract());
        }

        preservingModel.finishSelection(quickAdd);
    }

    /**
     * Static wrappers that let the anonymous callbacks and listeners reach instance methods; they
     * add no logic.
     */
    public static ContractSelector.QuickAddToWatchlist getQuickAddToWatchlist(ContractSelectActivity activity) {
        return activity.quickAddToWatchlist;
    }

    public static void clearDependents(ContractSelectActivity activity) {
        activity.clearDependentFields();
    }

    public static void applySelections(ContractSelectActivity activity) {
        activity.applySelectionsToModel();
    }

    public static void submitWithWatchlist(ContractSelectActivity activity, ContractSelector.QuickAddToWatchlist quickAddToWatchlist) {
        activity.submitSelections(quickAddToWatchlist);
    }

    public static void refresh(ContractSelectActivity activity) {
        activity.refreshFields();
    }

    public static ContractSearchService modelOf(ContractSelectActivity activity) {
        return activity.getModel();
    }


  /**
   * Reached through optionsList.post in refreshFields, which posts only when contractAdapter is
   * non-null, so the notify happens after the current pass.
   */
  public final void notifyAdapterChanged() {
        contractAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes the model into every field and decides the next request. Dependent options are
     * updated first and may write defaults into the model. Strikes, bond filters and contracts are
     * requested afterwards, so those requests read the updated values.
     */
    public final void refreshFields() {
        ContractSearchService model = getModel();

        if (exchangeField != null) {
            exchangeField.selectItem(model.getExchange());
        }
        if (contractMonthField != null) {
            contractMonthField.selectItem(model.getContractMonth());
        }
        if (putCallField != null) {
            String putCall = model.getRight();
            // The model's right is compared with "Call". A match selects the first entry of
            // PUT_CALL_VALUES, and any other value, null included, selects the second.
            Object comparedPutCall = StringUtils.equalsStrings(putCall, "Call") ? ContractSearchService.PUT_CALL_VALUES[0] : ContractSearchService.PUT_CALL_VALUES[1];
            putCallField.selectItem(comparedPutCall);
        }

        // modelChanged becomes true when any of the three dependent fields fell back to a default,
        // which that field's listener already wrote into the model through onValueSelected. For
        // example, if the model's multiplier is missing from the new choices, updateOptions
        // selects the default, multiplierListener stores it, and true is returned. One
        // requestUpdate at the end then covers all three fields.
        boolean modelChanged = false;
        if (divProtectField != null) {
            modelChanged = divProtectField.updateOptions(model.getDivProtectChoices(), model.getDivProtect());
        }

        if (multiplierField != null && multiplierField.updateOptions(model.getMultiplierChoices(), model.getMultiplier())) {
            modelChanged = true;
        }
        if (tradingClassField != null && tradingClassField.updateOptions(model.getTradingClassChoices(), model.getTradingClass())) {
            modelChanged = true;
        }

        // While strikes are pending, the row is emptied and disabled. Otherwise, with a strike set
        // or strikes known, the list is filled and the row is enabled only if a strike is set.
        // With neither, the row is disabled and strikes are requested for the current exchange and
        // month.
        if (strikeField != null) {
            if (!model.isStrikeRequestPending()) {
                String strike = model.getStrike();
                if (strike != null || model.hasStrikes()) {
                    strikeField.setItems(model.getStrikes());
                    strikeField.selectItem(strike);
                    strikeField.notifyAdapterChanged();
                    strikeField.setEnabled(strike != null);
                } else {
                    strikeField.setEnabled(false);
                    model.requestStrikes(model.getExchange(), model.getContractMonth());
                }
            } else {
                strikeField.setItems(null);
                strikeField.notifyAdapterChanged();
                strikeField.setEnabled(false);
            }
        }

        JSONObject contractJson = model.getBondFilters();


        // For bonds, a pass without filter columns only requests them. Once columns exist, the
        // issuer options are refreshed, and if the model has no issuer, the spinner's current item
        // is copied into the model.
        if (model.isBond()) {
            if (!model.hasBondFilterColumns()) {
                model.requestBondFilters();
            } else {
                if (issuerField != null) {
                    issuerField.updateOptions(model.getIssuerChoices(), model.getIssuer());
                    if (model.getIssuer() == null) {
                        model.setIssuer((ContractUtils.ContractItem) SpinnerField.getSelectedItemStatic(issuerField));
                    }
                }

                List bondList = new ArrayList(model.getBondFilterColumns());
                boolean selectedLike = false;
                // Each filter column either updates its existing spinner, with the item found in
                // the current filter JSON as the default, or gets a new row with bondListener that
                // is appended to the header and stored in bondFields.
                for (Iterator iterator = bondList.iterator(); iterator.hasNext(); ) {
                    ContractUtils.ContractEntry entry = (ContractUtils.ContractEntry) iterator.next();
                    String key = entry.getKey();
                    List options = entry.getOptions();
                    ContractUtils.ContractItem selected = ContractUtils.findSelected(entry.getKey(), contractJson);
                    ContractChoices choices = new ContractChoices(options, selected);
                    if (bondFields.containsKey(key)) {
                        SpinnerField bondField = (SpinnerField) bondFields.get(key);
                        if (bondField != null) {
                            bondField.updateOptions(choices, (ContractUtils.ContractItem) choices.getDefault());
                        }
                    } else if (contractAdapter != null) {
                        SpinnerField bondField = SpinnerRowFactory.createSpinnerRow(new SpinnerRowFactory(), entry.getLabel(), (new StringBuilder()).append("BOND_COL_").append(key).toString(), choices, null, bondListener, this, contractAdapter.getHeaderContainer());
                        bondFields.put(key, bondField);
                    }
                }

                // Runs after updateOptions, which shows rows. A stored row is hidden when its key
                // is not among the model's columns, and every row is hidden while apply-filters is
                // off. selectedLike records whether any stored key matches a current column, and
                // the apply-filters toggle is shown only then.
                for (Iterator iterator1 = bondFields.keySet().iterator(); iterator1.hasNext();) {
                    String key = (String)iterator1.next();
                    boolean selected = false;
                    for (Iterator iterator2 = bondList.iterator(); iterator2.hasNext();) {
                        Object obj = iterator2.next();
                        if (StringUtils.equalsStrings(((ContractUtils.ContractEntry)obj).getKey(), key)) {
                            selected = true;
                            break;
                        }
                    }

                    selectedLike = selectedLike || selected;
                    if (!selected || !model.isApplyFilters()) {
                        SpinnerField bondField = (SpinnerField)bondFields.get(key);
                        if (bondField != null)
                            bondField.hide();
                    }
                }

                // Both toggle rows are re-added on each bond pass, keeping apply-filters first and
                // non-tradable last in the header. The non-tradable checkbox is reset from the
                // model each time.
                addNonTradableRow();
                if (nonTradableRow != null) {
                    nonTradableRow.setVisibility(model.isNonTradableFilterAvailable() ? View.VISIBLE : View.GONE);
                    CompoundButton checkBox = (CompoundButton) nonTradableRow.findViewById(2131430445);
                    if (checkBox != null) {
                        checkBox.setChecked(getModel().isShowNonTradable());
                    }
                }
                addApplyFiltersRow();
                BaseUIUtil.setVisible(applyFiltersRow, selectedLike);
            }
        }

        // Contracts are handled only when the model allows it and no strike, contract or details
        // request is pending. A new request is sent only when there is no result, none has been
        // requested and no strikes are known; otherwise the existing listing exchange rows are
        // shown.
        if (model.canRequestContracts()) {

            if ((!model.isStrikeRequestPending()) && (!model.isRequestPending()) && (!model.isDetailsPending())) {

                if (model.getContractsResult() == null && !model.isContractsRequested() && !model.hasStrikes()) {
                    OrderRequestBuilder orderRequestBuilder;

                    if (listingExchangeField != null) {
                        listingExchangeField.hide();
                    }

                    // The request carries every current model value, null ones included. The
                    // filter JSON is added when the non-tradable filter is available or
                    // apply-filters is on. modelChanged is then cleared because this request
                    // already carries any defaults written above.
                    orderRequestBuilder = new OrderRequestBuilder().secType(model.getSecType());

                    orderRequestBuilder.exchange(model.getExchange())
                            .contractMonth(model.getContractMonth())
                            .right(model.getRight())
                            .strike(model.getStrike())
                            .divProtect(model.getDivProtect())
                            .tradingClass(model.getTradingClass())
                            .multiplier(model.getMultiplier())
                            .issuer(model.getIssuer() != null ? model.getIssuer().getCode() : null);

                    if (getModel().isNonTradableFilterAvailable() || getModel().isApplyFilters()) {
                        orderRequestBuilder.filters(contractJson);
                    }

                    model.requestContracts(orderRequestBuilder);
                    modelChanged = false;

                } else {
                    updateBondFields(model.getListingExchangeRows());
                    if (listingExchangeField != null) {
                        listingExchangeField.notifyAdapterChanged();
                    }
                }

            } else {
                if (listingExchangeField != null) {
                    listingExchangeField.hide();
                }
            }
        } else {
            if (listingExchangeField != null) {
                listingExchangeField.hide();
            }
        }

        // setReady follows canRequestContracts, and the list redraw is posted so it runs after
        // this method returns.
        if (contractAdapter != null && optionsList != null) {
            contractAdapter.setReady(model.canRequestContracts());
            optionsList.post(() -> notifyAdapterChanged());
        }

        if (modelChanged) {
            model.requestUpdate();
        }
        // Example: a point value of "50" shows "1pt = 50"; an empty or null value clears the text
        // and hides the view.
        String minTickTextString = model.getPointValue();
        if (minTickText != null) {
            minTickText.setText(StringUtils.isNotEmpty(minTickTextString) ? String.format("1pt = %s", minTickTextString) : "");
            minTickText.setVisibility(StringUtils.isNotEmpty(minTickTextString) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The adapter's state is written after the base class has saved its own.
     */
    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        if (contractAdapter != null) {
            contractAdapter.saveState(outState);
        }
    }

    /**
     * The adapter's state is read back before the base class restore runs.
     */
    @Override
    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
        if (contractAdapter != null)
            contractAdapter.restoreState(savedInstanceState);
        super.onRestoreInstanceStateGuarded(savedInstanceState);
    }

    /**
     * Order: refresh from the model, mark the subscription resumed, install the five row
     * listeners, then run the base class resume.
     */
    @Override
    public void onResumeGuarded() {
        onRefreshRequest();
        getActivityModel().setResumed(true);
        setupSelectionListeners();
        super.onResumeGuarded();
    }

    @Override
    public ActivityLogicBase createSubscriptionCallback(ActivityLogicBase.ActivityHost host) {
        // Binding attaches the activity to the subscription before subscribing it; without a
        // subscription nothing is bound.
        return new NavMenuActivityHelper(host) {
            @Override
            public void bindSubscription(ActivityLogicBase.ActivityHost activityHost) {
                BaseSubscription subscription = activityHost.getSubscription();
                if (subscription != null) {
                    Activity activity = activityHost.getActivity();
                    subscription.attachActivity(activity);
                    subscription.subscribeActivity(activity);
                }
            }
        };
    }

    public void onHeaderVisibilityChanged(boolean headerVisible) {}

    /**
     * Back first scrolls the list to the top when its first fully visible item is past position 0.
     * Only a list already at the top, or one where no row is fully visible (position -1), lets
     * back close the screen.
     */
    @Override
    public void onBackPressed() {
        if (optionsList != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) optionsList.getLayoutManager();
            if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                optionsList.smoothScrollToPosition(0);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Sets RESULT_CANCELED before finishing; onCreateGuarded uses this when the model lacks a
     * subscription, section or group.
     */
    public final void finishCanceled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public String getScreenName() {
        return "ContractSelectActivity";
    }

    /**
     * Two paths into the model. onValueSelected is called from code, for example by updateOptions
     * when it falls back to a default. onUserValueSelected is called by SpinnerField when a pick
     * differs from its remembered value. Here only the user path sends requests, except in
     * bondListener.
     */
    public interface ValueListener
    {
        /**
         * Listener for rows without behaviour yet; both calls do nothing.
         */
        ValueListener NO_OP_LISTENER = new ValueListener() {
            @Override
            public void onValueSelected(Object selectedItem) {}

            @Override
            public void onUserValueSelected(Object selectedItem) {}
        };

        void onValueSelected(Object selectedItem);

        void onUserValueSelected(Object selectedItem);
    }

    /**
     * Wraps one spinner row: its container, an ArrayAdapter, and selectedValue, the last value it
     * counts as chosen. Comparing against selectedValue is how a user pick is told apart from the
     * callback caused by a programmatic selection.
     */
    public static class SpinnerField {

        public Spinner spinner;
        public final View container;
        public ValueListener listener = ValueListener.NO_OP_LISTENER;
        public ArrayAdapter adapter;
        public Object selectedValue;
        public boolean selectionEnabled = true;

        // glue methods

        public static ValueListener getListener(SpinnerField s) {
            return s.listener;
        }

        public static Object getSelectedValue(SpinnerField s) {
            return s.selectedValue;
        }

        public static boolean isSelectionEnabled(SpinnerField s) {
            return s.selectionEnabled;
        }

        public static Spinner getSpinner(SpinnerField s) {
            return s.spinner;
        }

        public static void setSelectedValue(SpinnerField s, Object value) {
            s.selectedValue = value;
        }

        public static void clearSelectionStatic(SpinnerField s) {
            s.clearSelectionInternal();
        }

        public static Object getSelectedItemStatic(SpinnerField s) {
            return s.getSelectedItem();
        }

        // Public API

        public SpinnerField(int spinnerId, View containerView, List initialItems, Object initialSelectedValue) {
            // The spinner is looked up inside the given row view. The initial value is selected
            // only when the adapter contains it; otherwise the position is left as the spinner
            // sets it and selectedValue stays null.
            container = containerView;
            spinner = (Spinner) containerView.findViewById(spinnerId);
            adapter = new ArrayAdapter(containerView.getContext(), 2131624983, 2131431433, initialItems);
            adapter.setDropDownViewResource(2131624984);
            spinner.setAdapter(adapter);
            if (initialSelectedValue != null && adapter.getPosition(initialSelectedValue) >= 0)
                spinner.setSelection(adapter.getPosition(initialSelectedValue));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selections made while the options are being replaced are not reported
                    if (!SpinnerField.isSelectionEnabled(SpinnerField.this)) {
                        return;
                    }

                    Object selectedItem = parent.getItemAtPosition(position);
                    // Items are compared by toString, so a different object with the same text is
                    // not reported. selectedValue is updated before the listener runs, so a repeat
                    // of the same item is ignored.
                    if (SpinnerField.getSelectedValue(SpinnerField.this) == null
                            || !SpinnerField.getSelectedValue(SpinnerField.this).toString().equals(selectedItem.toString())) {
                        SpinnerField.setSelectedValue(SpinnerField.this, selectedItem);
                        SpinnerField.getListener(SpinnerField.this).onUserValueSelected(selectedItem);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        public void setListener(ValueListener handler) {
            listener = handler;
        }

        /**
         * Replaces the items without sending a change notification, so the redraw waits for a
         * later notifyAdapterChanged. selectedValue becomes the first item, which keeps a callback
         * on that item from counting as a user pick; a null or empty list leaves selectedValue
         * unchanged.
         */
        public void setItems(List items) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0)
                        selectedValue = items.get(i);
                    adapter.add(items.get(i));
                }
            }
        }

        /**
         * Picks the selection in this order: the target if it is in the new list and differs from
         * the current item, then the current item if it and any target are still in the new list,
         * then the choices' default or the first
         * item. Only the last case calls onValueSelected and returns true, telling the caller the
         * model was changed behind its back. Empty or null choices clear, hide and return false.
         */
        public boolean updateOptions(ContractChoices choices, Object targetSelection) {
            // Example: with new items A, B and C, target B and the spinner on A, B is selected and
            // false returned. With target D, which is absent, the default or A is selected, passed
            // to onValueSelected, and true returned.
            boolean changed = false;
            if (choices != null && !Logger.isNullOrEmpty(choices.getItems())) {
                disableSelection();
                show();
                Object currentSelection = spinner.getSelectedItem();
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(choices.getItems());
                adapter.notifyDataSetChanged();
                // A null target counts as listed, so on its own it never forces the default case.
                boolean targetListed = targetSelection == null || adapter.getPosition(targetSelection) >= 0;
                if (targetSelection != null && targetListed && !StringUtils.equalsObjects(targetSelection, currentSelection)) {
                    selectItem(targetSelection);
                } else if (targetListed && currentSelection != null && adapter.getPosition(currentSelection) >= 0) {
                    selectItem(currentSelection);
                } else {
                    Object defaultValue = choices.getDefault() != null ? choices.getDefault() : choices.getItems().get(0);
                    selectItem(defaultValue);
                    listener.onValueSelected(defaultValue);
                    changed = true;
                }
                enableSelection();
            } else {
                adapter.setNotifyOnChange(false);
                adapter.clear();
                clearSelectionInternal();
                adapter.notifyDataSetChanged();
                hide();
            }

            return changed;
        }

        public void setEnabled(boolean enabled) {
            spinner.setEnabled(enabled);
        }

        /**
         * selectedValue is set before setSelection, so the spinner's resulting callback sees an
         * equal value and reports no user pick. A value missing from the adapter sets
         * selectedValue to null and passes -1 to setSelection; a null value changes nothing.
         */
        public void selectItem(Object value) {
            if (value != null) {
                int position = adapter.getPosition(value);
                selectedValue = position < 0 ? null : value;
                spinner.setSelection(position);
            }
        }

        public final void enableSelection() {
            selectionEnabled = true;
        }

        public final void disableSelection() {
            selectionEnabled = false;
        }

        /**
         * INVALID_POSITION leaves no item selected, and the null selectedValue makes the next
         * callback count as a user pick.
         */
        public final void clearSelectionInternal() {
            spinner.setSelection(AdapterView.INVALID_POSITION);
            selectedValue = null;
        }

        public void hide() {
            container.setVisibility(View.GONE);
        }

        public void show() {
            container.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the spinner's own item, which is what applySelectionsToModel and the issuer step
         * read, not selectedValue.
         */
        public final Object getSelectedItem() {
            return spinner.getSelectedItem();
        }

        public void notifyAdapterChanged() {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Inflates and attaches one labelled spinner row per call and keeps no state, which is why
     * callers create a new instance for each row.
     */
    public static class SpinnerRowFactory {

        public SpinnerRowFactory() {
        }

        public static SpinnerField createSpinnerRow(SpinnerRowFactory factory, String label, String accessibilityFragment, ContractChoices choices, Object selectedValue, ValueListener listener, Activity activity, ViewGroup container) {
            return factory.buildSpinnerRow(label, accessibilityFragment, choices, selectedValue, listener, activity, container);
        }

        /**
         * The row is always added to the container, even for empty choices; it is then hidden and
         * null is returned, which is why callers null-check their fields. The spinner gets a new
         * list holding the items, starts at the given value or the choices' default, and receives
         * the listener only after construction.
         */
        public final SpinnerField buildSpinnerRow(String label, String accessibilityFragment, ContractChoices choices, Object selectedValue, ValueListener listener, Activity activity, ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View rowView = inflater.inflate(2131624258, null);
            container.addView(rowView);
            SpinnerField spinnerField = null;
            if (choices != null && !Logger.isNullOrEmpty(choices.getItems())) {
                TextView labelView = (TextView) rowView.findViewById(2131427494);
                labelView.setText(label);
                spinnerField = new SpinnerField(2131427507, rowView, new ArrayList(choices.getItems()), selectedValue == null ? choices.getDefault() : selectedValue);
                BaseUIUtil.setAccessibilityTag(SpinnerField.getSpinner(spinnerField), label, accessibilityFragment);
                spinnerField.setListener(listener);
                spinnerField.show();
            } else {
                rowView.setVisibility(View.GONE);
            }

            return spinnerField;
        }

    }
}
