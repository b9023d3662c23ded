package amc.table;

/**
 * What a list table shows: its rows are on their way (LOADING), it has rows (LOADED), or it has
 * none and shows its empty message instead (EMPTY).
 */
public enum ListState {
    LOADING,
    LOADED,
    EMPTY
}
