package atws.activity.orders.orderconditions

/**
 * The values of one order condition as the order carries them. Each condition type keeps only the
 * fields it uses (see getCleanOrderConditionParamForResult); the others stay null.
 *
 * orderConditionDateTime is the date and time of a time condition, "yyyyMMdd-HH:mm:ss" in the
 * contract's time zone.
 */
data class OrderConditionParam(
    val conId: String? = null,
    val triggerMethod: Int? = null,
    val orderConditionComparison: String? = null,
    val orderConditionPrice: Double? = null,
    val orderConditionPercent: Double? = null,
    val volume: Int? = null,
    val shortableShares: Int? = null,
    val feeRate: Double? = null,
    val multiCdtyAndOr: String? = null,
    val conditionCon0Cnv: String? = null,
    val conditionCon0Ex: String? = null,
    val dailyPnl: Int? = null,
    val marginCushion: Int? = null,
    val orderConditionDateTime: String? = null
)
