@file:JvmName("FragmentKt")

package com.obnefen.cashearn

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.support.v4.app.Fragment
import android.view.View
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/**
 * The fragment's view; support-fragment 28.0.0's Fragment has no requireView() of its own.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

/**
 * Adds [listener] to this reference until [fragment]'s view is destroyed, so that it writes into no view that is gone.
 */
fun DatabaseReference.listenWhileViewed(fragment: Fragment, listener: ValueEventListener) {
    addValueEventListener(listener)
    fragment.viewLifecycleOwner.lifecycle.addObserver(GenericLifecycleObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) removeEventListener(listener)
    })
}
