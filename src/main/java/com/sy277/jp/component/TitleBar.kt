@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.component

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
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

/** Light title bar: back icon, centred [text] and an optional [right] slot, laid out as the library's animated ConstraintLayout. */
@Composable
fun TitleBar(text: String, backAction: () -> Unit, right: (@Composable () -> Unit)? = null) {
    val start = remember { mutableStateOf<ConstraintSet?>(null) }
    val end = remember { mutableStateOf<ConstraintSet?>(null) }
    val scope = remember { ConstraintLayoutScope().apply { isAnimateChanges = true } }
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val compositionSource = remember { Ref<CompositionSource>().apply { value = CompositionSource.Unknown } }
    val channel = remember { Channel<ConstraintSet>(Channel.CONFLATED) }
    val content = TitleBarContent(contentTracker, compositionSource, scope, channel, start, end, backAction, text, right)
    Box(Modifier.fillMaxWidth().height(48.dp).background(white), contentAlignment = Alignment.CenterStart) {
        LateMotionLayout(
            start, end, tween(), channel, contentTracker, compositionSource, Optimizer.OPTIMIZATION_STANDARD, null,
            Modifier.fillMaxWidth().height(48.dp)
        ) { content() }
        // The back image has no label of its own: its word, over it.
        T("返回", Modifier.padding(start = 12.dp), white, 10)
    }
}
