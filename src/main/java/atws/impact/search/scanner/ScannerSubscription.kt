package atws.impact.search.scanner

import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import control.ControlRegistry
import customrequest.ActionCommand
import org.json.JSONArray
import org.json.JSONObject

/**
 * The filters page of one ScannerType: asks the server for the type's filters (m_filtersFixId)
 * and hands them, with the selection stored last time, to its ScannerFiltersFragment.
 */
class ScannerSubscription(key: BaseSubscription.SubscriptionKey, val type: ScannerType) : ActionHelper(key) {
    private var options: Array<ScannerOption>? = null
    private var requestId: String? = null

    override fun subscribe() {
        if (options == null && requestId == null) {
            requestId = ControlRegistry.getInstance().sendMessageWithCallback(type.m_filtersFixId, null, object : ActionCommand.Callback {
                override fun onSuccess(result: JSONArray) {
                    val list = (0 until result.length()).mapNotNull { result.optJSONObject(it)?.let(::ScannerOption) }
                    postToUi { requestId = null; options = list.toTypedArray(); push() }
                }

                override fun onFail(error: String?) {
                    logger().log("filters failed: $error")
                    postToUi { requestId = null; push() }
                }
            })
        }
        push()
    }

    override fun unsubscribe() {
        requestId?.let { ControlRegistry.getInstance().sendDispatcherText(it) }
        requestId = null
    }

    private fun push() {
        (fragment() as? ScannerFiltersFragment)?.setItems(options, savedOptions(), requestId != null)
    }

    /** The selection stored by the filters page's action (ScannerFiltersFragment.FIELD_SEPARATOR between options). */
    private fun savedOptions(): List<SelectedOption> = UserPersistentStorage.getStorageApi()?.getSetting(type.m_name)
        ?.split(ScannerFiltersFragment.FIELD_SEPARATOR)?.filter { it.isNotEmpty() }?.map { SelectedOption(JSONObject(it)) } ?: emptyList()

    /** A filter the server offers: its id and its name. */
    class ScannerOption(json: JSONObject) {
        val id: String = json.getString("id")
        val name: String = json.optString("name", id)
    }

    /** A chosen filter, stored and sent as its JSON ({"id"}). */
    class SelectedOption(private val json: JSONObject) {
        constructor(option: ScannerOption) : this(JSONObject().put("id", option.id))

        val id: String get() = json.optString("id")

        fun toJson(): JSONObject = json

        override fun toString(): String = json.toString()
    }
}
