package observable

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A value that screens observe: it holds the latest value and tells its collectors of each new one.
 */
typealias ObservableState<T> = MutableStateFlow<T>

object ObservableStates {
    /** A state holding initial until it is set. */
    @JvmStatic
    fun <T> create(initial: T): ObservableState<T> = MutableStateFlow(initial)
}
