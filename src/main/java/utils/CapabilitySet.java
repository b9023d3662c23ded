package utils;

/**
 * A set of options or capabilities by their codes, which are also their labels in a choice.
 */
public class CapabilitySet extends StringList {

    public String getLabel(int index) {
        return getString(index);
    }

    public CharSequence[] getLabels() {
        return toArray(new CharSequence[0]);
    }

    /** The codes as an array (an order question's answers, one button each). */
    public String[] mask() {
        return toArray(new String[0]);
    }
}
