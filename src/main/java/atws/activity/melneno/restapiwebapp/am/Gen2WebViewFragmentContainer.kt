/*
 * Wraps a Gen2WebViewFragment as a child fragment. showFragmentWithData moves to the UI thread,
 * adds the URL data to the container's arguments and replaces the child at getContainerId(). The
 * retained subscription is told when the container is destroyed and when a fragment is shown. A
 * pending-show flag in the companion object defers that notice until a restore finds the
 * subscription no longer loading. Activity results are forwarded to the current child so that its
 * file-chooser callback is answered.
 */
package atws.activity.melneno.restapiwebapp.am

import android.content.Intent
import android.os.Bundle
import atws.activity.base.BaseFragment
import atws.shared.web.WebAppContext as UrlDataHolder
import containers.ContainerSubscription
import java.util.concurrent.atomic.AtomicBoolean

abstract class Gen2WebViewFragmentContainer<T : ContainerSubscription?> : BaseFragment<T>() {

    private var fragment: Gen2WebViewFragment? = null

    private fun showFragment(dataHolder: UrlDataHolder) {
        onBeforeShowFragment()
        // The container's own arguments Bundle is reused, so the URL data key is added to the
        // container's arguments as well.
        val args = arguments ?: Bundle()
        args.putParcelable("atws.activity.webapp.url.data", dataHolder)
        fragment = createFragment(args)
        childFragmentManager
            .beginTransaction()
            .replace(getContainerId(), fragment!!, getFragmentTag())
            .commit()
    }

    fun showFragmentWithData(dataHolder: UrlDataHolder) {
        this.runOnUi { this@Gen2WebViewFragmentContainer.showFragment(dataHolder) }
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        setRetainInstance(true)
        getOrCreateSubscription()
    }

    override fun onBeforeDestroy() {
        super.onBeforeDestroy()
        (subscription as ContainerSubscription?)?.onContainerDestroyed()
    }

    override fun onRestoreHook() {
        super<BaseFragment>.onRestoreHook()
        // The flag is cleared only after the notice is sent; while the subscription is loading, it
        // stays set for the next restore.
        if (pendingShow.get()) {
            val subscription = subscription as ContainerSubscription?
            if (subscription != null && !subscription.isLoading()) {
                notifyFragmentShown()
                pendingShow.set(false)
            }
        }
    }

    open fun onBeforeShowFragment() {}

    open fun onFragmentReady() {}

    open fun createFragment(args: Bundle): Gen2WebViewFragment? {
        val fragment = Gen2WebViewFragment()
        fragment.arguments = args
        return fragment
    }

    fun notifyFragmentShown() {
        (subscription as ContainerSubscription?)?.onFragmentShown()
    }

    abstract fun getContainerId(): Int

    override fun onActivityResultHandled(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        fragment?.onActivityResultHandled(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Because the flag is held in the companion object, setPendingShow and reset affect every
         * container instance in the process.
         */
        private val pendingShow = AtomicBoolean(false)

        fun setPendingShow() {
            pendingShow.set(true)
        }

        /** A new page screen starts: nothing waits to be shown. */
        fun reset() {
            pendingShow.set(false)
        }
    }
}
