package atws.util;

/** A pager with a place holder page (a tab that shows nothing): its index, or -1 when it has none. */
public interface FakeTabIndexProvider {
    int getFakeTabIndex();
}
