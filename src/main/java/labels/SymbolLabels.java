package labels;

import resources.ResourceStrings;

/**
 * The labels of a symbol column: its title (the "Symbol" text).
 */
public final class SymbolLabels {
    public static final SymbolLabels INSTANCE = new SymbolLabels();

    private SymbolLabels() {
    }

    public String getTitle() {
        return ResourceStrings.symbolTitle();
    }
}
