/*
 * Turns the ConstraintLayout scope's container into a RawConstraintSet each time it is invoked.
 * The first snapshot fills both start and end, and later ones go into the channel without
 * suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class JPH5LayoutConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val newConstraintSet = RawConstraintSet(scope.containerObject.clone())
        // If either state is still null, both get the same snapshot and nothing is sent. Only
        // later calls reach the channel.
        if (start.value == null || end.value == null) {
            start.value = newConstraintSet
            end.value = start.value
            return
        }
        channel.trySend(newConstraintSet)
    }
}
