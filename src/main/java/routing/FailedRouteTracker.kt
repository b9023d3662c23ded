/*
 * Keeps a set of routes whose connection attempts failed, with every access synchronized on the
 * instance so that threads can mark, clear and query it concurrently.
 */
package routing

import okhttp3.Route

import java.util.LinkedHashSet

/**
 * Track routes that connection attempts have failed.
 */
internal class FailedRouteTracker {
    private val failedRoutes: MutableSet<Route> = LinkedHashSet()

    @Synchronized fun clearFailedRoute(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized fun markRouteFailed(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized fun isRouteFailed(route: Route): Boolean {
        return route in failedRoutes
    }
}
