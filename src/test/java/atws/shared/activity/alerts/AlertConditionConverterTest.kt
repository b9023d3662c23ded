package atws.shared.activity.alerts

import atws.activity.orders.orderconditions.OrderCondition
import atws.activity.orders.orderconditions.OrderConditionParam
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The conditions of an alert go to the server on the alert (each joined to the next by "a", "o",
 * the last by "n") and come back from it as the conditions screen had them.
 */
@RunWith(RobolectricTestRunner::class)
class AlertConditionConverterTest {

    @Test
    fun conditionsComeBackFromTheAlertWithTheirJoins() {
        val conditions = listOf(
            OrderCondition(AlertConditionType.CONDITION_MARGIN.key(), null,
                OrderConditionParam(orderConditionComparison = "<=", marginCushion = 10)),
            OrderCondition(AlertConditionType.CONDITION_TIME.key(), "and",
                OrderConditionParam(orderConditionComparison = ">=", orderConditionDateTime = "20261217-12:00:00")),
            OrderCondition(AlertConditionType.CONDITION_TRADE.key(), "or",
                OrderConditionParam(multiCdtyAndOr = "ANY", conditionCon0Cnv = "STK", conditionCon0Ex = "IBM"))
        )

        val wrapped = AlertConditionConverter.wrapConditions(conditions, emptyList())

        assertEquals(listOf("a", "o", "n"), wrapped.map { it.condition().conjunction() })
        assertEquals("IBM@*", wrapped[2].condition().conidEx())
        assertEquals(conditions, AlertConditionConverter.toOrderConditions(wrapped))
    }
}
