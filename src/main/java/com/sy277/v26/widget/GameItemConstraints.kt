/*
 * Builds the constraint blocks and the Glide request transform for a game row laid out in a
 * ConstraintLayout. The icon sits at the parent's top-start and the name to its right, and the
 * other parts chain off the icon, the name and an info reference passed in by the caller. Every
 * block is a plain ConstrainScope lambda, so callers pass the references they created and hand the
 * result to constrainAs. constraintSideEffect wraps updateConstraintSet with the scope, the start
 * and end states and the channel, so it can run after a composition.
 */
package com.sy277.v26.widget

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.jp.component.updateConstraintSet
import kotlinx.coroutines.channels.Channel

// GameItemConstraintContent's constraints, the same as GameItem's.
val iconConstraint: ConstrainScope.() -> Unit = {
    top.linkTo(parent.top)
    start.linkTo(parent.start)
}

/** The icon load of GameItem: cached transformed, a half-size thumbnail first, 8dp corners. */
fun iconRequest(context: Context): (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> = {
    it.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.IMMEDIATE).thumbnail(0.5f)
        .transform(CenterCrop(), RoundedCorners((8 * context.resources.displayMetrics.density).toInt()))
}

fun newestBadgeConstraint(icon: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(icon.top)
    end.linkTo(icon.end)
}

/**
 * Bias 0 pins the name to the icon's top inside the span from icon top to info top, 12dp to the
 * right of the icon.
 */
fun nameConstraint(info: ConstrainedLayoutReference, icon: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    linkTo(top = icon.top, bottom = info.top, bias = 0f)
    start.linkTo(icon.end, 12.dp)
}

fun subNameConstraint(name: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    centerVerticallyTo(name)
    start.linkTo(name.end, 5.dp)
}

fun typeConstraint(icon: ConstrainedLayoutReference, name: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    start.linkTo(name.start)
    centerVerticallyTo(icon)
}

/**
 * Same placement as type: start aligned with the name, vertically centred on the icon.
 */
fun sizeConstraint(icon: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = typeConstraint(icon, name)

fun genre1Constraint(info: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    start.linkTo(info.end, 10.dp)
    centerVerticallyTo(info)
}

/**
 * genre2 follows genre1 at 6dp but centres on info, so both genres sit on one line with info.
 */
fun genre2Constraint(info: ConstrainedLayoutReference, genre1: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    start.linkTo(genre1.end, 6.dp)
    centerVerticallyTo(info)
}

fun summaryConstraint(info: ConstrainedLayoutReference, name: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(info.bottom, 5.dp)
    start.linkTo(name.start)
}

/**
 * labelA takes the summary's spot, 5dp below info and aligned with the name.
 */
fun labelAConstraint(info: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = summaryConstraint(info, name)

fun labelBConstraint(labelA: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(labelA.top)
    bottom.linkTo(labelA.bottom)
    start.linkTo(labelA.end, 6.dp)
}

/**
 * labelC follows labelB horizontally but takes its top and bottom from labelA, so all three labels
 * share labelA's vertical centre.
 */
fun labelCConstraint(labelA: ConstrainedLayoutReference, labelB: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(labelA.top)
    bottom.linkTo(labelA.bottom)
    start.linkTo(labelB.end, 6.dp)
}

/** After a pass: the first snapshot of the scope seeds start and end, later ones go to the host's channel. */
fun constraintSideEffect(
    scope: ConstraintLayoutScope,
    start: MutableState<ConstraintSet?>,
    end: MutableState<ConstraintSet?>,
    channel: Channel<ConstraintSet>
): () -> Unit = { updateConstraintSet(scope, start, end, channel) }
