/*
 * Builds and holds alert telemetry payloads whose fields are written under the snake_case keys
 * given by the Gson SerializedName annotations. AlertsTelemetryHolder is the top-level record: an
 * action name plus optional action type, source, abort flag and nested AlertInfo. The companion
 * AlertInfoFactory fills AlertInfo from an AccountProvider. Along the way it maps each of the
 * provider's conditions to an AlertCondition and reads the current account from ControlRegistry.
 * FilterAlertHolder is a separate payload for filter actions that carries only the chosen action
 * types.
 */
package telemetry

import alerts.AccountProvider
import alerts.AlertSource
import alerts.ConditionType
import com.google.gson.annotations.SerializedName
import control.ControlRegistry
import common.StringUtils
import utils.DateUtils2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Equality and hashing cover all five fields, so two holders match only when action, type, source,
 * abort flag and the nested AlertInfo all match.
 */
class AlertsTelemetryHolder(

    @SerializedName("action")
    private val alertAction: String,

    @SerializedName("action_type")
    private val actionType: String? = null,

    @SerializedName("source")
    private val source: String? = null,

    @SerializedName("alert_info")
    private val alertInfo: AlertInfo? = null,

    @SerializedName("aborted")
    private val aborted: Boolean? = null
) {
    /**
     * Every field is optional. A null field stays null here, and how it is written out is left to
     * the Gson configuration in use.
     */
    class AlertInfo(
        @SerializedName("duration")
        private val duration: Long? = null,

        @SerializedName("date")
        private val date: String? = null,

        @SerializedName("current_status")
        private val currentStatus: String? = null,

        @SerializedName("prior_status")
        private val priorStatus: String? = null,

        @SerializedName("extended_hours")
        private val extendedHours: Boolean? = null,

        @SerializedName("repeatable")
        private val repeatable: Boolean? = null,

        @SerializedName("email")
        private val email: Boolean? = null,

        @SerializedName("email_note")
        private val emailNote: Boolean? = null,

        @SerializedName("match_global_account")
        private val matchGlobalAccount: Boolean? = null,

        @SerializedName("days_active")
        private val daysActive: Long? = null,

        @SerializedName("touched_by")
        private val touchedBy: List<String>? = null,

        @SerializedName("condition_list")
        private val conditionList: List<AlertCondition>? = null,

        @SerializedName("filtered")
        private val filtered: List<String>? = null,

        @SerializedName("sorted")
        private val sorted: String? = null,

        @SerializedName("alerts_submitted")
        private val alertsSubmitted: Int? = null,

        @SerializedName("alerts_updated")
        private val alertsUpdated: Int? = null,
    ) {
        /**
         * Checks duration, date, priorStatus, the extendedHours, email, emailNote and
         * matchGlobalAccount flags, daysActive, touchedBy and conditionList. It skips
         * currentStatus, repeatable, filtered, sorted and both counters. When other is null, each
         * other?. read yields null, so the result is true only if every checked field of this
         * object is null too.
         */
        fun matchesExceptStatus(other: AlertInfo?): Boolean {
            return duration == other?.duration
                    && date == other?.date
                    && priorStatus == other?.priorStatus
                    && extendedHours == other?.extendedHours
                    && email == other?.email
                    && emailNote == other?.emailNote
                    && matchGlobalAccount == other?.matchGlobalAccount
                    && daysActive == other?.daysActive
                    && touchedBy == other?.touchedBy
                    && conditionList == other?.conditionList
                    && matchGlobalAccount == other?.matchGlobalAccount
        }

        fun getCurrentStatus(): String? {
            return currentStatus
        }

        /**
         * A null other counts as having a null current status, so this returns true when this
         * status is also null.
         */
        fun hasSameCurrentStatus(other: AlertInfo?): Boolean {
            return currentStatus == other?.currentStatus
        }

        /**
         * The exact-class check means a subclass instance never equals an AlertInfo. Equality is
         * the status check joined with matchesExceptStatus, so fields neither of them checks do
         * not affect the result.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (AlertInfo::class.java != other?.javaClass) return false
            other as AlertInfo
            return hasSameCurrentStatus(other) && matchesExceptStatus(other)
        }

        /**
         * Kotlin's hashCode on a nullable value returns 0 for null, so fields that were never set
         * still add a fixed term to the 31-based fold.
         */
        override fun hashCode(): Int {
            var result = duration.hashCode()
            result = 31 * result + date.hashCode()
            result = 31 * result + currentStatus.hashCode()
            result = 31 * result + priorStatus.hashCode()
            result = 31 * result + extendedHours.hashCode()
            result = 31 * result + repeatable.hashCode()
            result = 31 * result + email.hashCode()
            result = 31 * result + emailNote.hashCode()
            result = 31 * result + matchGlobalAccount.hashCode()
            result = 31 * result + daysActive.hashCode()
            result = 31 * result + touchedBy.hashCode()
            result = 31 * result + conditionList.hashCode()
            result = 31 * result + filtered.hashCode()
            result = 31 * result + sorted.hashCode()
            result = 31 * result + alertsSubmitted.hashCode()
            result = 31 * result + alertsUpdated.hashCode()
            return result
        }

        override fun toString(): String {
            return "AlertInfo(duration=$duration, date=$date, currentStatus=$currentStatus, priorStatus=$priorStatus, " +
                    "extendedHours=$extendedHours, repeatable=$repeatable, email=$email, emailNote=$emailNote, " +
                    "matchGlobalAccount=$matchGlobalAccount, daysActive=$daysActive, touchedBy=$touchedBy, " +
                    "conditionList=$conditionList, filtered=$filtered, sorted=$sorted, alertsSubmitted=$alertsSubmitted, " +
                    "alertsUpdated=$alertsUpdated)"
        }
    }

    /**
     * One alert condition in telemetry form. The contract identifier is written under the key
     * "conidex". typeId and triggerMethod hold API keys already mapped by buildConditions.
     */
    class AlertCondition(
        @SerializedName("type")
        private val typeId: String? = null,

        @SerializedName("conidex")
        private val conId: String? = null,

        @SerializedName("contract_description")
        private val contractDescription: String? = null,

        @SerializedName("operator")
        private val operator: String? = null,

        @SerializedName("trigger_method")
        private val triggerMethod: String? = null,

        @SerializedName("value")
        private val value: String? = null,

        @SerializedName("time_zone")
        private val timeZone: String? = null
    ) {
        /**
         * All seven fields must match. The is-check accepts subclasses, unlike the exact-class
         * check in AlertInfo.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AlertCondition) return false
            return typeId == other.typeId
                    && conId == other.conId
                    && contractDescription == other.contractDescription
                    && operator == other.operator
                    && triggerMethod == other.triggerMethod
                    && value == other.value
                    && timeZone == other.timeZone
        }

        override fun hashCode(): Int {
            var result = typeId.hashCode()
            result = 31 * result + conId.hashCode()
            result = 31 * result + contractDescription.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + triggerMethod.hashCode()
            result = 31 * result + value.hashCode()
            result = 31 * result + timeZone.hashCode()
            return result
        }

        override fun toString(): String {
            return "AlertCondition(typeId=$typeId, conidex=$conId, contractDescription=$contractDescription" +
                    ", operator=$operator, triggerMethod=$triggerMethod, value=$value, timeZone=$timeZone)"
        }

    }

    /**
     * Payload for a filter action. It lists the selected action types, and the action key is fixed
     * to "filter".
     */
    class FilterAlertHolder(
        @SerializedName("action_type")
        private val actionType: List<String>?
    ) {
        /**
         * Not a constructor parameter, so it is the same for every instance and is left out of
         * equals and hashCode.
         */
        @SerializedName("action")
        private val action = "filter"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FilterAlertHolder) return false
            return actionType == other.actionType
        }

        /**
         * A null list hashes to 0.
         */
        override fun hashCode(): Int {
            return actionType?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "FilterAlertHolder(actionType=$actionType)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlertsTelemetryHolder) return false

        if (alertAction != other.alertAction) return false
        if (actionType != other.actionType) return false
        if (source != other.source) return false
        if (alertInfo != other.alertInfo) return false
        if (aborted != other.aborted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = alertAction.hashCode()
        result = 31 * result + (actionType?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (alertInfo?.hashCode() ?: 0)
        result = 31 * result + (aborted?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AlertsTelemetryHolder(alertAction=$alertAction, actionType=$actionType, source=$source, " +
                "alertInfo=$alertInfo, aborted=$aborted)"
    }

    companion object AlertInfoFactory {
        /**
         * Dates are written as year/month/day in US locale, with the day taken in the EST5EDT
         * zone, not the device zone. For example, an instant just after midnight UTC still formats
         * as the previous day.
         */
        val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("EST5EDT")
        }

        /**
         * Keeps the provider's condition order. A null conditions() result yields an empty list.
         */
        fun buildConditions(accountProvider: AccountProvider): List<AlertCondition> {
            val conditionList = mutableListOf<AlertCondition>()
            accountProvider.conditions()?.forEach { item ->
                val aci = item as AccountProvider.ConditionInfo
                // The type makes two hops: the numeric key goes to alerts.ConditionType, then to
                // the manager's ConditionType entry with the same key. If either lookup fails,
                // typeId stays null, and the condition is still added.
                val conditionType = ConditionType.getByKey(aci.type().toInt())
                val typeId = conditionType?.let { type ->
                    AlertsTelemetryManager.ConditionType.entries.find { ctt ->
                        ctt.key == type.key()
                    }
                }?.apiKey

                val conId = aci.conidex()
                val contractDescription =
                    if ("UNKNOWN".equals(aci.contractDescription(), ignoreCase = true)) null else aci.contractDescription()
                val operator = aci.operator()
                // The trigger method key is matched to a manager TriggerMethod entry. An unmatched
                // or absent key gives a null trigger method in the output.
                val triggerMethod = aci.triggerMethod()?.let { trgMethKey ->
                    AlertsTelemetryManager.TriggerMethod.entries.find { trgMeth ->
                        trgMeth.key == trgMethKey
                    }
                }
                val value = aci.value()
                val timeZone = aci.timeZone()
                conditionList.add(
                    AlertCondition(typeId, conId, contractDescription, operator, triggerMethod?.apiKey, value, timeZone))
            }
            return conditionList
        }

        /**
         * Every argument is optional. Without a provider, only duration, date, priorStatus and
         * touchedBy can carry values, email and emailNote are false, and matchGlobalAccount is
         * false. filtered, sorted and both counters are never set here.
         */
        fun createAlertInfo(
            accountProvider: AccountProvider? = null,
            priorStatus: String? = null,
            touchedBy: List<String>? = null,
            sentOrRecievedAt: Long? = null
        ): AlertInfo {
            // Elapsed milliseconds since the alert was sent or received. For example, a timestamp
            // 2500 ms in the past gives 2500. It is null when no timestamp is passed.
            val duration =
                sentOrRecievedAt?.let { (System.currentTimeMillis() - sentOrRecievedAt) }
            val status = AlertsTelemetryManager.alertStatus(accountProvider)
            // True only when a provider exists and its account id equals the id of the account
            // that ControlRegistry currently reports.
            val matchesGlobal =
                accountProvider?.let {
                    val currentAccount = ControlRegistry.getInstance().getCurrentAccount()
                    StringUtils.isEqual(currentAccount?.accountId(), accountProvider.accountId())
                } ?: false
            val creationDateText = accountProvider?.creationDate()
            val date =
                if (StringUtils.isNotEmpty(creationDateText)) DateUtils2.parseDate(creationDateText)
                else null
            // The absolute gap between creation time and now, truncated to whole days. For
            // example, 36 hours gives 1 and 20 hours gives 0. It is null when there is no creation
            // date text or the parsed date is null.
            val daysActive =
                date?.let { TimeUnit.DAYS.convert(abs(date.time - System.currentTimeMillis()), TimeUnit.MILLISECONDS) }
            val messageText = accountProvider?.message()
            return AlertInfo(
                duration,
                dateFormat.format(Date()),
                status?.apiKey,
                priorStatus,
                accountProvider?.extendedHours(),
                accountProvider?.repeatable(),
                StringUtils.isNotEmpty(accountProvider?.email()),
                if (StringUtils.isNotEmpty(messageText) && "\$MESSAGE\$" != messageText) true else false,
                matchesGlobal,
                daysActive,
                touchedBy,
                accountProvider?.let { buildConditions(it) }
            )
        }

        /**
         * Fills only the current and prior status for status-change events. The status comes from
         * the alert source, and every other AlertInfo field stays null.
         */
        fun createStatusAlertInfo(alertSource: AlertSource, priorStatus: String?): AlertInfo {
            return AlertInfo(
                currentStatus = AlertsTelemetryManager.alertStatus(alertSource).apiKey,
                priorStatus = priorStatus
            )
        }
    }
}
