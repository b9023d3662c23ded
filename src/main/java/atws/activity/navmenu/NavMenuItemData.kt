/*
 * Describes one navigation menu entry: its key, title, icon, target screen or intent, badge and
 * optional server link, with getters in two naming styles that read the same fields. Matching
 * against the current activity decides whether the entry is active. The nested badge types compute
 * their text on each call from shared trackers and counters. Entries compare and hash by name
 * alone, so two entries with the same key are equal whatever else differs.
 */
package atws.activity.navmenu

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.attrs.AppContext
import app.navigation.ServiceLocator
import atws.activity.base.FragmentHostActivity
import atws.activity.base.ActivityCallbacks
import atws.shared.app.FyiCounterHandler
import core.CoreHolder
import links.LinksDescriptor
import ssoserver.SsoServer
import links.DepositDestination

/**
 * Implements menu item description
 */
open class NavMenuItemData constructor(
        private val name: String? = null, private val title: String? = null, private val iconResId: Int? = null,
        private val intent: Intent? = null, private val badge: Badge? = null, private val targetClass: Class<*>? = null,
        private val ssoServer: SsoServer? = null, private val tag: String? = "NULL", private val titleResId: Int? = null,
        private val descriptorId: String? = null, private val maxCount: Int? = null,
        private val handler: DepositDestination? = null,
        private val linksDescriptor: LinksDescriptor? = null, private val action: Runnable? = null,
        private val linkIndex: Int? = null) {

    /**
     * Shorter form that leaves maxCount, handler, linksDescriptor, action and linkIndex null.
     */
    constructor(
            name: String?, title: String?, iconResId: Int?, intent: Intent?, badge: Badge?, targetClass: Class<*>?,
            ssoServer: SsoServer?, tag: String?, titleResId: Int?, descriptorId: String?)
            : this(name, title, iconResId, intent, badge, targetClass, ssoServer, tag, titleResId, descriptorId,
            null, null, null, null)

    fun getTag(): String? = tag
    fun getName2(): String? = name
    fun getBadge(): Badge? = badge
    fun getDescriptorId(): String? = descriptorId
    fun getTargetClass(): Class<*>? = targetClass
    fun getAction(): Runnable? = action
    fun getTitleResId(): Int? = titleResId
    fun getLinksDescriptor(): LinksDescriptor? = linksDescriptor
    fun getHandler(): DepositDestination? = handler
    fun getIntent(): Intent? = intent

    /**
     * For fragment hosts, the main fragment's class name must equal targetClass's name. When
     * descriptorId is set, the fragment's title override must equal it too, so one fragment class
     * can back several entries. Other activities match when their local class name equals the
     * intent component's class name. Example: with targetClass null the fragment name never equals
     * null, so the result is false.
     */
    fun matchesActivity(activity: Activity): Boolean {
        if (activity is FragmentHostActivity) {
            val mainFragment: ActivityCallbacks? = activity.getMainFragment()
            return if (mainFragment != null) {
                val activityTargetFragmentSimpleName = mainFragment.javaClass.name
                val menuItemTargetFragmentSimpleName = targetClass?.name
                if (activityTargetFragmentSimpleName == menuItemTargetFragmentSimpleName) {
                    descriptorId?.let { descriptorId ->
                        val titleOverride = mainFragment.getTitleOverride()
                        return descriptorId == titleOverride
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            val activityName = activity.localClassName
            val targetName = intent?.component?.className
            return activityName == targetName
        }
    }

    /**
     * Same class check as matchesActivity without the descriptor test, so every entry that shares
     * a fragment class matches.
     */
    fun matchesActivityClass(activity: Activity): Boolean {
        if (activity is FragmentHostActivity) {
            val mainFragment: ActivityCallbacks? = activity.getMainFragment()
            return if (mainFragment != null) {
                val activityTargetFragmentSimpleName = mainFragment.javaClass.name
                val menuItemTargetFragmentSimpleName = targetClass?.name
                activityTargetFragmentSimpleName == menuItemTargetFragmentSimpleName
            } else {
                false
            }
        } else {
            val activityName = activity.localClassName
            val targetName = intent?.component?.className
            return activityName == targetName
        }
    }

    /**
     * Resolves the icon resource to a drawable and passes it to the observer, or passes null when
     * there is no icon; subclasses may override this to deliver icons another way.
     */
    open fun deliverIcon(context: Context, iconObserver: Observer<Drawable?>?) {
        iconObserver?.onChanged(getIconResId()?.let { ContextCompat.getDrawable(context, it) })
    }

    /**
     * Title if set, otherwise name.
     */
    fun getDisplayTitle() = title ?: name

    /** The menu key (name) the entry is kept under, e.g. "QUOTES". */
    fun id(): String? = name

    /** The menu shows the title, or the name of an entry made without one (a server link). */
    fun displayName(): String? = getDisplayTitle()
    /**
     * title() and displayName() both return the title, falling back to the name.
     */
    fun title(): String? = getDisplayTitle()
    fun iconRes(): Int? = iconResId

    /** No entry has a second icon for its active state; the normal icon stays. */
    fun activeIconRes(): Int? = null
    fun badge(): Badge? = badge
    fun intent(): Intent? = intent

    /** Index of the server link this entry opens (links of an expanded section), else null. */
    fun linkIndex(): Int? = linkIndex

    /** The entry's screen is the one shown by this activity. */
    fun isActive(activity: Activity): Boolean = matchesActivity(activity)

    /** Delivers the icon to an observer that takes only a drawable (none when there is no icon). */
    fun loadIcon(context: Context, iconObserver: Observer<Drawable>) {
        // The wrapper keeps null from reaching an observer that takes a non-null drawable, while
        // still going through any overriding deliverIcon.
        deliverIcon(context, Observer { drawable -> if (drawable != null) iconObserver.onChanged(drawable) })
    }

    fun getIconResId() = iconResId
    fun getMaxCount() = maxCount
    fun getSsoServer() = ssoServer

    override fun equals(other: Any?): Boolean {
        // Only the name counts here, in step with hashCode; a null name hashes to 31.
        return if (other !is NavMenuItemData) false else StringUtils.isEqual(name, other.name)
    }
    override fun hashCode(): Int = (name?.hashCode() ?: 0) + 31

    interface Badge {
        fun getText(): String?

        fun text(): String? = getText()
    }

    /** A badge that goes away once the user has opened its entry. */
    interface ClearableBadge : Badge {
        fun clear()
    }

    /**
     * Text is the NEW string while the descriptor tracker reports the descriptor as new, otherwise
     * null. Clearing marks the descriptor seen, so the badge is gone on the next getText.
     */
    abstract class BaseBadge(private val descriptorId: String?) : ClearableBadge {
        abstract fun isDescriptorActive(): Boolean

        override fun getText(): String? = if (isDescriptorActive()) ResourceStrings.getString(R.string.NEW) else null

        fun getDescriptorId(): String? = descriptorId

        fun markSeen() {
            // With a null descriptor this does nothing, as happens for the pending count badge.
            descriptorId?.let { AppContext.instance().descriptorTracker().markSeen(it) }
        }

        override fun clear() = markSeen()
    }

    internal class DescriptorBadge(descriptorId: String) : BaseBadge(descriptorId) {
        override fun isDescriptorActive() = AppContext.instance().descriptorTracker().isNew(getDescriptorId())
    }

    /**
     * Fixed descriptor key; otherwise behaves like DescriptorBadge.
     */
    class WorldwideTradeBadge : BaseBadge("TRADE_WORLDWIDE") {
        override fun isDescriptorActive(): Boolean = AppContext.instance().descriptorTracker().isNew(getDescriptorId())
    }

    internal class PendingCountBadge : BaseBadge(null) {
        /**
         * Reads the pending count twice, once for the test and once for the text: three pending
         * items show "3", and zero shows no badge.
         */
        override fun getText(): String? = if (isDescriptorActive()) CoreHolder.instance().pendingItems().count().toString() else null
        override fun isDescriptorActive() = CoreHolder.instance().pendingItems().count() > 0
    }

    /**
     * Not clearable: it shows the FYI counter while the counter is positive and disappears only
     * when the counter drops to zero.
     */
    class FyiCounterBadge : Badge {

        override fun getText(): String? {
            val counterHandler = FyiCounterHandler.instance()
            val count = counterHandler.count()
            return if (count > 0) count.toString() else null
        }
    }
}
