/*
 * Abstract base for settings items: it inflates the given layout against the parent without
 * attaching it and hands the view to ConfigMenuProvider. getVersionInfo reads the version from
 * PersistentSettings.
 */
package app.settings

import android.view.ViewGroup
import atws.activity.config.ConfigMenuProvider
import atws.shared.persistent.PersistentSettings
import atws.shared.util.BaseUIUtil
import utils.ViewInflater

abstract class SettingsItemBase(parent: ViewGroup, layoutResourceId: Int) :
    ConfigMenuProvider(ViewInflater.inflate(parent, layoutResourceId, false)) {

    fun getVersionInfo(): String {
        return PersistentSettings.instance.getVersion() + BaseUIUtil.getEmptyString()
    }

}
