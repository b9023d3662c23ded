/*
 * Shows the screen for a failed check deposit: a title, a subtitle, an optional captured image, a
 * list of reasons and a retake button. The reasons travel in the fragment arguments set by
 * newInstance and are read back when the view is built. The bitmap can arrive before the views
 * exist or after they are cleared. setBitmap only stores it then, and createViewGuarded shows it
 * through refreshImages once m_icon and m_image are bound. ReasonAdapter turns each reason string
 * into one row.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.util.BaseUIUtil;

public class LorvaViaCheckFailedFragment extends LorvaViaBaseFragment {

    public ImageView m_icon;
    public ImageView m_image;
    /**
     * This field lives longer than the views: it survives clearRootView and is released only in
     * onBeforeDestroy.
     */
    public Bitmap m_bitmap;

    public static LorvaViaCheckFailedFragment newInstance(String[] reasons) {
        LorvaViaCheckFailedFragment fragment = new LorvaViaCheckFailedFragment();
        Bundle bundle = new Bundle();
        // createViewGuarded reads the array back with this same key, so the two strings must
        // match.
        bundle.putStringArray("LorvaViaCheckFailedFragment.reasons", reasons);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Shows the icon and the captured image only when a bitmap is available
    public final void refreshImages() {
        if (m_bitmap != null) {
            m_icon.setVisibility(View.VISIBLE);
            m_image.setImageBitmap(m_bitmap);
            m_image.setVisibility(View.VISIBLE);
        } else {
            m_icon.setVisibility(View.GONE);
            m_image.setImageBitmap(null);
            m_image.setVisibility(View.GONE);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        m_bitmap = bitmap;
        // If m_image is null the views are not bound, so the bitmap waits for createViewGuarded to
        // call refreshImages.
        if (m_image != null) {
            refreshImages();
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_lorvavia_checkdeposit_failed, container, false);

        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.UNABLE_TO_CHECK_DEPOSIT);

        TextView subtitle = root.findViewById(R.id.subtitle);
        subtitle.setText(R.string.TAKE_NEW_PHOTOS_ENSURE_FOLLOWING_ARE_MET);

        m_icon = root.findViewById(R.id.icon);
        m_icon.setImageResource(LorvaViaAlertFragment.getInfoIconRes());
        m_icon.setImageTintList(BaseUIUtil.getThemeColorStateList(
                m_icon.getContext(), R.attr.brand_primary));

        m_image = root.findViewById(R.id.image);
        // This call must come after m_icon and m_image are assigned, because refreshImages uses
        // both without a null check.
        refreshImages();

        RecyclerView recyclerView = root.findViewById(R.id.reasons_list);
        // The fragment must be built through newInstance so that the arguments and this key exist.
        String[] reasons = getArguments().getStringArray("LorvaViaCheckFailedFragment.reasons");
        recyclerView.setAdapter(new ReasonAdapter(getContext(), reasons));

        // The fragment has no navigation of its own; retaking is left to the activity's back
        // press.
        root.findViewById(R.id.retake).setOnClickListener(v -> getActivity().onBackPressed());

        return root;
    }

    @Override
    public void onBeforeDestroy() {
        super.onBeforeDestroy();
        m_bitmap = null;
    }

    @Override
    public void clearRootView() {
        super.clearRootView();
        // Nulling the views makes a later setBitmap only store the bitmap, not touch a discarded
        // layout.
        m_icon = null;
        m_image = null;
    }

    /**
     * Shows one row per reason, using the platform simple_list_item_1 layout and its text1 view.
     */
    public static class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

        public final LayoutInflater m_inflater;
        public final String[] m_reasons;

        public ReasonAdapter(Context context, String[] reasons) {
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_reasons = reasons;
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = m_inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ReasonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            // The position indexes m_reasons directly, from 0 to length minus 1.
            holder.text.setText(m_reasons[position]);
        }

        @Override
        public int getItemCount() {
            // The array must not be null; an empty array shows no rows.
            return m_reasons.length;
        }

        public static class ReasonViewHolder extends RecyclerView.ViewHolder {

            public final TextView text;

            public ReasonViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
