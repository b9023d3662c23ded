package melneno;

/** Gives the URL of a web page. */
public interface UrlProvider {
    String url();
}
