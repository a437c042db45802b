/*
 * Positions each child of one search-result game card as function objects handed to
 * ConstraintLayout. A constraint class takes a ConstrainScope and links edges to the card's parent
 * or to references captured when it is built, so the card can remember one instance and rebuild it
 * only when a captured reference changes. The icon request passes through untouched, and the
 * updater forwards the scope, the start and end states and the channel to updateConstraintSet.
 */
package com.sy277.v27.search

import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.compose.RequestBuilderTransform
import com.sy277.jp.component.updateConstraintSet
import kotlinx.coroutines.channels.Channel

// The constraint blocks of SearchResultGameConstraintContent, SearchResultGame's content as the library's
// ConstraintLayout runs it. Blocks that capture no reference are singletons.

/** The icon: top start of the card. */
class SearchResultGameIconConstraint : (ConstrainScope) -> Unit {
    /**
     * Both margins are zero, so the icon sits flush in the corner that the title, size label and
     * summary measure from.
     */
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(parent.start, margin = 0.dp)
        top.linkTo(parent.top, margin = 0.dp)
    }

    companion object { @JvmField val INSTANCE = SearchResultGameIconConstraint() }
}

/** The icon's request as it is. */
class SearchResultGameIconRequest : RequestBuilderTransform<Drawable> {
    /**
     * Returning the builder unchanged leaves Glide's default loading options in place; anything
     * added here applies to every card icon.
     */
    override fun invoke(it: RequestBuilder<Drawable>) = it

    companion object { @JvmField val INSTANCE = SearchResultGameIconRequest() }
}

/** The new badge: over the icon's top start corner. */
class SearchResultGameNewBadgeConstraint(private val icon: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * Same start and top as the icon with no margin, so the badge overlaps the icon; it has no end
     * or bottom link, so its size comes from its own modifier.
     */
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(icon.start, margin = 0.dp)
        top.linkTo(icon.top, margin = 0.dp)
    }
}

/** The title: right of the icon, to the card's end ([tag] is the size label, which starts where it does). */
class SearchResultGameTitleConstraint(private val icon: ConstrainedLayoutReference, @Suppress("unused") private val tag: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    /**
     * With start 8dp after the icon and end at the parent, fillToConstraints gives the title all
     * the width in between, so a long name wraps instead of running past the card.
     */
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(icon.end, margin = 8.dp)
        top.linkTo(icon.top, margin = 0.dp)
        end.linkTo(parent.end, margin = 0.dp)
        width = Dimension.fillToConstraints
    }
}

/** The subtitle chip: under the title. */
class SearchResultGameSubtitleConstraint(private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * Starts at the card's own start edge, not after the icon, 10dp below the title's bottom.
     */
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(parent.start, margin = 0.dp)
        top.linkTo(title.bottom, margin = 10.dp)
    }
}

/** The size label ("H5游戏" or the client size): right of the icon, under the title. */
open class SearchResultGameTagConstraint(private val icon: ConstrainedLayoutReference, private val title: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    /**
     * Begins 8dp after the icon like the title and 10dp under it, starting the line that the genre
     * chips follow.
     */
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(icon.end, margin = 8.dp)
        top.linkTo(title.bottom, margin = 10.dp)
    }
}

/**
 * Applies the same rule as its parent class; the card uses it for the client-size branch and the
 * parent class for the fixed H5 text.
 */
class SearchResultGameSizeConstraint(icon: ConstrainedLayoutReference, title: ConstrainedLayoutReference) : SearchResultGameTagConstraint(icon, title)

/** The first genre chip: after the size label, on its line. */
class SearchResultGameGenre1Constraint(private val tag: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        // Top and bottom both link to the size label, which centers the chip vertically on that
        // line, 10dp after the label's end.
        start.linkTo(tag.end, margin = 10.dp)
        top.linkTo(tag.top, margin = 0.dp)
        bottom.linkTo(tag.bottom, margin = 0.dp)
    }
}

/** The second genre chip: after the first. */
class SearchResultGameGenre2Constraint(private val tag: ConstrainedLayoutReference, private val genre1: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(genre1.end, margin = 10.dp)
        top.linkTo(tag.top, margin = 0.dp)
        bottom.linkTo(tag.bottom, margin = 0.dp)
    }
}

/** The first label: after the size label, under the title. */
class SearchResultGameLabel1Constraint(private val tag: ConstrainedLayoutReference, private val title: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(tag.end, margin = 10.dp)
        // goneMargin is also 10dp, so the gap under the title stays 10dp when the title is gone.
        top.linkTo(title.bottom, margin = 10.dp, goneMargin = 10.dp)
    }
}

/** The second label: after the first, on its line. */
class SearchResultGameLabel2Constraint(private val label1: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        start.linkTo(label1.end, margin = 10.dp)
        top.linkTo(label1.top, margin = 0.dp)
    }
}

/** The third label: after the second, one line below the first. */
class SearchResultGameLabel3Constraint(private val label1: ConstrainedLayoutReference, private val label2: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        // Start follows the second label's end while top is 10dp under the first label, so the
        // third label sits one line down and indented past the second.
        start.linkTo(label2.end, margin = 10.dp)
        top.linkTo(label1.bottom, margin = 10.dp, goneMargin = 10.dp)
    }
}

/** The summary: under the size label, below the title. */
class SearchResultGameSummaryConstraint(private val tag: ConstrainedLayoutReference, private val title: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        // Start and end come from the title and fillToConstraints fills that span, so the summary
        // is exactly as wide as the title's column; its top is 8dp under the size label.
        start.linkTo(title.start, margin = 0.dp)
        top.linkTo(tag.bottom, margin = 8.dp)
        end.linkTo(title.end, margin = 0.dp)
        width = Dimension.fillToConstraints
    }
}

/** The status badge (预约, free, 开始玩, discount or the default image): bottom end of the card. */
open class SearchResultGameStatusConstraint : (ConstrainScope) -> Unit {
    override fun invoke(s: ConstrainScope) = with(s) {
        // No margins; the badge's own size comes from each branch's modifier in the card.
        end.linkTo(parent.end, margin = 0.dp)
        bottom.linkTo(parent.bottom, margin = 0.dp)
    }

    companion object { @JvmField val INSTANCE = SearchResultGameStatusConstraint() }
}

/**
 * Repeats the base rule unchanged; each subclass keeps its own INSTANCE, one per badge branch.
 */
class SearchResultGameFreeStatusConstraint : SearchResultGameStatusConstraint() {
    companion object { @JvmField val INSTANCE = SearchResultGameFreeStatusConstraint() }
}

class SearchResultGamePlayStatusConstraint : SearchResultGameStatusConstraint() {
    companion object { @JvmField val INSTANCE = SearchResultGamePlayStatusConstraint() }
}

class SearchResultGameDiscountStatusConstraint : SearchResultGameStatusConstraint() {
    companion object { @JvmField val INSTANCE = SearchResultGameDiscountStatusConstraint() }
}

class SearchResultGameDefaultStatusConstraint : SearchResultGameStatusConstraint() {
    companion object { @JvmField val INSTANCE = SearchResultGameDefaultStatusConstraint() }
}

/** After each composition of the content: the first copy of the constraints seeds start and end, later ones go to the channel. */
class SearchResultGameConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val channel: Channel<Any>
) : () -> Unit {
    /**
     * Only forwards the four values held since construction; what is done with them is decided by
     * updateConstraintSet.
     */
    override fun invoke() = updateConstraintSet(scope, start, end, channel)
}
