package atws.shared.persistent;

/**
 * A row of a stored settings section: its id (the key it is saved under), the title it shows and
 * the value it holds now. A plain row's value is its id; the section's custom (default) row holds
 * what the user typed, nothing until then.
 */
public class SettingsRow {
    private final String id;
    private final String title;
    private final boolean custom;
    private String value;

    public SettingsRow(String id, String title, boolean custom) {
        this.id = id;
        this.title = title;
        this.custom = custom;
        this.value = custom ? null : id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The section's custom row: the one whose value the user types. */
    public boolean isCustom() {
        return custom;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
