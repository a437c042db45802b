/*
 * Function objects that the claim and package rows pass to the constraint layout. Two effects push
 * the current constraint sets through updateConstraintSet. A set of constraint blocks pins the
 * background, label, badge, gift texts and buy button to the parent or to a reference given at
 * construction, and the click handlers buy or open the guide. The constraint classes hold nothing
 * but that reference, so one instance can be applied to any ConstrainScope. The aliases near the
 * end reuse them by delegation under the row's own names. Both buy clicks read the chosen days and
 * price when clicked, not when built.
 */
package com.sy277.jp.page.plus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import com.sy277.jp.component.updateConstraintSet
import com.sy277.jp.vm.PlusJPVM
import kotlinx.coroutines.channels.Channel

// The pieces the claim and package rows call: their constraint-set updaters, constraint
// blocks and clicks. The blocks are those of PlusChoose's inline package rows.

internal class ConstraintLayoutEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val channel: Channel<ConstraintSet>
) : () -> Unit {
    /**
     * Hands the scope, both constraint-set states and the channel to updateConstraintSet on every
     * call. It keeps nothing of its own, so a second call repeats the update with whatever the
     * states hold at that moment.
     */
    override fun invoke() = updateConstraintSet(scope, start, end, channel)
}

internal class PlusChooseEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val channel: Channel<ConstraintSet>
) : () -> Unit {
    /**
     * Same body as ConstraintLayoutEffect, so the two can be swapped wherever a () -> Unit effect
     * is taken.
     */
    override fun invoke() = updateConstraintSet(scope, start, end, channel)
}

/** The background: fills the row. */
internal class PlusChooseImageConstraint : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        // fillToConstraints makes each size span its linked edges, so with all four sides on the
        // parent the background takes exactly the row's size.
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    }
}

/** The "购买套餐" label image: top start. */
internal class PlusChooseIconConstraint : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        start.linkTo(parent.start)
        top.linkTo(parent.top)
    }
}

/** The label's text, over [ref]. */
internal class PlusChooseTextConstraint(private val ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        // The 7dp insets on both sides keep the text inside the label image, and linking top and
        // bottom to ref centres it vertically on that image.
        start.linkTo(ref.start, 7.dp)
        end.linkTo(ref.end, 7.dp)
        top.linkTo(ref.top)
        bottom.linkTo(ref.bottom)
    }
}

/** The package badge: bottom end, between [ref] (+23dp) and the parent end. */
internal class PlusChooseCloseConstraint(private val ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        end.linkTo(parent.end, 1.dp)
        bottom.linkTo(parent.bottom, 1.dp)
        // With both start and end linked, the badge is centred in the gap from ref's end plus 23dp
        // to 1dp before the parent end.
        start.linkTo(ref.end, 23.dp)
    }
}

/** The gift texts: from 30.5dp to the badge [ref]. */
internal class PlusChooseBoxConstraint(private val ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        start.linkTo(parent.start, 30.5.dp)
        bottom.linkTo(parent.bottom)
        end.linkTo(ref.start, 1.dp)
        // The width spans from 30.5dp after the parent start to 1dp before the badge, while the
        // height stays the content's own.
        width = Dimension.fillToConstraints
        height = Dimension.wrapContent
    }
}

/** The buy button: over the badge [ref]'s lower edge. */
internal class PlusChooseCouponConstraint(private val ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) = with(c) {
        start.linkTo(ref.start)
        end.linkTo(ref.end)
        // Linking start and end to ref centres the button horizontally under the badge. Its bottom
        // sits 1dp above the parent's, the same inset the badge uses, so their lower edges line
        // up.
        bottom.linkTo(parent.bottom, 1.dp)
    }
}

/**
 * These two values are single shared instances, which works because the classes keep no state.
 * Each alias class below forwards invoke by Kotlin delegation to a delegate built with the same
 * ref.
 */
internal val BackgroundConstraint: (ConstrainScope) -> Unit = PlusChooseImageConstraint()
internal val HeightConstraint: (ConstrainScope) -> Unit = PlusChooseIconConstraint()
internal class TextConstraint(ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit by PlusChooseTextConstraint(ref)
internal class BadgeConstraint(ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit by PlusChooseCloseConstraint(ref)
internal class CouponRowConstraint(ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit by PlusChooseBoxConstraint(ref)
internal class ButtonConstraint(ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit by PlusChooseCouponConstraint(ref)

/** The buy button of package 1. */
internal class PlusChooseClickAction(
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val price: MutableIntState
) : () -> Unit {
    // select and price are read inside buyAction at click time, so the latest chosen days and
    // price are used rather than those at construction.
    override fun invoke() = buyAction(select, vm, price)
}

/** The buy button of package 2. */
internal class CouponClick(
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val price: MutableIntState
) : () -> Unit {
    /**
     * Identical to PlusChooseClickAction. Which package is bought depends only on the select and
     * price states passed in.
     */
    override fun invoke() = buyAction(select, vm, price)
}

/** The help icon: opens the VIP guide. */
internal class VipGuideClick(private val vipGuide: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only sets the flag; nothing here sets it back to false.
        vipGuide.value = true
    }
}
