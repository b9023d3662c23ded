/*
 * Hosts the post-trade experience fragment under the post-trade subscription key. createIntent
 * copies the given bundle into the intent's extras, which createMainFragment hands to the fragment
 * as its arguments. Activity results go to OrderActionsHelper.handleLorreVikResult first and then
 * to the base hook.
 */
package atws.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.contractdetails2.OrderActionsHelper;
import atws.shared.activity.base.BaseSubscription;

import atws.activity.base.FragmentHostActivity;

public class PostTradeExperienceActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PostTradeExperienceActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public PostTradeExperienceFragment createMainFragment() {
        PostTradeExperienceFragment fragment = new PostTradeExperienceFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        return BaseSubscription.POST_TRADE_KEY;
    }


    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        OrderActionsHelper.handleLorreVikResult(this, requestCode, resultCode, data);
        super.onActivityResultHook(requestCode, resultCode, data);
    }
}
