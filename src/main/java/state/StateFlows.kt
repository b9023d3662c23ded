package state

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A value that screens read and collect; its holder sets it. These are kotlinx state flows. */
typealias State<T> = StateFlow<T>
typealias ReadableState<T> = StateFlow<T>
typealias MutableState<T> = MutableStateFlow<T>

object StateFlows {
    @JvmStatic
    fun <T> create(value: T): MutableState<T> = MutableStateFlow(value)
}
