@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.component

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.LateMotionLayout
import androidx.constraintlayout.core.widgets.Optimizer
import com.sy277.jp.white
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/** The dark title bar: back, the centred [title] and an optional [right] slot. */
@Composable
fun DarkTitleBar(title: String, onBack: () -> Unit, right: (@Composable () -> Unit)?) {
    Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.CenterStart) {
        LateConstraintLayout(Modifier.fillMaxWidth().height(48.dp)) { tracker, source, scope, channel, start, end ->
            DarkTitleBarContent(tracker, source, scope, channel, start, end, onBack, title, right)()
        }
        // The back image has no label of its own: its word, over it.
        T("返回", Modifier.padding(start = 12.dp), white, 10)
    }
}

/**
 * Hosts a decompiled animated ConstraintLayout content as the library's `ConstraintLayout(animateChangesSpec = ..)`
 * does: [content] gets the states it needs and, after composition, hands its constraints over to [LateMotionLayout].
 */
@Composable
internal fun LateConstraintLayout(
    modifier: Modifier,
    content: @Composable (MutableState<Unit>, Ref<CompositionSource>, ConstraintLayoutScope, Channel<ConstraintSet>,
                          MutableState<ConstraintSet?>, MutableState<ConstraintSet?>) -> Unit
) {
    val start = remember { mutableStateOf<ConstraintSet?>(null) }
    val end = remember { mutableStateOf<ConstraintSet?>(null) }
    val scope = remember { ConstraintLayoutScope().apply { isAnimateChanges = true } }
    val tracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val source = remember { Ref<CompositionSource>().apply { value = CompositionSource.Unknown } }
    val channel = remember { Channel<ConstraintSet>(Channel.CONFLATED) }
    LateMotionLayout(start, end, tween(), channel, tracker, source, Optimizer.OPTIMIZATION_STANDARD, null, modifier) {
        content(tracker, source, scope, channel, start, end)
    }
}
