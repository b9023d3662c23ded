package changes

import control.ControlRegistry
import portfolio.Position
import uportfolio.UPortfolioType

/**
 * Tells a portfolio screen which positions changed since it last asked: those of the session's
 * portfolio whose size differs from what the previous request saw, new ones included, and those no
 * longer held. The first request sees every position as changed.
 */
object ChangeNotifier {

    interface Callback {
        fun onFail(message: String)

        /** data: the changed positions (a List of Position), the ones gone as their last seen Position. */
        fun onDone(data: Any)
    }

    private val lastSeen = HashMap<String, Position>()
    private val lastSizes = HashMap<String, String?>()

    @Synchronized
    fun request(callback: Callback) {
        val portfolio = ControlRegistry.getInstance().getPortfolio(UPortfolioType.COMMON)
        if (portfolio == null) {
            callback.onFail("no portfolio yet")
            return
        }
        val current = portfolio.positions
        val changes = ArrayList<Position>()
        val keys = HashSet<String>()
        for (position in current) {
            val key = position.key ?: continue
            keys.add(key)
            if (!lastSizes.containsKey(key) || lastSizes[key] != position.positionSize) {
                changes.add(position)
            }
        }
        lastSeen.filterKeys { it !in keys }.values.forEach { changes.add(it) }
        lastSeen.clear()
        lastSizes.clear()
        for (position in current) {
            val key = position.key ?: continue
            lastSeen[key] = position
            lastSizes[key] = position.positionSize
        }
        callback.onDone(changes)
    }
}
