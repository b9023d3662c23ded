package webapp;

/** What a web app page may offer beside its content (listed in its context's actions). */
public enum WebAction {
    SHOW_CONTACT_US
}
