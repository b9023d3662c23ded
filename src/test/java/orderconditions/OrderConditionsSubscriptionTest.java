package orderconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import atws.activity.orders.orderconditions.ConditionCellItem;
import atws.activity.orders.orderconditions.ConditionsAdapter;
import atws.activity.orders.orderconditions.IConditionItem;
import atws.activity.orders.orderconditions.OrderCondition;
import atws.activity.orders.orderconditions.OrderConditionType;
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams;
import atws.activity.orders.orderconditions.OrderConditionsMessage;
import atws.activity.orders.orderconditions.OrderConditionsSubscription;
import atws.shared.activity.base.BaseSubscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conditions editor: an order's saved conditions come back as its groups (a condition whose type
 * the order may no longer have is dropped and its "or" passes to the next one), the message built
 * back from them is unchanged, every row of the list binds, and deleting a condition counts as a change.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConditionsSubscriptionTest {

    @Test
    public void savedConditionsComeBackAndADeletionIsAChange() {
        String saved = "{\"details\":{\"isOptionSelected\":false,\"allowExtHours\":false,\"conditions\":["
                + "{\"type\":\"MARGIN_C\",\"param\":{\"marginCushion\":20}},"
                + "{\"type\":\"DAILY_PNL\",\"checkMethod\":\"and\",\"param\":{\"dailyPnl\":-100}},"
                + "{\"type\":\"VOL\",\"checkMethod\":\"or\",\"param\":{\"volume\":5}},"
                + "{\"type\":\"DATETIME\",\"checkMethod\":\"and\",\"param\":{\"orderConditionDateTime\":\"20990101-12:00:00\"}}]}}";
        String available = "{\"conditions\":[{\"key\":\"MARGIN_C\"},{\"key\":\"DAILY_PNL\"},{\"key\":\"DATETIME\"}]}";
        OrderConditionsSubscription subscription = new OrderConditionsSubscription(new BaseSubscription.SubscriptionKey("conditions"),
                new OrderConditionsFragmentParams(saved, available, true, true, "DAY", false, true, "U1", "", Collections.emptyList(), null, null, false));

        assertEquals("[MARGIN_C null 20, DAILY_PNL and -100, DATETIME or 20990101-12:00:00]", describe(subscription.buildOrderConditionsMessage()));
        assertFalse(subscription.hasUnsavedChanges());

        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), atws.app.R.style.AppTheme);
        ConditionsAdapter adapter = new ConditionsAdapter(context, subscription);
        adapter.submitList(subscription.getStateValue().getConditionsItems());
        assertEquals(subscription.getStateValue().getConditionsItems().size(), adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(i)), i, new ArrayList<>());
        }

        for (IConditionItem item : subscription.getStateValue().getConditionsItems()) {
            if (item instanceof ConditionCellItem && ((ConditionCellItem) item).getConditionType() == OrderConditionType.DAILY_PNL) {
                subscription.deleteCondition(((ConditionCellItem) item).getCellRefId(), false);
            }
        }
        assertEquals("[MARGIN_C null 20, DATETIME or 20990101-12:00:00]", describe(subscription.buildOrderConditionsMessage()));
        assertTrue(subscription.hasUnsavedChanges());
    }

    private static String describe(OrderConditionsMessage message) {
        List<String> conditions = new ArrayList<>();
        for (OrderCondition condition : message.getDetails().getConditions()) {
            Object value = condition.getParam().getMarginCushion() != null ? condition.getParam().getMarginCushion()
                    : condition.getParam().getDailyPnl() != null ? condition.getParam().getDailyPnl() : condition.getParam().getOrderConditionDateTime();
            conditions.add(condition.type() + " " + condition.getCheckMethod() + " " + value);
        }
        return conditions.toString();
    }
}
