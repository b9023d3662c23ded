/*
 * Options-exercise screen that reuses the base exercise fragment. Once the content view exists, it
 * tags each FAQ view in the toolbar with the options exercise topic. It also supplies its own
 * subscription type.
 */
package atws.impact.options.exercise

import android.os.Bundle
import android.view.View
import atws.activity.exercise.OptionExerciseFragment
import atws.activity.exercise.OptionExerciseSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.UserSettings
import atws.shared.web.WebAppContext

class ImpactOptionExerciseFragment : OptionExerciseFragment() {
    fun getTagName() = "ImpactOptionExerciseFragment"

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        // Tag every FAQ view in the toolbar with the options exercise topic
        toolbarUpdater?.findToolbarViewsWithTag("FAQ")?.forEach {
            UserSettings.setFaqTag(it as View, "options_exercise")
        }
    }

    /**
     * The base fragment calls this to build its subscription. Returning the subclass here is what
     * gives this screen the unsubscribe-on-disconnect survival level.
     */
    override fun newSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext): OptionExerciseSubscription =
        ImpactOptionExerciseSubscription(key, initData)
}
