/*
 * Persists named integer counters, each with a processed flag, as one JSON object in user
 * persistent storage. Each public CounterMgr function gets the storage API, loads the JSON through
 * loadCounters, lets a CounterType change its own entry, and writes the whole object back with
 * setCounters. After the first load, the parsed object stays in cache and every later call reuses
 * it until clearCache drops it. When no storage API is available, reads return 0 or true and
 * writes are skipped.
 */
package atws.shared.app

import atws.shared.persistent.PersistentState
import atws.shared.persistent.UserPersistentStorage
import control.ControlRegistry
import helpers.isPresent
import org.json.JSONException
import org.json.JSONObject
import utils.Logger

/** Keeps track of different counters stored in the user persistent storage. */
object CounterMgr {
    /**
     * Parsed counters object shared by all calls; null means the next loadCounters reparses from
     * storage. Changes are made on this same instance before it is saved.
     */
    private var cache: JSONObject? = null

    /**
     * Each constant names its JSON entry with counterName and caps its value at maximumValue; the
     * entry is an object holding the value under "v" and the processed flag under "p".
     */
    enum class CounterType(val counterName: String, val maximumValue: Int) {
        LOGIN("LOGIN_COUNTER", Int.MAX_VALUE),
        /**
         * LOGIN stores processed=false on every increase. ORDER_SUBMIT instead stores whether
         * trading is enabled at that moment, and its count stops at 6.
         */
        ORDER_SUBMIT("ORDER_SUBMIT_COUNTER", 6) {
            override fun increase(root: JSONObject) {
                super.increase(root, ControlRegistry.getInstance().isTradingEnabled())
            }
        };

        companion object {
            private const val VALUE = "v"
            private const val PROCESSED = "p"
        }

        /** Increase counter value. New counters SHOULD default to processed=false */
        open fun increase(root: JSONObject) {
            increase(root, false)
        }

        /** Mark logical job as processed or not. */
        fun processed(root: JSONObject, value: Boolean) {
            // A missing entry is not created, so marking a counter that was never increased has no
            // effect.
            val counter = root.optJSONObject(counterName) ?: return
            counter.put(PROCESSED, value)
        }

        /**
         * Every increase overwrites the processed flag with processedByDefault, so a LOGIN counter
         * that was marked processed becomes unprocessed again on its next increase.
         */
        fun increase(root: JSONObject, processedByDefault: Boolean) {
            val counter = root.optJSONObject(counterName)
            if (counter == null) {
                registerNew(root, processedByDefault)
                return
            }
            counter.put(PROCESSED, processedByDefault)
            val newValue = counter.getInt(VALUE) + 1
            // The value is written only while it stays within the cap: with maximumValue 6 and a
            // stored 6, newValue 7 is dropped and the count stays 6, while the flag written above
            // still changes.
            if (maximumValue >= newValue) {
                counter.put(VALUE, newValue)
            }
        }

        fun processed(root: JSONObject): Boolean {
            val counter = root.optJSONObject(counterName)
            // An absent counter counts as processed, which matches isProcessed's answer when there
            // is no storage.
            return if (counter != null) counter.optBoolean(PROCESSED) else true
        }

        /** Return current counter value. */
        fun count(root: JSONObject): Int {
            val counter = root.optJSONObject(counterName)
            // An absent counter reads as 0.
            return if (counter != null) counter.optInt(VALUE) else 0
        }

        /** Create new counter object and return new counter JSONObject. */
        fun registerNew(root: JSONObject, processedByDefault: Boolean): JSONObject {
            val counter = JSONObject()
            counter.put(PROCESSED, processedByDefault)
            counter.put(VALUE, 1)
            root.put(counterName, counter)
            return counter
        }

        /**
         * Removing the entry makes count return 0 and processed return true until the next
         * increase recreates it at 1.
         */
        open fun reset(root: JSONObject, storage: PersistentState) {
            root.remove(counterName)
        }
    }

    @JvmStatic
    fun getCount(counterType: CounterType): Int {
        val storage = UserPersistentStorage.getStorageApi()
        return if (storage != null) counterType.count(loadCounters(storage)) else 0
    }

    @JvmStatic
    fun increment(counterType: CounterType) {
        val storage = UserPersistentStorage.getStorageApi()
        if (storage != null) {
            val json = loadCounters(storage)
            counterType.increase(json)
            // The whole counters object is serialized, so every counter is written back, not only
            // the one changed.
            storage.setCounters(json.toString())
        }
    }

    @JvmStatic
    fun markProcessed(counterType: CounterType, value: Boolean) {
        val storage = UserPersistentStorage.getStorageApi()
        if (storage != null) {
            val json = loadCounters(storage)
            counterType.processed(json, value)
            storage.setCounters(json.toString())
        }
    }

    /**
     * Whether the counter is marked as processed.
     *
     * Without storage it is assumed to be true.
     */
    @JvmStatic
    fun isProcessed(counterType: CounterType): Boolean {
        val storage = UserPersistentStorage.getStorageApi()
        return if (storage != null) counterType.processed(loadCounters(storage)) else true
    }

    @JvmStatic
    fun clearCache() {
        // The next access rereads and reparses the stored string; values already saved are kept.
        cache = null
    }

    @Suppress("MemberVisibilityCanBePrivate")
    @JvmStatic
    fun resetCounter(counterType: CounterType) {
        val storage = UserPersistentStorage.getStorageApi()
        if (storage != null) {
            val json = loadCounters(storage)
            counterType.reset(json, storage)
            storage.setCounters(json.toString())
        }
    }

    /**
     * Returns the cached object when there is one. Otherwise it parses the stored string, falling
     * back to an empty object when the string is absent or not valid JSON, and caches the result
     * even when it is empty.
     */
    private fun loadCounters(storage: PersistentState): JSONObject {
        val cachedJson = cache
        if (cachedJson != null) {
            return cachedJson
        }
        val owner = storage.getCounters()
        try {
            cache = if (owner.isPresent()) JSONObject(owner) else JSONObject()
        } catch (e: JSONException) {
            // The parse error is logged and the counters start empty, so the next save overwrites
            // the bad string.
            Logger.logException(e)
            cache = JSONObject()
        }
        // Both the try and the catch branch assign cache, so the non-null assertion holds here.
        return cache!!
    }
}
