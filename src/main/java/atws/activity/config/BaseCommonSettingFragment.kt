/*
 * Shared base for settings fragments. It places the preference RecyclerView inside a layout
 * supplied by the subclass and, on first creation, keeps the list hidden until one message-loop
 * pass later. Most host callbacks are answered with null, false or no-op values.
 * removePreferenceByKey lets callers remove a preference at any depth of the current preference
 * tree.
 */
package atws.activity.config

import atws.app.R
import common.StringUtils
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragmentLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.config.SettingHost

abstract class BaseCommonSettingFragment : SharedPreferenceFragmentCompat(), ActivityCallbacks, SettingHost {
    private val handler = Handler()

    val logger: common.ILogger = utils.TaggedLogger(javaClass.simpleName)
    /**
     * Posted from onViewCreated and removed in onDestroyView, so it cannot run against a view that
     * has already been destroyed.
     */
    private val showListRunnable = Runnable {
        listView.visibility = View.VISIBLE
    }

    override fun getHostActivity(): Activity? {
        return BaseFragmentLogic.getResumedActivity(this)
    }

    abstract fun getLayoutResource(): Int

    override fun getSubscription4(): BaseSubscription? = null

    override fun getHostFragment(): Fragment = this

    override fun setChildrenVisible(flag: Boolean) {
        // Passes the flag only to child fragments that implement ActivityCallbacks; all other
        // children are skipped.
        childFragmentManager.fragments.forEach { (it as? ActivityCallbacks)?.setChildrenVisible(flag) }
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState).apply {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The list built by the superclass is added to the settings_content container of the
        // subclass layout. That layout must contain this id; otherwise findViewById returns null
        // and the addView call throws.
        val listView = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        return (inflater.inflate(getLayoutResource(), container, false) as ViewGroup).also {
            it.findViewById<ViewGroup>(R.id.settings_content).addView(listView)
        }
    }

    override fun onDialogResult(id: Int, dialog: Dialog, returnValueBundle: Bundle?): Boolean {
        return false
    }

    override fun onDestroyView() {
        handler.removeCallbacks(showListRunnable)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is hidden only on a fresh creation and is then shown by the posted runnable one
        // message-loop pass later; a restored fragment shows it at once.
        if (savedInstanceState == null) {
            listView.visibility = View.GONE
            handler.post(showListRunnable)
        }
    }

    override fun findViewById(viewId: Int): View? = null

    override fun removePreferenceByKey(key: String): Boolean {
        return removePreferenceRecursive(key, preferenceScreen)
    }

    /**
     * Searches depth-first in preference order and stops at the first removal, so if keys are
     * duplicated only the first match is removed. Returns false when no key matches anywhere in
     * the tree.
     */
    fun removePreferenceRecursive(prefKey: String, group: PreferenceGroup): Boolean {
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            if (StringUtils.emptyIfNull(preference.key) == prefKey) {
                return group.removePreference(preference)
            }
            if (preference is PreferenceGroup && removePreferenceRecursive(prefKey, preference)) {
                return true
            }
        }
        return false
    }
}
