/*
 * Feeds a ViewPager2 with one fragment per contract details tab. The constructor takes a copy of
 * the tab descriptor list from the parent's ContractDetailsFragment4Subscription and of the
 * parent's arguments, so later rebuilds of the subscription's list do not change this adapter's
 * tabs. Each createFragment call hands the tab descriptor a fresh Bundle and the details model,
 * and page titles come from the same descriptors. It also reports the position of the fake tab for
 * FakeTabIndexProvider.
 */
package atws.activity.contractdetails4;

import common.ILogger;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import atws.util.FakeTabIndexProvider;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import utils.TaggedLogger;

public class ContractDetails4TabsPagerAdapter extends FragmentStateAdapter implements FakeTabIndexProvider {

    /**
     * The hash code in the tag tells adapter instances apart in the log.
     */
    public final ILogger logger = new TaggedLogger("ContractDetails4TabsPagerAdapter@" + hashCode());

    public final List<ContractDetails4TabDescriptor> tabs;
    public final Bundle arguments;
    public final ContractDetailsModel detailsParams;

    public ContractDetails4TabsPagerAdapter(
            ContractDetailsFragment4 parent,
            ContractDetailsModel detailsParams
    ) {
        super(parent);
        this.arguments = new Bundle(parent.getArguments());
        this.tabs = new ArrayList<>(
                getSubscription(parent).getTabDescriptors()
        );
        this.detailsParams = detailsParams;
        logger.log(".new");
    }

    /**
     * Fails fast with IllegalStateException when the parent has no subscription; a subscription of
     * another type fails the cast instead.
     */
    public final ContractDetailsFragment4Subscription getSubscription(
            ContractDetailsFragment4 parent
    ) {
        ContractDetailsFragment4Subscription subscription = (ContractDetailsFragment4Subscription) parent.subscription();

        if (subscription == null) {
            throw new IllegalStateException(".getSubscription fragment subscription was not found");
        }

        return subscription;
    }

    public ContractDetails4TabDescriptor getTabDescriptor(
            int position
    ) {
        // Turns an out-of-range position into IllegalStateException carrying the index, e.g.
        // position 5 when there are three tabs.
        try {
            return tabs.get(position);
        }
        catch (IndexOutOfBoundsException e) {
            throw new IllegalStateException("Can't find tab for index: " + position);
        }
    }

    public String getIntroDescriptor(
            int position
    ) {
        return getTabDescriptor(position).newIntroDescriptor();
    }

    @Override
    public @NonNull
    Fragment createFragment(int position) {
        logger.log(".createFragment for position: " + position);
        // An out-of-range position throws IndexOutOfBoundsException here; the null check below
        // only covers a null entry in the list.
        ContractDetails4TabDescriptor tab = tabs.get(position);
        if (tab == null) {
            throw new IllegalStateException("Can't find tab for index: " + position);
        }

        // Each fragment gets its own Bundle copy, so one fragment changing its arguments does not
        // affect the adapter's template or the other tabs.
        Fragment fragment = tab.createFragment(
                new Bundle(arguments),
                detailsParams
        );

        logger.log(".createFragment for position: " + position + ". Fragment created: " + fragment);
        return fragment;
    }

    @Override
    public int getFakeTabIndex() {
        // Compares by identity against the fake sentinel and returns the first match; e.g. tabs
        // [A, fake, B] give 1, and -1 comes back when no tab is the sentinel.
        for (int index = 0; index < getItemCount(); index++) {
            if (tabs.get(index) == ContractDetails4TabDescriptor.fake) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        int count = tabs.size();
        // ViewPager2 queries the count often, so the log line is kept behind the debug switch.
        if (ControlRegistry.isDebugLogEnabled()) {
            logger.log(".getItemCount. Count: " + count);
        }
        return count;
    }

    public CharSequence getPageTitle(int position) {
        // Goes through getTabDescriptor, so a bad position raises IllegalStateException rather
        // than IndexOutOfBoundsException.
        ContractDetails4TabDescriptor tabDescriptor = getTabDescriptor(position);
        String title = tabDescriptor.title(detailsParams);
        logger.log(".getPageTitle for position: " + position + ". Title: " + title);
        return title;
    }

}
