package utils;

/**
 * Hears the events of the host's data store (SectionStore.getDataStore): src sent event.
 */
public interface HostListener {
    void onEvent(Object src, Event event);
}
