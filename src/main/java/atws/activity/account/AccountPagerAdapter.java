/*
 * Backs the account ViewPager2 with one AccountPage per ChooserHolder.ALL entry, all created in
 * the constructor and sharing one AccountModel. A pager position, an index into ChooserHolder.ALL
 * and an index into m_pages all name the same account type. Each view holder binds its ListView to
 * a page and keeps a DataSetObserver that redraws the title and sub-account footer when the page's
 * data changes. PageChangeListener, registered by attachToPager, hides the previous page and
 * points the subscription and the new page at the chosen type.
 */
package atws.activity.account;

import common.StringUtils;

import model.AccountModel;
import model.AccountPage;
import model.PageDataSource;

import account.SubAccountList;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import chooser.ChooserHolder;

import java.util.List;

import account.Account;
import account.AllocationDataHolder;

import utils.Logger;


public class AccountPagerAdapter extends RecyclerView.Adapter {

  public AccountPage[] m_pages;
  public final AccountFragment m_activity;
  public AccountModel m_acctModel;
  /**
   * Index of the last selected page, used to hide it on the next selection; set to 0 by
   * attachToPager.
   */
  public int m_currentPosition;

  public AccountPagerAdapter(AccountFragment activity, View view, AccountModel acctModel) {
    this.m_activity = activity;
    this.m_acctModel = acctModel;
    m_pages = new AccountPage[ChooserHolder.ALL.length];
    // With a null model and three entries, page 0 receives null and pages 1 and 2 receive page 0's
    // model.
    for (int i = 0; i < m_pages.length; i++) {
      m_pages[i] = new AccountPage(activity, view, m_acctModel, new PageDataSource(), 2131623977);
      if (m_acctModel == null) {
        m_acctModel = m_pages[i].getModel();
      }
    }
  }

  public ChooserHolder getPageConfig(int position) {
    return ChooserHolder.ALL[position];
  }

  /**
   * Destroys every page rather than reloading it; called from the fragment's onDestroy.
   */
  public void refreshPages() {
    for (int i = 0; i < m_pages.length; i++) {
      m_pages[i].destroy();
    }
  }

  /**
   * Returns -1 when no holder key matches the saved tab name.
   */
  public int indexOfPage(String accountTab) {
    for (int i = 0; i < ChooserHolder.ALL.length; i++) {
      if (StringUtils.isEqual(ChooserHolder.ALL[i].getKey(), accountTab)) {
        return i;
      }
    }
    return -1;
  }

  public AccountModel getAccountModel() {
    return m_acctModel;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(2131623976, parent, false);
    return new PageViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The page is prepared before the holder binds its list to it.
    getPage(position).prepare();
    ((PageViewHolder) holder).bind(position);
  }

  @Override
  public int getItemCount() {
    return m_pages.length;
  }

  public AccountPage getPage(int position) {
    return m_pages[position];
  }

  public void attachToPager(ViewPager2 pager) {
    pager.setAdapter(this);
    pager.registerOnPageChangeCallback(new PageChangeListener());
    m_currentPosition = 0;
  }

  public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    @Override
    public void onPageSelected(int position) {
      // Hides the page at the old position before switching; m_currentPosition is updated last so
      // the next call hides this page.
      AccountPage page = m_pages[m_currentPosition];
      page.onPageHidden();
      page = m_pages[position];
      ChooserHolder choice = ChooserHolder.ALL[position];
      // Assumes the fragment's current subscription is an AccountSubscription; the page index is
      // looked up before the subscription's selection changes.
      AccountSubscription sub = (AccountSubscription) m_activity.currentSubscription();
      int index = sub.indexOfAccount(choice);
      page.setSelectedIndex(index);
      sub.setSelectedItem(choice);
      page.bindModel();
      m_currentPosition = position;
    }
  }

  public class PageViewHolder extends RecyclerView.ViewHolder {

    public final ListView listView;
    public final TextView titleView;
    public final LinearLayout container;
    public final View footer;
    public final ViewSwitcher switcher;
    public DataSetObserver dataObserver;
    public AccountPage page;

    public PageViewHolder(View itemView) {
      super(itemView);

      listView = itemView.findViewById(2131427665);
      titleView = itemView.findViewById(2131428473);
      container = itemView.findViewById(2131428475);
      footer = itemView.findViewById(2131428474);
      switcher = itemView.findViewById(2131432185);

      dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
          updatePageHeader(page, listView, titleView);
        }

        @Override
        public void onInvalidated() {
          updatePageHeader(page, listView, titleView);
        }
      };
    }

    /**
     * Holders are recycled, so the observer is detached from the page it served before; the
     * IllegalStateException that DataSetObservable throws for an observer it doesn't hold is
     * ignored.
     */
    public void bind(final int position) {
      if (page != null) {
        try {
          page.unregisterDataSetObserver(dataObserver);
        } catch (IllegalStateException ignored) {
        }
      }
      page = getPage(position);
      titleView.setText(ChooserHolder.ALL[position].getName().toUpperCase());

      listView.setAdapter(page);
      page.registerDataSetObserver(dataObserver);
      // Calling the observer directly draws the header at once instead of waiting for a data
      // change.
      dataObserver.onInvalidated();

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The click uses the position captured at bind time, then reloads the fragment's current
          // page data.
          getPage(position).onHeaderClick();
          m_activity.reloadAccountData();
        }
      });

      page.attachViews(switcher, container, footer);
    }
  }

  public CharSequence getPageTitle(int position) {
    return getPageConfig(position).getName();
  }

  /**
   * Skipped with a warning when the fragment is not added, since it inflates views through the
   * fragment.
   */
  public final void updatePageHeader(AccountPage page, ListView listView, TextView titleView) {
    if (page != null && m_activity.isAdded()) {
      AccountModel model = page.getModel();

      List<SubAccountList.SubAccount> subAccounts = model.getSubAccounts();

      ViewGroup subAccountsView = listView.findViewById(2131427659);
      // The footer is found by id inside the list, added once and then reused, and hidden rather
      // than removed when there are no sub-accounts.
      if (!Logger.isEmpty(subAccounts)) {
        if (subAccountsView == null) {
          subAccountsView = (ViewGroup) m_activity.getLayoutInflater().inflate(2131623966, null);
          listView.addFooterView(subAccountsView);

        } else {
          subAccountsView.setVisibility(View.VISIBLE);
        }
        // Children are rebuilt on every update, so the footer always matches the current list.
        subAccountsView.removeAllViews();
        for (SubAccountList.SubAccount subAccount : subAccounts) {
          TextView nextSa = (TextView) m_activity.getLayoutInflater().inflate(2131623967, null);
          String key = subAccount.getKey();
          String subAccountName;
          // A non-empty key is looked up in AllocationDataHolder for its display name; otherwise,
          // or if the lookup finds nothing, the sub-account's own name is used.
          if (StringUtils.isNotEmpty(key)) {
            Account parsed = AllocationDataHolder.findAccount(key);
            subAccountName = parsed != null ? parsed.getDisplayName() : subAccount.getName();
          } else {
            subAccountName = subAccount.getName();
          }
          nextSa.setText(subAccountName);
          subAccountsView.addView(nextSa);
        }
      } else if (subAccountsView != null) {
        subAccountsView.setVisibility(View.GONE);
      }

      ChooserHolder selected = model.getSelected();

      if (selected != null) {
        // e.g. selection "individual" with sub name "Sub A" gives the title "INDIVIDUAL Sub A"; an
        // empty sub name leaves just "INDIVIDUAL".
        String titleText = selected.getName().toUpperCase();
        String selectedSubName = model.getSelectedSubName();
        if (StringUtils.isNotEmpty(selectedSubName)) {
          titleText += " " + selectedSubName;
        }
        titleView.setText(titleText);
      }

    } else {
      Logger.warn("Account adapter is changed while fragment is not added.");
    }
  }
}
