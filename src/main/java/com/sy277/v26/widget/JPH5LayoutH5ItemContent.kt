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
        this@JPH5LayoutH5ItemContent.contentTracker.value = Unit
        // This must be read before reset(), because it holds the helpers hash from the previous
        // composition.
        val previousHelpersHashCode = this@JPH5LayoutH5ItemContent.scope.helpersHashCode
        this@JPH5LayoutH5ItemContent.scope.reset()
        // Five references are taken from the scope; the last two stay unused.
        val (icon, name, genre, unusedRef1, unusedRef2) = this@JPH5LayoutH5ItemContent.scope.createRefs()
        GlideImage(
            model = this@JPH5LayoutH5ItemContent.item.gameicon,
            contentDescription = null,
            modifier = with(this@JPH5LayoutH5ItemContent.scope) {
                Modifier
                    .size(59.dp)
                    .constrainAs(icon, remember { IconConstraint })
            },
            requestBuilderTransform = remember(this@JPH5LayoutH5ItemContent.layout) { H5IconTransform(this@JPH5LayoutH5ItemContent.layout) }
        )
        T(
            this@JPH5LayoutH5ItemContent.item.gamename_a,
            with(this@JPH5LayoutH5ItemContent.scope) {
                Modifier
                    .widthIn(min = 0.dp, max = 58.dp)
                    .wrapContentHeight(Alignment.CenterVertically, unbounded = true)
                    .constrainAs(name, remember(icon, genre) { NameConstraint(icon, genre) })
            },
            this@JPH5LayoutH5ItemContent.titleColor,
            12,
        )
        T(
            this@JPH5LayoutH5ItemContent.item.genre_str,
            with(this@JPH5LayoutH5ItemContent.scope) {
                Modifier
                    .widthIn(min = 0.dp, max = 58.dp)
                    .constrainAs(genre, remember { GenreConstraint })
            },
            this@JPH5LayoutH5ItemContent.genreColor,
            10,
        )
        // The callback is scheduled only when this composition changed the helpers. It runs after
        // the composition is applied, not during it.
        if (this@JPH5LayoutH5ItemContent.scope.helpersHashCode != previousHelpersHashCode) {
            SideEffect(this@JPH5LayoutH5ItemContent.onHelpersChanged)
        }
    }
}
