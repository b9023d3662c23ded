/*
 * Wraps a single error message string behind a read-only getter.
 */
package app.screener.edit

class ErrorMessage(private val message: String) {
    fun getMessage(): String = message
}
