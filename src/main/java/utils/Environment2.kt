package utils

import atws.shared.persistent.PersistentSettings
import environment.Environment

/**
 * The running session's environment as the order screens see it: an online session (not the
 * offline one) whose user chose to see all orders keeps filled and cancelled orders listed.
 */
class Environment2 private constructor() {

    /** The session talks to a server (it is not the offline environment). */
    fun isEnabled(): Boolean = !Environment.isOffline()

    /** Filled and cancelled orders stay listed (the user's "show all orders" setting). */
    fun keepsInactiveOrders(): Boolean = PersistentSettings.instance?.getBoolean("SHOW_ALL_ORDERS", false) ?: false

    companion object {
        @JvmStatic
        val current: Environment2 = Environment2()

        /** The session's state (restricted, interactive). */
        @JvmField
        val state: EnvironmentState = EnvironmentState()

        /** Benchmark runs: any order may be cancelled (OrderUtils.isCancellationAllowed). */
        @JvmField
        val BENCHMARKS: ConfigToggle = ConfigToggle("benchmarks")
    }
}
