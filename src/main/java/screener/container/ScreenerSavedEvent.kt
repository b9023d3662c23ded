/*
 * One-shot event carrying the name a screener was just saved under.
 */
package screener.container

class ScreenerSavedEvent(val newScreenerName: String)
