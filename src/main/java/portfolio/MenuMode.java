package portfolio;

/** How a contract details section offers its menu; sections use the default one. */
public enum MenuMode {
    DEFAULT
}
