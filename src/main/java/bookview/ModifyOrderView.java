package bookview;

/** The screen that modifies an order of the book: its colour follows the order's side. */
public interface ModifyOrderView {
    /** The colour of the order's side (buy or sell). */
    int getAccentColor();
}
