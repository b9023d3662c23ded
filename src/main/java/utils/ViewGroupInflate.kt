package utils

import android.view.View
import android.view.ViewGroup

/** The layout inflated for this parent, not attached to it (the form adapters' view holders use). */
fun ViewGroup.inflate(layoutId: Int): View = ViewInflater.inflate(this, layoutId)

/** The layout inflated into parent (not attached), as a list row. */
@JvmName("inflateInto")
fun inflate(parent: ViewGroup, layoutId: Int): View = parent.inflate(layoutId)
