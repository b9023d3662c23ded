package app.attrs;

/**
 * What a screen's page keeps of its own state; a screen without page logic has the empty one.
 */
public class PageState {

    private static final PageState EMPTY = new PageState();

    public static PageState empty() {
        return EMPTY;
    }
}
