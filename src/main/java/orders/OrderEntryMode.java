package orders;

/** The kind of value an order ticket field holds (price, stop price, quantity ...): an id and its name. */
public class OrderEntryMode {
    public final int id;
    public final String name;

    public OrderEntryMode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderEntryMode && ((OrderEntryMode) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
