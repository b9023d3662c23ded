package region;

/**
 * A partner region's code, as the settings keep it.
 */
public class RegionCode {
    public final String code;

    public RegionCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
