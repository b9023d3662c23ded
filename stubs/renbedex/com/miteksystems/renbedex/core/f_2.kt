// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): its helper
// that observes a producer's events for as long as the lifecycle owner lives.
package com.miteksystems.renbedex.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class f_2 {
    fun <T> a(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        data.observe(owner, observer)
    }

    companion object {
        @JvmField
        val a = f_2()
    }
}
