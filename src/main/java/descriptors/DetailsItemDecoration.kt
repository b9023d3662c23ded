package descriptors

import androidx.recyclerview.widget.RecyclerView

/** The decoration between the rows of a contract details section's list: the rows keep their own spacing. */
open class DetailsItemDecoration : RecyclerView.ItemDecoration()
