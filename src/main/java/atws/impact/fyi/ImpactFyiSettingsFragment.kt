/*
 * Notification settings screen. It builds an FyiSettingsPresenter from this fragment and its saved
 * state, reports a fixed screen name, and returns false from the inherited notification-visibility
 * hook on every call.
 */
package atws.impact.fyi

import android.os.Bundle
import android.view.View
import atws.activity.fyi.BaseFyiSettingsFragment
import atws.shared.fyi.FyiSettingsPresenter

class ImpactFyiSettingsFragment : BaseFyiSettingsFragment() {

    override fun getScreenName() = "ImpactFyiSettingsFragment"

    /**
     * The saved state is passed on to the FyiSettingsPresenter, which serves as this screen's
     * presenter.
     */
    override fun createSettingsLogic(savedInstanceState: Bundle?): FyiSettingsPresenter {
        return FyiSettingsPresenter(this, savedInstanceState)
    }

    override fun isNotificationVisible(): Boolean {
        return false
    }

    override fun findViewById(id: Int): View? {
        return super.findViewById(id)
    }

    override fun requireViewById(id: Int): View {
        return super.requireViewById(id)
    }
}
