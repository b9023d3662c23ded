package atws.shared.ui.table;

/** A cell told the width its cell gets on top of its share. */
public interface WidthAwareCell {
    void addExtraWidth(int width);
}
