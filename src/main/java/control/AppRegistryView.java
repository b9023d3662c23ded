package control;

/** A screen that shows the session's registry (ControlRegistry keeps none). */
public interface AppRegistryView {
}
