package atws.shared.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap (pixels) between the rows of a list, none above the first.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int m_space;

    public SpacingItemDecoration(int space) {
        m_space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? m_space : 0;
    }
}
