package chain;

/** An attribute resolver backed by the screen's theme (the table adapter caches what it resolved). */
public interface ThemeAttrResolver extends AttrResolver {
}
