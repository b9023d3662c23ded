package fyiconfig;

/**
 * The values of one notification setting (FyiType): its lowest and highest value, and for the
 * service's own configuration the step the user moves it by. encode() gives "min|max" or
 * "min|max|step", the form the settings screen parses.
 */
public final class FyiBounds {
    private final float m_min;
    private final float m_max;
    private final String m_step;

    public FyiBounds(float min, float max) {
        this(min, max, null);
    }

    /** step as the service writes it ("0.05"): its digits after the point are the value's decimals. */
    public FyiBounds(float min, float max, String step) {
        m_min = min;
        m_max = max;
        m_step = step;
    }

    public float getMin() {
        return m_min;
    }

    public float getMax() {
        return m_max;
    }

    public String encode() {
        String bounds = m_min + "|" + m_max;
        return m_step != null ? bounds + "|" + m_step : bounds;
    }

    @Override
    public String toString() {
        return encode();
    }
}
