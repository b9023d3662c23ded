package orders

import account.AllocationDataHolder
import control.ControlRegistry
import org.json.JSONObject

/**
 * The account data of the order screens, per account: the first listener of an account asks the
 * server for it (an account data request for the order's page); each answer is cached and handed
 * to the account's listeners, a failure to them as an error. Removing the last listener of an
 * account drops its listeners; the cache stays for getCachedAccountRelatedDataForAccount.
 */
object AccountRelatedDataManager {
    private val listeners = HashMap<String, MutableList<AccountDataListener>>()
    private val cache = HashMap<String, AccountRelatedData>()

    @JvmStatic
    fun addListener(accountId: String?, orderId: String?, listener: AccountDataListener) {
        val key = accountId ?: return
        val first: Boolean
        val cached: AccountRelatedData?
        synchronized(this) {
            val list = listeners.getOrPut(key) { ArrayList() }
            if (!list.contains(listener)) list.add(listener)
            first = list.size == 1
            cached = cache[key]
        }
        if (cached != null && listener.isImmediate) listener.onData(cached)
        if (first) request(key, orderId)
    }

    @JvmStatic
    fun removeListener(accountId: String?, listener: AccountDataListener) {
        val key = accountId ?: return
        synchronized(this) {
            val list = listeners[key] ?: return
            list.remove(listener)
            if (list.isEmpty()) listeners.remove(key)
        }
    }

    @JvmStatic
    fun getCachedAccountRelatedDataForAccount(accountId: String?): AccountRelatedData? =
        synchronized(this) { if (accountId == null) null else cache[accountId] }

    private fun request(accountId: String, orderId: String?) {
        val account = AllocationDataHolder.findAccount(accountId) ?: return
        ControlRegistry.getInstance().sendAccountMessage(account, orderId ?: PAGE, object : account.AccountDataCallback {
            override fun onData(data: JSONObject) {
                val answer = AccountRelatedData(accountId, data)
                val current = synchronized(this@AccountRelatedDataManager) {
                    cache[accountId] = answer
                    listeners[accountId]?.toList().orEmpty()
                }
                current.forEach { it.onData(answer) }
            }

            override fun onFail(error: String?) {
                val current = synchronized(this@AccountRelatedDataManager) { listeners[accountId]?.toList().orEmpty() }
                current.forEach { it.onError(error) }
            }
        })
    }

    /** The page of an account data request that has no order yet. */
    private const val PAGE = "ORD"
}
