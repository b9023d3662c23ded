package atws.activity.melneno;

/** A screen that shows windows a page opens: it closes them when the page asks. */
public interface WebAppHost {
    void closeWindow();
}
