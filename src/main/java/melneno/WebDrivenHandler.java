package melneno;

/** Handles what the server sends for a server-driven page before the page gets it (a page may have none). */
public interface WebDrivenHandler {
}
