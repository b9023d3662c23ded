/*
 * Feeds the settings tabs to the ViewPager2, one page per tab. The view type equals the position,
 * so onCreateViewHolder receives the page index and builds that tab's view once. onBindViewHolder
 * has nothing to do because each page's content is built in createView and never rebound.
 */
package app.dalbedex;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import resources.ResourceStrings;

public class DalbeDexPagerAdapter extends RecyclerView.Adapter<DalbeDexPagerAdapter.PageViewHolder> {
    private DalbeDexTab[] m_dalbeDexTabs;

    public DalbeDexPagerAdapter(DalbeDexTab[] pages) {
        m_dalbeDexTabs = pages;
    }

    @Override
    public DalbeDexPagerAdapter.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DalbeDexPagerAdapter.PageViewHolder(m_dalbeDexTabs[viewType].createView(parent));
    }

    @Override
    public void onBindViewHolder(DalbeDexPagerAdapter.PageViewHolder holder, int position) {}

    /**
     * Returning the position makes each page its own view type, so the view built for one tab is
     * never reused for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public CharSequence getPageTitle(int position) {
        return ResourceStrings.getString(m_dalbeDexTabs[position].getTitleRes());
    }

    @Override
    public int getItemCount() {
        return m_dalbeDexTabs.length;
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(View v) {
            super(v);
        }
    }
}
