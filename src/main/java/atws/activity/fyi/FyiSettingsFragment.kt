/*
 * FYI settings screen that gives the base fragment an FyiSettingsPresenter, built from this
 * fragment and the saved state, and a fixed logger name; view lookups delegate to the base class.
 */
package atws.activity.fyi

import android.os.Bundle
import android.view.View
import atws.shared.fyi.FyiSettingsPresenter

class FyiSettingsFragment: BaseFyiSettingsFragment() {
    override fun findViewById(id: Int): View? =
        super.findViewById(id)

    override fun createSettingsLogic(savedInstanceState: Bundle?): FyiSettingsPresenter =
        FyiSettingsPresenter(this, savedInstanceState)

    override fun requireViewById(id: Int): View =
        super.requireViewById(id)

    override fun loggerName(): String = "FyiSettingsFragment"
}
