/*
 * Requests a new measure of the VIP layout by flipping the state the measure policy reads and
 * marking the inline constraint set dirty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * VipLayoutRemeasure
 * 说明：翻转重测状态并标记约束集为脏，以触发重新测量。
 */
internal class VipLayoutRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {

    override fun invoke() {
        // Flipping the flag always changes the value, true to false or false to true, so readers
        // are invalidated every call.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
