package atws.shared.activity.config;

/** Builds the settings screen's entries for the session (kept by ControlRegistry until cleared). */
public class SettingsBuilder {
}
