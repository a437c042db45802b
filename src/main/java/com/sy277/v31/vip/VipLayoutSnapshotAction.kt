/*
 * Copies the ConstraintLayoutScope's current constraints after composition: the first copy seeds
 * both start and end, and later copies are offered to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

/**
 * VipLayoutSnapshotAction
 * 说明：组合完成后复制当前约束；首次写入起止状态，之后发送到通道。
 */
internal class VipLayoutSnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {

    override fun invoke() {
        // Cloning the container keeps the snapshot unaffected when the scope is reset on the next
        // composition.
        val snapshot = RawConstraintSet(scope.containerObject.clone())
        if (start.value != null && end.value != null) {
            // trySend does not suspend, so the action can run from SideEffect.
            channel.trySend(snapshot)
        } else {
            start.value = snapshot
            // Until both states are set, start and end hold the same snapshot object.
            end.value = start.value
        }
    }
}
