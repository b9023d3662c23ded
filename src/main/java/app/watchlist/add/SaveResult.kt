/*
 * Holds a message and whether a watchlist save succeeded, with equality, hashing and text output
 * over both fields.
 */
package app.watchlist.add

class SaveResult(val message: String, val isSuccess: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveResult) return false
        if (message != other.message) return false
        return isSuccess == other.isSuccess
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        // Uses the usual 31-multiplier combination over the same two fields that equals compares,
        // so equal results hash alike.
        result = 31 * result + isSuccess.hashCode()
        return result
    }

    override fun toString(): String = "SaveResultEvent(message=$message, isSuccess=$isSuccess)" }
