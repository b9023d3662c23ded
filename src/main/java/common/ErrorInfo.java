package common;

/**
 * A coded error that the server or the application reports (a login refusal, for one): its code,
 * the text shown to the user, a description for the log, whether the user gets to see it, and the
 * help page that explains it.
 */
public interface ErrorInfo {
    int getCode();

    String getText();

    String getDescription();

    boolean isDisplayable();

    String getHelpUrl();
}
