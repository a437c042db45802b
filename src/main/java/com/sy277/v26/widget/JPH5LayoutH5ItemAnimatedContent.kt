/*
 * Composes one H5 tile with the same icon, name and genre as JPH5LayoutH5ItemContent, but it
 * records constraint snapshots instead of calling back. Each composition writes contentTracker,
 * tags compositionSource, resets the scope and asks it for references again. It then places a 59dp
 * Glide icon, a name and a genre with the shared constraint objects. After the composition is
 * applied, a JPH5LayoutConstraintSetUpdater remembered for the scope and channel runs with the
 * start and end states and the channel. The file-level suppression lets this code reach library
 * members it could not otherwise see.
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
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/**
 * Composable body of one constraint layout item: an icon, a name and a genre label for one game.
 * Constraint snapshots go to the start and end states or to the channel.
 */
internal class JPH5LayoutH5ItemAnimatedContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val item: GameInfoVo,
    private val layout: JPH5Layout,
    private val titleColor: Color,
    private val genreColor: Color
) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke() {
        // Written first on every composition, so whatever observes the tracker learns that the
        // tile content was composed again.
        contentTracker.value = Unit
        // Only the first composition moves the source from Unknown to Content; a source that is
        // already set is left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting the scope first makes createRefs start over, so each composition gets the same
        // references instead of adding new ones.
        scope.reset()
        // Five references are taken from the scope; the last two stay unused.
        val (icon, name, genre, unusedRef1, unusedRef2) = scope.createRefs()
        // remember(layout) keeps one H5IconTransform per layout rather than creating a new
        // instance on each pass.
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
        // The name is at most 58dp wide; the unbounded wrapContentHeight lets it measure taller
        // than the incoming height limit, centred vertically.
        T(
            item.gamename_a,
            with(scope) {
                Modifier
                    .widthIn(min = 0.dp, max = 58.dp)
                    .wrapContentHeight(Alignment.CenterVertically, unbounded = true)
                    .constrainAs(name, remember(icon, genre) { NameConstraint(icon, genre) })
            },
            titleColor,
            12,
        )
        // The genre label shares the 58dp width cap, at size 10.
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
        // Only the scope and the channel are keys here. The start and end states are captured
        // once, when the updater is first created.
        val constraintUpdater = remember(scope, channel) { JPH5LayoutConstraintSetUpdater(scope, start, end, channel) }
        // This runs after each composition has been applied, when every constrainAs call has been
        // made, so the snapshot reflects this pass.
        SideEffect(constraintUpdater)
    }
}
