package atws.shared.web;

/** What runs a web app page in a web view: the chrome client tells it the page's title and loading progress. */
public interface WebAppProcessor {
    void showTitle(String title);

    void onProgress(int percent);
}
