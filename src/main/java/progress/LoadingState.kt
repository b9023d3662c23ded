package progress

import utils.RequestState

/** Where a loading stands (ongoing, finished ...), shown as progress while it runs. */
data class LoadingState(val requestState: RequestState)
