package rest;

/**
 * The result of a REST call that answers without content (a delete).
 */
public final class EmptyResult {
}
