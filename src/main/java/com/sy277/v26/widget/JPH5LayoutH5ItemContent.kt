/*
 * Composes one H5 tile in a ConstraintLayoutScope: a 59dp Glide icon with H5IconTransform, a name
 * capped at 58dp wide and a genre label, placed with IconConstraint, NameConstraint and
 * GenreConstraint. Each composition writes contentTracker, resets the scope and takes fresh
 * references. It then compares the scope's helpers hash with the value read before the reset, and
 * only a changed hash schedules onHelpersChanged. JPH5Layout.H5Item creates it and passes the
 * layout's colours.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.v31.T

/**
 * Same item layout as the channel-based variant, but it reports helper changes through a callback
 * instead of sending constraint sets.
 */
internal class JPH5LayoutH5ItemContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val item: GameInfoVo,
    private val layout: JPH5Layout,
    private val titleColor: Color,
    private val genreColor: Color
) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke() {
        // Written first on every composition, so observers of the tracker see that the content was
        // composed again.
        contentTracker.value = Unit
        // This must be read before reset(), because it holds the helpers hash from the previous
        // composition.
        val previousHelpersHashCode = scope.helpersHashCode
        // Clears the scope so the references and helpers below are counted from this pass alone.
        scope.reset()
        // Five references are taken from the scope; the last two stay unused.
        val (icon, name, genre, unusedRef1, unusedRef2) = scope.createRefs()
        // The transform is remembered per layout, so the same object is reused across passes.
        GlideImage(
            model = item.gameicon,
            contentDescription = null,
            modifier = with(scope) {
                Modifier
                    .size(59.dp)
                    .constrainAs(icon, remember { IconConstraint })
            },
            requestBuilderTransform = remember(layout) { H5IconTransform(layout) }
        )
        T(
            item.gamename_a,
            with(scope) {
                // The name width is 0 to 58dp; the unbounded height lets a wrapped name grow past
                // the height limit.
                Modifier
                    .widthIn(min = 0.dp, max = 58.dp)
                    .wrapContentHeight(Alignment.CenterVertically, unbounded = true)
                    .constrainAs(name, remember(icon, genre) { NameConstraint(icon, genre) })
            },
            titleColor,
            12,
        )
        T(
            item.genre_str,
            with(scope) {
                Modifier
                    .widthIn(min = 0.dp, max = 58.dp)
                    .constrainAs(genre, remember { GenreConstraint })
            },
            genreColor,
            10,
        )
        // The callback is scheduled only when this composition changed the helpers. It runs after
        // the composition is applied, not during it.
        if (scope.helpersHashCode != previousHelpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
