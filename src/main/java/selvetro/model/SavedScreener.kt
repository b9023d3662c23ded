package selvetro.model

/** A screener the user saved: its id and the name the user gave it. */
data class SavedScreener(private val id: String, private val name: String) {
    fun id(): String = id

    fun name(): String = name
}
