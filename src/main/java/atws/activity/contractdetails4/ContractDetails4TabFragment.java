/*
 * Hosts one contract-details tab. It reads its tab descriptor in onAttach, builds the section list
 * in onCreateGuarded2, and on each loaded record adds a child fragment for every allowed,
 * user-visible section in one transaction. Later records are pushed into the section fragments
 * already present, and dialog creation and dialog results are offered to the sections before the
 * base class. A local "bottomSheetHeightChanged" broadcast resizes the container; the receiver is
 * registered on create and unregistered in onDestroy.
 */
package atws.activity.contractdetails4;

import atws.app.R;
import common.StringUtils;

import resources.ResourceStrings;

import subscription.SectionSubscription;

import account.Account;
import account.AccountSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.ViewSizeUtil;
import atws.util.AppUiUtil;

import control.FieldFilter;
import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;

import utils.ValuePair;

public class ContractDetails4TabFragment extends ContractDetails4BaseFragment<SectionSubscription> implements AccountSelectionListener {


   /**
    * A null intent or missing extras passes a null height; extras without "heightValue" yield 0,
    * the Bundle.getInt default.
    */
   public final BroadcastReceiver heightReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Integer height = null;
         if (intent != null && intent.getExtras() != null) {
            height = intent.getExtras().getInt("heightValue");
         }
         updateHeight(height);
      }
   };

   /**
    * Set in onAttach from the "tab_key" argument, before onCreateGuarded2 reads it to build the
    * sections.
    */
   public ContractDetails4TabDescriptor tabDescriptor;

   public List<ContractDetails4SectionDescriptor> sections;
   /**
    * Together with lastRecordKey, this skips rebuilding when the same record is loaded again;
    * onCreateGuarded2 resets it to false.
    */
   public boolean contentLoaded;
   public ViewGroup containerView;
   public String lastRecordKey;

   public int getLayoutResId() {
      return R.layout.contract_details_4_tab_fragment_layout;
   }

   public int getContainerId() {
      return R.id.container;
   }

   public boolean showsDividers() {
      return true;
   }

   public final boolean isSectionAllowed(Record contractRecord, ContractDetails4SectionDescriptor section) {
      return section.sectionAllowed(contractRecord, tabDescriptor);
   }

   @Override
   public void onRecordLoaded(Record record, FieldFilter fieldFilter) {
      // The key is read before the destroyed check, so a null record throws here even on a
      // destroyed fragment.
      String recordKey = record.getSnapshotKeys();
      if (isDestroyed2()) {
         return;
      } else {
         // No refresh is needed when the sections were already added for the same record key
         if (contentLoaded && StringUtils.isEqual(recordKey, lastRecordKey)) {
            return;
         }
      }

      // Marks the record key as handled before sections are added, so a repeat call with the same
      // key returns early.
      contentLoaded = true;
      lastRecordKey = recordKey;

      FragmentManager fragmentManager = getChildFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // sections stays null until onCreateGuarded2 runs; in that case nothing is added.
      if (sections != null && tabDescriptor != null) {
         sections
               .stream()
               .filter(section -> isSectionAllowed(record, section))
               .filter(ContractDetails4SectionDescriptor::showsToUser)
               .forEach(section -> addSectionFragment(fragmentManager, record, transaction, section));
      }

      // commitNow runs synchronously, so the added sections can be found by tag as soon as this
      // method returns; an empty transaction is skipped.
      if (!transaction.isEmpty()) {
         transaction.commitNow();
      }
   }

   /**
    * A section is added only when no fragment with its tag exists. A later record with a new key
    * therefore adds only sections that are missing, and existing ones keep their original
    * arguments.
    */
   public final void addSectionFragment(FragmentManager fragmentManager, Record record, FragmentTransaction transaction, ContractDetails4SectionDescriptor section) {
      String sectionTag = section.fragmentTag();
      Fragment f = fragmentManager.findFragmentByTag(sectionTag);
      if (f == null) {
         f = section.createFragment();
         Bundle args = prepareFragmentBundle(section, record);
         f.setArguments(args);
         transaction.add(R.id.container, f, sectionTag);
      }
   }

   private Bundle prepareFragmentBundle(ContractDetails4SectionDescriptor section, Record record) {
      // requireArguments throws if the fragment has no arguments; a missing counter or carousel
      // index defaults to Integer.MAX_VALUE.
      return ContractDetails4SectionDescriptor.prepareFragmentBundle(section, record, getSectionLogic().requireContractDetailsData(), ContractDetails4SectionDescriptor.SectionPosition.MAIN, requireArguments().getInt("atws.intent.counter", Integer.MAX_VALUE), requireArguments().getInt("atws.activity.contractdetails4.carousel_idx", Integer.MAX_VALUE));
   }

   /**
    * Sections come from contractDetailsSubscribers rather than the stored list. A section with no
    * fragment yet yields null from findSectionFragment and is dropped by the instanceof filter, so
    * only hosts already added receive the record.
    */
   public void pushRecordToSections(Record record) {
      if (tabDescriptor != null) {
         FragmentManager fragmentManager = getChildFragmentManager();
         tabDescriptor.contractDetailsSubscribers(getSectionLogic().requireContractDetailsData())
               .filter(section -> isSectionAllowed(record, section))
               .filter(ContractDetails4SectionDescriptor::showsToUser)
               .map(section -> findSectionFragment(fragmentManager, section))
               .filter(ContractDetails4TabFragment::isSectionFragment)
               .forEach(fragment -> pushRecord(record, fragment));
      }
   }

   private static void pushRecord(Record record, Fragment fragment) {
      ContractDetails4FragmentHost host = (ContractDetails4FragmentHost) fragment;
      host.onRecordChanged(record);
   }

   private static boolean isSectionFragment(Fragment fragment) {
      return fragment instanceof ContractDetails4FragmentHost;
   }

   private static Fragment findSectionFragment(FragmentManager fragmentManager, ContractDetails4SectionDescriptor section) {
      return fragmentManager.findFragmentByTag(section.fragmentTag());
   }

   @Override
   public void onCreateGuarded2(Bundle savedInstanceState) throws JSONException {
      super.onCreateGuarded2(savedInstanceState);
      // Depends on tabDescriptor having been set in onAttach.
      sections = tabDescriptor.getSections(getSectionLogic().requireContractDetailsData());
      contentLoaded = false;

      Context context = getContext();
      if (context != null) {
         // Without a context no receiver is registered, so height broadcasts are not received.
         LocalBroadcastManager.getInstance(context).registerReceiver(heightReceiver, new IntentFilter("bottomSheetHeightChanged"));
      }
   }

   @Override
   public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View parentView = inflater.inflate(getLayoutResId(), container, false);

      if (showsDividers()) {
         LinearLayout linearLayoutContainer = parentView.findViewById(R.id.container);
         linearLayoutContainer.setDividerDrawable(AppCompatResources.getDrawable(parentView.getContext(), R.drawable.header_divider));
         linearLayoutContainer.setDividerPadding(ResourceStrings.getDimensionPixelSize(R.dimen.details_sections_padding));
         linearLayoutContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
      }
      return parentView;
   }

   /**
    * Applies the given height to the container view and relayouts it when its size changed.
    */
   private void updateHeight(Integer height) {
      // The container is found lazily and cached; clearRootView resets the cache so a recreated
      // view is looked up again.
      if (containerView == null) {
         View view = findViewById(getContainerId());
         if (view instanceof ViewGroup) {
            containerView = (ViewGroup) view;
         }
      }
      ViewGroup container = containerView;
      // Width is left null so only height changes; requestLayout runs only when
      // ViewSizeUtil.updateSize returns true.
      if (container != null && ViewSizeUtil.updateSize(container, new ValuePair(null, null), new ValuePair(null, height))) {
         containerView.requestLayout();
      }
   }

   private static Fragment findFragmentByTag(FragmentManager childFragmentManager, String tag) {
      return childFragmentManager.findFragmentByTag(tag);
   }

   private static boolean isBaseFragment(Fragment fragment) {
      return fragment instanceof ActivityCallbacks;
   }

   private static ActivityCallbacks asBaseFragment(Fragment fragment) {
      return (ActivityCallbacks) fragment;
   }

   public final List<ActivityCallbacks> getSectionFragments() {
      FragmentManager fragmentManager = getChildFragmentManager();
      // Null sections give an empty list; sections whose fragment is missing or does not implement
      // ActivityCallbacks are left out.
      return sections != null
            ? sections.stream()
            .map(ContractDetails4SectionDescriptor::fragmentTag)
            .map(tag -> findFragmentByTag(fragmentManager, tag))
            .filter(ContractDetails4TabFragment::isBaseFragment)
            .map(ContractDetails4TabFragment::asBaseFragment)
            .collect(Collectors.toList())
            : new ArrayList<>();
   }

   @Override
   public boolean onDialogResult(int requestCode, Dialog dialog, Bundle savedInstanceState) {
      // anyMatch stops at the first section that handles the result, and super is asked only when
      // no section does.
      return getSectionFragments()
            .stream()
            .anyMatch(f -> f.onDialogResult(requestCode, dialog, savedInstanceState))
            || super.onDialogResult(requestCode, dialog, savedInstanceState);
   }

   @Override
   public Dialog createDialog(int id, Bundle args, Activity activity) {
      // Sections are asked in list order and the first non-null dialog wins; the base class builds
      // the dialog only when every section returns null.
      Optional<Dialog> result = getSectionFragments()
            .stream()
            .map(f -> f.createDialog(id, args, activity))
            .filter(Objects::nonNull)
            .findFirst();
      return result.orElseGet(() -> super.createDialog(id, args, activity));
   }

   @Override
   public void clearRootView() {
      containerView = null;
      super.clearRootView();
   }

   @Override
   public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
      super.onViewCreatedGuarded(view, savedInstanceState);
      updateHeight(getDefaultTabIndex());
   }

   @Override
   public void accountSelected(Account account) {
      AppUiUtil.notifyAccountSelected(getChildFragmentManager(), account);
   }

   private boolean isVisibleFragment(Fragment f) {
      return f.isVisible();
   }

   @Override
   public boolean isTabsEditable() {
      // True when any visible details-4 child fragment reports editable tabs; no visible child
      // gives false.
      return ContractDetails4FragmentHost.findDetails4Fragments(getChildFragmentManager(), this::isVisibleFragment)
            .stream()
            .anyMatch(ContractDetails4FragmentHost::isTabsEditable);
   }

   @Override
   public SectionSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey,
                                                ContractDetails4SectionFragLogic sectionLogic,
                                                ContractDetailsModel requestData, Object... args) {
      // The extra args are ignored; every tab subscription uses the TAB_CONTAINER section
      // position.
      return new SectionSubscription(subscriptionKey, sectionLogic, requestData, ContractDetails4SectionDescriptor.TAB_CONTAINER);
   }

   @Override
   public void onAttach(Context context) {
      Bundle args = requireArguments();
      // Assigned before super.onAttach so the descriptor is set before any later lifecycle step
      // reads it.
      tabDescriptor = ContractDetails4TabDescriptor.valueOf(args.getString("tab_key"));
      super.onAttach(context);
   }

   @Override
   public void onDestroy() {
      Context context = getContext();
      if (context != null) {
         // Matches the registration in onCreateGuarded2; a null context skips it, as registration
         // does.
         LocalBroadcastManager.getInstance(context).unregisterReceiver(heightReceiver);
      }
      super.onDestroy();
   }

   @Override
   public String getFragmentName() {
      return "ContractDetails4TabFragment";
   }

   @Override
   public BaseSubscription.SubscriptionKey createSubscriptionKey2(String name, BaseSubscription.SubscriptionKey parentKey, int instanceNum) {
      // Appending the tab code gives tabs with different codes different subscription key names
      // under the same parent.
      return super.createSubscriptionKey2(name + "_" + tabDescriptor.code(), parentKey, instanceNum);
   }

}
