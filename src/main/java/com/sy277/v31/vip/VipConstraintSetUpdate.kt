/*
 * Snapshots the scope's current container constraints each time it runs. The first run seeds the
 * start and end states, and every later run hands the snapshot to the channel instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

/**
 * ConstraintSet 状态更新块
 * 复制当前布局约束；起止约束未就绪时直接记录
 * 否则通过 Channel 通道传递新的约束集合
 */
internal class VipConstraintSetUpdate(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {

    override fun invoke() {
        val rawConstraintSet =
            RawConstraintSet(scope.containerObject.clone())
        // The branch is taken only while either state is still null. Both states then point to the
        // same snapshot object. After that, snapshots go only to the channel, and the result of
        // trySend is ignored.
        if (start.value == null || end.value == null) {
            start.value = rawConstraintSet
            end.value = start.value
        } else channel.trySend(rawConstraintSet)
    }
}
