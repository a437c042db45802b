/*
 * Requests a fresh constraint solve by flipping a Boolean state that VipMeasurePolicy reads and by
 * marking the inline constraint set dirty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * 重新测量请求块
 * 约束集更新时触发重新测量
 * 通过切换状态值强制 ConstraintLayout 重新求解约束
 */
private class VipRemeasureRequest(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {

    override fun invoke() {
        // Negating the value, rather than assigning true, changes it on every call, for example
        // false to true and then back to false. Readers are therefore invalidated each time.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
