package atws.shared.activity.config

/**
 * A prompt that offers to switch back to a feature's new version: shown when showCondition holds
 * (or always without one); switchCallback runs on switching, dismissCallback when it closes
 * otherwise or isn't shown.
 */
interface SwitchBackCallbacks {
    var dismissCallback: (() -> Unit)?
    var switchCallback: (() -> Unit)?
    var showCondition: (() -> Boolean)?

    fun show()
}
