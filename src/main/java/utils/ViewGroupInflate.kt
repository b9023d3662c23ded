package utils

import android.view.View
import android.view.ViewGroup

/** The layout inflated for this parent, not attached to it (the form adapters' view holders use). */
fun ViewGroup.inflate(layoutId: Int): View = ViewInflater.inflate(this, layoutId)
