package atws.shared.sydalio;

/**
 * The table chooser a row's column header is asked for (ColumnTitleProvider). Its callers use it
 * as a key only.
 */
public interface SydaLioItem {
}
