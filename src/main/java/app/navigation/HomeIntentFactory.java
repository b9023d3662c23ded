/*
 * The home screen's intent factory: a context-only builder that adds nothing.
 */
package app.navigation;

public interface HomeIntentFactory extends ContextIntentFactory {}
