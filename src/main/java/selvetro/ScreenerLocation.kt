package selvetro

/** A location a screener looks in, by its code (sent in a screener's run and saved with it). */
data class ScreenerLocation(private val code: String) {
    fun code(): String = code
}
