package atws.shared.ui

import atws.app.R
import resources.ResourceStrings

/**
 * A page of a coachmark: the view it points at (by id), its texts, on which side of the view it
 * shows (a Gravity), and its actions. With a single action the one button runs the primary
 * action; with two, the text button runs the primary and the button the secondary action.
 */
class BottomNavItem @JvmOverloads constructor(
    private val viewId: Int,
    private val title: String?,
    private val buttonText: String?,
    private val message: String?,
    private val gravity: Int,
    private val singleAction: Boolean,
    private val primaryAction: (() -> Unit)?,
    private val secondaryAction: (() -> Unit)?,
    private val name: String,
    private val last: Boolean = false,
) {
    fun viewId() = viewId
    fun title() = title
    fun buttonText() = buttonText
    fun message() = message
    fun gravity() = gravity
    fun isSingleAction() = singleAction
    fun primaryAction() = primaryAction
    fun secondaryAction() = secondaryAction
    fun name() = name

    /** The last page of its coachmark. */
    fun isLast() = last

    /** The text button's text (the step to the next page). */
    fun actionText(): String = ResourceStrings.getString(R.string.COACHMARK_NEXT)

    override fun toString() = "BottomNavItem($name)"
}
