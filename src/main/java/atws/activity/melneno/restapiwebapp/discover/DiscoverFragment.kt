/*
 * A web-app fragment of the RestApi_SSO type that turns a container id from its arguments into a
 * DiscoverSubscription. build writes the id under a private key, and createSubscription reads it
 * back with requireArguments. Arguments must therefore be set before a subscription is created.
 */
package atws.activity.melneno.restapiwebapp.discover

import android.os.Bundle
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import subscription.DiscoverSubscription
import melneno.WebAppType

class DiscoverFragment : RestWebAppFragment<DiscoverSubscription>() {
    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, appContext: WebAppContext?): DiscoverSubscription {
        // A missing key and a null value both give "", so build(null) leads to an empty container
        // id.
        val containerId: String = requireArguments().getString(CONTAINER_ID_KEY, "")
        return DiscoverSubscription(key, appContext, containerId)
    }

    override fun getFragmentName(): String = "DiscoverFragment"

    companion object {
        /**
         * A null containerId is stored as null and not rejected.
         */
        fun build(containerId: String?): Bundle {
            return Bundle().apply {
                putString(CONTAINER_ID_KEY, containerId)
            }
        }
    }

}

private const val CONTAINER_ID_KEY = "DiscoverActivity.containerId"
