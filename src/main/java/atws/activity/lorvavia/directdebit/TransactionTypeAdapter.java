/*
 * Offers two fixed transaction types, withdrawal with flag 1 and transfer with flag 2, as one-line
 * rows and converts between the superclass's selection and a bitmask of those flags.
 * getSelectionFlags ORs the flags of the selected items. setSelectionFlags turns a mask into
 * ascending positions and hands them to setSelection. Types are matched by flag rather than by
 * object identity.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.ui.ActivityUtils;
import atws.shared.ui.MenuAdapter;

import resources.ResourceStrings;


import java.util.Arrays;
import java.util.List;

import utils.Logger;

public class TransactionTypeAdapter extends ActivityUtils {
    public final LayoutInflater inflater;
    public final TransactionType[] types = new TransactionType[2];

    public TransactionTypeAdapter(Context context) {
        super(1, 2);
        // Labels are resolved once, when the adapter is built.
        types[0] = new TransactionType(1, ResourceStrings.getString(R.string.WITHDRAWAL));
        types[1] = new TransactionType(2, ResourceStrings.getString(R.string.TRANSFER));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TransactionType getItem(int position) {
        return types[position];
    }

    @Override
    public int getItemPosition(Object obj) {
        return indexOfType((TransactionType) obj);
    }

    public int indexOfType(TransactionType transactionType) {
        if (transactionType != null) {
            for (int i = 0; i < types.length; i++) {
                // Matching by flag means a new TransactionType with flag 2 maps to position 1;
                // null or an unknown flag gives -1.
                if (types[i].flag == transactionType.flag) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public TransactionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionTypeViewHolder(parent, inflater, this);
    }

    public int getSelectionFlags() {
        int flags = 0;
        final List<TransactionType> typeList = getSelectedItems();
        if (typeList != null) {
            for (TransactionType type : typeList) {
                // With both types selected the result is 1 | 2 = 3.
                flags |= type.flag;
            }
        } else {
            // With no selection list the result stays 0.
            Logger.err("TransactionTypeAdapter.getSelectionFlags() is called while nothing selected. It should not happen.");
        }
        return flags;
    }

    // Selects the positions of all types whose flag bit is set; 0 clears the selection
    public void setSelectionFlags(int flags) {
        int[] selection = null;
        if (flags != 0) {
            // One slot per set bit; the array is filled from its end while types are scanned
            // backwards, so positions come out ascending. Example: flags 3 give size 2, then
            // selection[1] = 1 and selection[0] = 0.
            final int size = Integer.bitCount(flags);
            selection = new int[size];
            int position = size;
            for (int i = types.length - 1; i >= 0; i--) {
                if ((flags & types[i].flag) != 0) {
                    selection[--position] = i;
                }
            }
            // Leftover slots mean bits matched no type. Example: flags 5 give size 2, but only
            // type 0 matches, so selection becomes [0] and a warning is logged.
            if (position > 0) {
                selection = Arrays.copyOfRange(selection, position, size);
                Logger.warning("SelectedTypeFlags set to TransactionTypeAdapter contained bit(s) without relevant transaction type(s). Something is no ok.");
            }
        }
        // A mask of 0 passes null here.
        setSelection(selection);
    }

    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static class TransactionTypeViewHolder extends BaseViewHolder {
        public final TextView labelView;

        public TransactionTypeViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.list_item_one_line, parent, false), adapter);
            // The one-line layout's root is the TextView itself.
            labelView = (TextView) itemView;
        }

        @Override
        public void onBind(Object obj) {
            bind((TransactionType) obj);
        }

        public void bind(TransactionType item) {
            labelView.setText(item.label);
        }
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public static class TransactionType {
        public final int flag;
        public final String label;

        public TransactionType(int flag, String label) {
            this.flag = flag;
            this.label = label;
        }
    }
}
