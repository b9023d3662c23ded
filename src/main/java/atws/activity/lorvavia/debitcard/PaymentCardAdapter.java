/*
 * Lists payment cards in a selectable list. Each row shows the card title and an image taken from
 * a shared BitmapFragment; a selected card gets the dimmed image and a visible separator. Rows
 * remember the selection state and bitmap source they last drew, and they redraw only when either
 * one changes. setCards and setBitmapFragment replace the data and call notifyDataSetChanged so
 * that bound rows rebind.
 */
package atws.activity.lorvavia.debitcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lorvavia.merchant.Card;

import atws.shared.ui.BaseSelectableAdapter;
import atws.shared.ui.MenuAdapter;

import java.util.Collections;
import java.util.List;

public class PaymentCardAdapter extends BaseSelectableAdapter {
    public final LayoutInflater inflater;
    public List cards;
    /**
     * May be null; rows then update their title and separator but leave the image untouched.
     */
    public BitmapFragment bitmapFragment;

    public static class CardViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final ImageView imageView;
        public final View separatorView;
        /**
         * Selection state last drawn by this row; null forces the next bind to redraw.
         */
        public Boolean checked;
        public BitmapFragment bitmapFragment;

        public CardViewHolder(LayoutInflater inflater, ViewGroup parent, MenuAdapter adapter, BitmapFragment bitmapFragment) {
            this(inflater.inflate(2131624489, parent, false), adapter, bitmapFragment);
        }

        public CardViewHolder(View itemView, MenuAdapter adapter, BitmapFragment bitmapFragment) {
            super(itemView, itemView.findViewById(2131428285), adapter);
            titleView = itemView.findViewById(2131430869);
            imageView = (ImageView) icon;
            separatorView = itemView.findViewById(2131428820);
            this.bitmapFragment = bitmapFragment;
        }

        @Override
        public void bind(Object item) {
            bindCard((Card) item);
        }

        public void bindCard(Card item) {
            titleView.setText(item.getTitle());
            // When the adapter's bitmap source changed after this row was created, the row adopts
            // the new source and resets checked. For example, a row built while the source was
            // null draws its image once setBitmapFragment supplies one.
            if (adapter instanceof PaymentCardAdapter && ((PaymentCardAdapter) adapter).bitmapFragment != bitmapFragment) {
                bitmapFragment = ((PaymentCardAdapter) adapter).bitmapFragment;
                checked = null;
            }

            // refresh selection visuals only when the selection state changed
            if (checked == null || checked != item.isSelected()) {
                checked = item.isSelected();
                separatorView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
                if (bitmapFragment != null) {
                    imageView.setImageBitmap(item.isSelected() ? bitmapFragment.getDimmedBitmap() : bitmapFragment.getRoundedBitmap());
                }
            }
        }
    }

    public PaymentCardAdapter(Context context, BitmapFragment bitmapFragment) {
        // Starts with an empty list until setCards supplies cards.
        this(context, Collections.emptyList(), bitmapFragment);
    }

    public PaymentCardAdapter(Context context, List cards, BitmapFragment bitmapFragment) {
        super(0, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
        this.bitmapFragment = bitmapFragment;
    }

    @Override
    public int getItemPosition(Object obj) {
        return indexOfCard((Card) obj);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public Card getItem(int position) {
        return (Card) cards.get(position);
    }

    public int indexOfCard(Card card) {
        // Returns -1 for a null card; otherwise returns the equals-based position, which is also
        // -1 when the card is absent.
        return card == null ? -1 : cards.indexOf(card);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(inflater, parent, this, bitmapFragment);
    }

    public void setBitmapFragment(BitmapFragment bitmapFragment) {
        this.bitmapFragment = bitmapFragment;
        notifyDataSetChanged();
    }

    public void setCards(List cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

}
