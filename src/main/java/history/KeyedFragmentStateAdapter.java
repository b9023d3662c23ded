package history;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * A pager of fixed page kinds whose item id is the kind with a key of its own: incrementPage gives
 * a kind a new key, so the pager takes it for a new item and asks its fragment again. The keys
 * survive a recreation through saveModifiers and the constructor's state.
 */
public abstract class KeyedFragmentStateAdapter extends FragmentStateAdapter {

    private static final String KEYS = "history.KeyedFragmentStateAdapter.keys";

    private final SparseIntArray m_pageKeys = new SparseIntArray();

    protected KeyedFragmentStateAdapter(Fragment fragment, Bundle state) {
        super(fragment);
        initDefaults(m_pageKeys);
        int[] saved = state != null ? state.getIntArray(KEYS) : null;
        if (saved != null) {
            for (int i = 0; i + 1 < saved.length; i += 2) {
                m_pageKeys.put(saved[i], saved[i + 1]);
            }
        }
    }

    /** The keys that the page kinds start with (by ordinal); none is 0. */
    public void initDefaults(SparseIntArray pageKeys) {
    }

    /** The page kind ordinal gets a new key: its fragment is made again. */
    public void incrementPage(int pageOrdinal) {
        m_pageKeys.put(pageOrdinal, m_pageKeys.get(pageOrdinal) + 1);
    }

    /** The item id of a page kind: its ordinal and its current key. */
    public long getPageKey(Enum<?> page) {
        return ((long) page.ordinal() << 32) | (m_pageKeys.get(page.ordinal()) & 0xffffffffL);
    }

    /** The keys, for the state that a recreated adapter starts from. */
    public Bundle saveModifiers() {
        int[] saved = new int[m_pageKeys.size() * 2];
        for (int i = 0; i < m_pageKeys.size(); i++) {
            saved[2 * i] = m_pageKeys.keyAt(i);
            saved[2 * i + 1] = m_pageKeys.valueAt(i);
        }
        Bundle state = new Bundle();
        state.putIntArray(KEYS, saved);
        return state;
    }
}
