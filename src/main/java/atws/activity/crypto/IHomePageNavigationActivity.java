package atws.activity.crypto;

/** A screen that hosts the homepage and can move it to one of its sections. */
public interface IHomePageNavigationActivity {
    /** The sections of the homepage, as the page names them (lower case). */
    enum HomepageSection { SHORTCUTS, PORTFOLIO, WATCHLIST, NEWS }

    boolean hasHomePage();

    void showHomepageSection(HomepageSection section);
}
