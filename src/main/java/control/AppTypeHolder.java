package control;

/**
 * Holds the application's type (flavour) for the shared layer; AppType keeps the flags it is made of.
 */
public interface AppTypeHolder {
}
