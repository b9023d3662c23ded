/*
 * Marks fragments that belong to the contract details 4 screen and finds them in a fragment tree.
 * collectDetails4Fragments walks a FragmentManager depth-first, adding each matching fragment and
 * then, through addWithChildren, the matching fragments of its child manager, so the result comes
 * out in pre-order. findDetails4Fragments looks only at one manager's direct fragments and returns
 * them already cast. Implementations supply the page factory, view model, section logic and
 * logger; the default methods return -1 or false, or do nothing, until overridden.
 */
package atws.activity.contractdetails4;

import common.ILogger;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.contractdetails.SectionSubscriptionHost;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;

import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface ContractDetails4FragmentHost extends ContractDetails4RecordAware {

    static boolean isDetails4Fragment(
            Fragment f
    ) {
        return f instanceof ContractDetails4FragmentHost;
    }

    /**
     * The cast throws ClassCastException for any other fragment, so callers test with
     * isDetails4Fragment or isDetails4FragmentType first, as findDetails4Fragments does.
     */
    static ContractDetails4FragmentHost asDetails4Fragment(
            Fragment f
    ) {
        return (ContractDetails4FragmentHost) f;
    }

    static boolean isDetails4FragmentType(
            Fragment f
    ) {
        return f instanceof ContractDetails4FragmentHost;
    }

    static List<Fragment> collectDetails4Fragments(
            FragmentManager fm
    ) {
        final List<Fragment> allChildren = new ArrayList<>();
        // A fragment that does not implement the interface is skipped together with its whole
        // subtree, so matches nested under a plain fragment are not found. Example: host H with
        // child host C, and plain P with child host Q, yields [H, C].
        fm.getFragments()
                .stream()
                .filter(ContractDetails4FragmentHost::isDetails4Fragment)
                .forEach(
                        fr -> addWithChildren(allChildren, fr)
                );
        return allChildren;
    }

    static void addWithChildren(
            List<Fragment> allChildList,
            Fragment fragment
    ) {
        allChildList
                .add(fragment);

        allChildList
                .addAll(
                        collectDetails4Fragments(fragment.getChildFragmentManager())
                );
    }

    static List<ContractDetails4FragmentHost> findDetails4Fragments(
            FragmentManager fm,
            Predicate<Fragment> pr
    ) {
        // The caller's predicate runs before the type filter, so it sees every direct fragment,
        // including ones the type filter later drops.
        return fm
                .getFragments()
                .stream()
                .filter(
                        pr
                )
                .filter(
                        ContractDetails4FragmentHost::isDetails4FragmentType
                )
                .map(ContractDetails4FragmentHost::asDetails4Fragment)
                .collect(Collectors.toList());
    }

    SectionSubscriptionHost getPageFactory();

    ContractDetailsViewModel getFragmentSubscription();

    ContractDetails4SectionFragLogic getSectionLogic();

    ILogger getLogger();

    /**
     * Fragment already provides this method and the two below, so a Fragment subclass satisfies
     * them without extra code.
     */
    Bundle getArguments();

    Context getContext();

    Fragment getParentFragment();

    default int getDefaultTabIndex() {
        return -1;
    }

    default boolean isTabsEditable() {
        return false;
    }

    default void onRecordChanged(Record record) {
        // no-op
    }

    default boolean isRefreshBlocked() {
        return false;
    }

    default void onLayoutReady() {
        // no-op
    }

}
