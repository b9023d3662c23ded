package atws.shared.ui.component;

/** One price of a wheel: its value and the text it shows. */
public class WheelItem {
    public final double value;
    public final String text;

    public WheelItem(double value, String text) {
        this.value = value;
        this.text = text;
    }
}
