package atws.shared.ui;

/**
 * The adapter that a ViewHolderBase.Holder belongs to.
 */
public interface HolderAdapter {
    Object getItemAt(int position);

    int getItemCount();
}
