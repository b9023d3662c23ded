package atws.shared.ui.component;

/**
 * The host of a quantity slider (the wheel editor): what the user picks on it.
 */
public interface SliderHost {

    interface Listener {
        /** The shares side of the cash/shares switch was picked. */
        void onSharesSelected();

        /** The cash side of the cash/shares switch was picked. */
        void onDollarSelected();

        void onValueSelected(double value);

        void dismiss();
    }
}
