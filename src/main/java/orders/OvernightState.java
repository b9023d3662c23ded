package orders;

/** Whether the order ticket's contract can trade overnight (from its order rules). */
public enum OvernightState {
    AVAILABLE, UNAVAILABLE;

    public boolean isEnabled() {
        return this == AVAILABLE;
    }
}
