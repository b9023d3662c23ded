package access

import control.ServiceLocator
import links.DepositDestination
import links.LinkEntry
import links.LinksDescriptor
import links.VideoLinkCallback
import uar.UserAccessRight

/**
 * The user's access rights, read from the links the server gives the user (the links registry,
 * control.ServiceLocator): a right is held when a shown link of the right's link id (LinksDescriptor) came
 * for the whole menu (DepositDestination.ALL) or for the link's own type.
 */
object AccessRightHelper {
    @JvmField
    val instance: AccessRightHelper = this

    fun request(destination: DepositDestination, callback: VideoLinkCallback) =
        ServiceLocator.getInstance().request(destination, callback)

    fun requestLinks(destination: DepositDestination, callback: VideoLinkCallback) = request(destination, callback)

    /** The links of a type that came before, or null while they haven't come. */
    fun getRights(destination: DepositDestination): List<LinkEntry>? = ServiceLocator.getInstance().getRights(destination.key())

    /** The address of the shown link of a descriptor that the server gave, or null. */
    fun linkUrl(descriptor: LinksDescriptor): String? =
        getRights(descriptor.linkType())
            ?.firstOrNull { it.id() == descriptor.linkId() && !it.isHidden && !it.url().isNullOrEmpty() }
            ?.url()

    fun hasAccess(right: UserAccessRight): Boolean = LinksDescriptor.entries.any { descriptor ->
        descriptor.uar() == right && sequenceOf(DepositDestination.ALL, descriptor.linkType())
            .mapNotNull { getRights(it) }
            .any { links -> links.any { it.id() == descriptor.linkId() && !it.isHidden } }
    }
}
