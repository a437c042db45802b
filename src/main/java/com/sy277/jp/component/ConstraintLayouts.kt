/*
 * Suppressing these visibility errors lets the file call internal members of the ConstraintLayout
 * library, such as Measurer2 and LateMotionLayout. InlineConstraintLayout and LateConstraintLayout
 * create and remember the measurer, scope, trackers and state that a content class needs, then
 * pass them to that content. The content declares its children in the scope. After composition it
 * calls updateConstraintSet, which gives the first constraint snapshot to the start and end states
 * and sends every later snapshot through the channel that drives the animation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.component

import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.LateMotionLayout
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.constraintlayout.core.widgets.Optimizer
import com.sy277.v26.widget.ConstraintMeasurePolicy
import com.sy277.v26.widget.DesignInfoSetter
import com.sy277.v26.widget.RemeasureRequester
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

// The library's ConstraintLayout hosts (without and with animation), written out for the content
// classes, and the steps those classes call.

/** After composition: the first snapshot of the scope's constraints seeds start and end, later ones are sent. */
internal fun updateConstraintSet(
    scope: ConstraintLayoutScope,
    start: MutableState<in RawConstraintSet?>,
    end: MutableState<in RawConstraintSet?>,
    channel: SendChannel<RawConstraintSet>
) {
    // The container is cloned because the content resets and refills the same scope on each pass;
    // without the copy, a stored snapshot would change under the layout.
    val set = RawConstraintSet(scope.containerObject.clone())
    // On the first pass both states get the same set, so the first layout has nothing to animate
    // between.
    if (start.value == null || end.value == null) {
        start.value = set
        end.value = set
    } else {
        // trySend never suspends. With the CONFLATED channel made in LateConstraintLayout, only
        // the newest set waits if several arrive before the layout reads one.
        channel.trySend(set)
    }
}

/** The scope's Modifier.constrainAs, with the scope as receiver. */
fun ConstraintLayoutScope.constrainAs(
    modifier: Modifier,
    ref: ConstrainedLayoutReference,
    constrainBlock: ConstrainScope.() -> Unit
): Modifier = modifier.constrainAs(ref, constrainBlock)

/** A ConstraintLayout without animation, wired as the library's inline ConstraintLayout does it. */
@Composable
internal fun InlineConstraintLayout(
    modifier: Modifier,
    content: @Composable (MutableState<Unit>, ConstraintLayoutScope, () -> Unit) -> Unit
) {
    val density = LocalDensity.current
    // The measurer is remembered with the density of the first composition.
    val measurer = remember { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val remeasureRequesterState = remember { mutableStateOf(false) }
    val constraintSet = remember { ConstraintSetForInlineDsl(scope) }
    // neverEqualPolicy makes every write of Unit count as a change, so each content pass
    // invalidates the measure policy that reads this state, even though the value never differs.
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    // The content gets this callback so that a change to its helpers flips remeasureRequesterState
    // and forces a new measure.
    val onHelpersChanged = remember { RemeasureRequester(remeasureRequesterState, constraintSet) }
    @Suppress("DEPRECATION")
    MultiMeasureLayout(
        modifier = modifier.semantics(properties = remember { DesignInfoSetter(measurer) }),
        content = { content(contentTracker, scope, onHelpersChanged) },
        measurePolicy = remember {
            // Remembered once, so the policy keeps these same state objects for the life of the
            // layout.
            ConstraintMeasurePolicy(contentTracker, measurer, constraintSet, Optimizer.OPTIMIZATION_STANDARD, remeasureRequesterState)
        }
    )
}

/**
 * Hosts an animated ConstraintLayout content as the library's `ConstraintLayout(animateChangesSpec = ..)`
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
    // isAnimateChanges marks the scope for the animated path, whose snapshots updateConstraintSet
    // feeds to start, end and the channel.
    val scope = remember { ConstraintLayoutScope().apply { isAnimateChanges = true } }
    val tracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    // Starts as Unknown; the content class moves it to Content on its first pass.
    val source = remember { Ref<CompositionSource>().apply { value = CompositionSource.Unknown } }
    // CONFLATED keeps only the latest set, so a burst of recompositions animates straight to the
    // newest constraints.
    val channel = remember { Channel<ConstraintSet>(Channel.CONFLATED) }
    // tween() with default arguments is the animation between constraint sets; start and end stay
    // null until the content's first side effect fills them.
    LateMotionLayout(start, end, tween(), channel, tracker, source, Optimizer.OPTIMIZATION_STANDARD, null, modifier) {
        content(tracker, source, scope, channel, start, end)
    }
}
