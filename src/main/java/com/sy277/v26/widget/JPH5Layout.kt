/*
 * A FrameLayout that hosts one ComposeView showing the tabs above a horizontal row of game tiles.
 * vo and isLeft are Compose states: setData writes vo, the tabs write isLeft, and either write
 * recomposes the view with the matching list. The tabs and each tile are composed inside
 * InlineConstraintLayout, using the constraint objects and icon transform declared below. H5Item
 * builds each tile from JPH5LayoutH5ItemContent with the layout's fixed title and genre colours.
 */
package com.sy277.v26.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.jp.c3
import com.sy277.jp.c9
import com.sy277.jp.component.InlineConstraintLayout
import com.sy277.v26.holder.H5DataVo
import com.sy277.v31.click

/** The H5 section: the 热玩H5 / 近期玩过 tabs and a row of H5 game tiles of the chosen tab. */
class JPH5Layout : FrameLayout {

    val vo: MutableState<H5DataVo?> = mutableStateOf(null)

    /** true while 热玩H5 is chosen, false for 近期玩过. */
    val isLeft: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Fixed colours handed to every tile.
     */
    private val titleColor = c3
    private val genreColor = c9

    fun setData(data: H5DataVo?) {
        vo.value = data
    }

    private fun init(c: Context) {
        val viewCompose = ComposeView(c)
        viewCompose.setContent {
            Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                InlineConstraintLayout(Modifier.padding(start = 15.dp)) { tracker, scope, onHelpersChanged ->
                    JPH5LayoutTabs(tracker, scope, onHelpersChanged, vo, isLeft)
                }
                // Reading isLeft here subscribes the content, so switching tabs recomposes the row
                // and swaps the list.
                val left = isLeft.value
                // Item count of the chosen list: a recommendList of 5 with isLeft true gives 5
                // tiles, and null data or a null list gives 0.
                val size = (if (left) vo.value?.recommendList else vo.value?.playedList)?.size ?: 0
                LazyRow(
                    Modifier.fillMaxWidth().padding(top = 12.dp),
                    contentPadding = PaddingValues(horizontal = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    items(size) {
                        // The item factory is built again for each item composition and invoked
                        // with the item scope and index.
                        if (left) JPH5LayoutInitRecommendItem(vo, this@JPH5Layout)(this, it)
                        else JPH5LayoutInitPlayedItem(vo, this@JPH5Layout)(this, it)
                    }
                }
            }
        }
        addView(viewCompose)
    }

    /** One H5 tile; tapping it opens the game's detail page. */
    @Composable
    fun H5Item(item: GameInfoVo) {
        val context = LocalContext.current
        InlineConstraintLayout(Modifier.click {
            // Opens the detail page with the game's gameid and game_type, using the composition's
            // context.
            FragmentHolderActivity.startFragmentInActivity(context, NewGameDetailInfoFragment.newInstance(item.gameid, item.game_type))
        }) { tracker, scope, onHelpersChanged ->
            remember(tracker, scope, item) {
                // Keyed on tracker, scope and item, so the content object is rebuilt only when one
                // of them changes; this is the JPH5Layout, which gives the tile the layout it
                // needs for its icon transform.
                JPH5LayoutH5ItemContent(tracker, scope, onHelpersChanged, item, this, titleColor, genreColor)
            }()
        }
    }

    constructor(c: Context) : this(c, null)

    constructor(c: Context, a: AttributeSet?) : this(c, a, 0)

    /**
     * Both shorter constructors delegate here, so init runs once per instance.
     */
    constructor(c: Context, a: AttributeSet?, i: Int) : super(c, a, i) {
        init(c)
    }
}

/** The H5 icon's rounded corners, measured in the layout's density. */
class H5IconTransform(private val layout: JPH5Layout) : (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> {
    /**
     * 12dp converted to pixels and truncated; density 2.75 gives 33 px. CenterCrop runs first, so
     * the corners are cut on the cropped image.
     */
    override fun invoke(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable> =
        builder.transform(CenterCrop(), RoundedCorners((12 * layout.resources.displayMetrics.density).toInt()))
}

/** The 59dp icon at the top of a tile. */
object IconConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        centerHorizontallyTo(parent)
    }
}

/** The name, under the icon and over the genre. */
class NameConstraint(
    private val icon: ConstrainedLayoutReference,
    private val genre: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    /**
     * The name hangs between 6dp below the icon and 2dp above the genre, centred on the icon.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(icon.bottom, 6.dp)
        bottom.linkTo(genre.top, 2.dp)
        centerHorizontallyTo(icon)
    }
}

/** The genre at the bottom of a tile. */
object GenreConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        bottom.linkTo(parent.bottom)
        centerHorizontallyTo(parent)
    }
}
