/*
 * Puts a DeliveryIntentFragment inside a container with an account selector that accepts every
 * account and uses allocation mask 1. The child is built from this container's own arguments.
 */
package atws.activity.futuredelivery

import account.Account
import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector

class DeliveryIntentContainerFragment : ContainerForWebAppWithAccountSelector<DeliveryIntentFragment>() {

    override fun isSelectable(account: Account) = true
    override fun getAllocationMask() = 1L

    override fun createChildFragment(): DeliveryIntentFragment {
        return DeliveryIntentFragment.newInstance(arguments)
    }
}
