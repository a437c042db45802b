/*
 * Draws one activity search result as a white rounded card of fixed height. The game icon is on
 * the left, the keyword-highlighted title and an optional subtitle pill sit beside it, and under
 * them are a size row, up to two genre tags and the activity title tag, with a "去参与" pill on the
 * right. ConstraintLayout places each child by linking refs. The size label is the anchor the
 * genre and activity tags hang from, and the join pill limits how wide the title can grow. A tap
 * records the name in SearchVM's history and opens vo.url in BrowserActivity from the search
 * screen JPSearchActivity registers.
 */
package com.sy277.v27.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.RCS4
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.cF6
import com.sy277.jp.cMain
import com.sy277.jp.highLightSpanStyle
import com.sy277.jp.normalSpanStyle
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v27.splitChild
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * vm defaults to the SearchVM that viewModel() returns for the current owner, so every card on one
 * screen writes to the same history.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun SearchResultActive(vo: GameInfoVo, vm: SearchVM = viewModel()) {
    // The fixed 103dp height minus 9dp padding on each side leaves 85dp inside, just enough for
    // the 84dp icon.
    val mod = Modifier
        .fillMaxWidth()
        .padding(top = 8.dp)
        .padding(horizontal = 11.5.dp)
        .height(103.dp)
        .background(white, RCS10)
        .padding(9.dp)
        .click {
            // The whole card, including the "去参与" pill, is one click target. The name is saved to
            // history before the browser page for vo.url opens.
            vm.addHistory(vo.gamename_a)
            // The activity argument is read from JPSearchActivity's companion when the tap
            // happens, not captured when the card is composed.
            BrowserActivity.newInstance(JPSearchActivity.activity, vo.url)
        }
    ConstraintLayout(modifier = mod) {
        // Nothing links to subName or genre2, so leaving them unplaced when their view is skipped
        // moves no other child.
        val (
            icon, gameName, subName, size,
            genre1, genre2, titleTag, join
        ) = createRefs()
        GlideImage(
            vo.gameicon, null, Modifier
                .size(84.dp)
                .clip(RCS10)
                .constrainAs(icon) {
                    // The icon's top-start corner is pinned to the parent's, and every text column
                    // is offset from the icon's end.
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                },
            requestBuilderTransform = { it }
        )
        // "New" badge over the icon's top start corner
        if (vo.if_newest == 1) {
            // This is declared after the icon, so it draws on top of it.
            Image(
                painterResource(com.sy277.app.R.mipmap.gi_new),
                null,
                Modifier
                    .size(30.dp)
                    .constrainAs(createRef()) {
                        top.linkTo(icon.top)
                        start.linkTo(icon.start)
                    },
                contentScale = ContentScale.FillBounds,
            )
        }

        // Title text with the search keyword highlighted
        val titleParts = vo.gamename_a!!.splitChild(SearchVM.kw)
        // splitChild gives (text, isMatch) pairs for the keyword. Matching pieces get the
        // highlight style and the rest the normal style, in their original order. A null
        // gamename_a throws on the line above.
        val annotatedTitle = buildAnnotatedString {
            titleParts.forEach {
                // A name with no match becomes one normal-styled span with the whole text, and an
                // empty name adds no span at all.
                withStyle(if (it.second) highLightSpanStyle else normalSpanStyle) { append(it.first) }
            }
        }
        Text(
            text = annotatedTitle,
            modifier = Modifier.constrainAs(gameName) {
                start.linkTo(icon.end, margin = 6.dp)
                // With the end at the join pill's start and fillToConstraints, the title takes
                // exactly the width between icon and pill, less 6dp on each side.
                end.linkTo(join.start, margin = 6.dp)
                top.linkTo(parent.top)
                width = Dimension.fillToConstraints
            }
        )

        // Subtitle text
        with(vo.gamename_b ?: "") {
            // An empty subtitle adds no view. Its width is capped at 165dp.
            if (isNotEmpty()) T(
                this, Modifier
                    .widthIn(0.dp, 165.dp)
                    .background(cF6, RCS4)
                    .padding(horizontal = 4.5.dp, 1.dp)
                    .constrainAs(subName) {
                        start.linkTo(gameName.start)
                        top.linkTo(gameName.bottom, margin = 3.dp)
                    },
                color = c6,
                fontSize = 11
            )
        }

        // Both branches use the same size reference, so the genre tags and activity tag below
        // anchor the same way. H5 games show a fixed label instead of client_size.
        if (vo.game_type == 3) T(
            "H5游戏",
            Modifier.constrainAs(size) {
                top.linkTo(gameName.bottom, margin = 6.dp)
                start.linkTo(icon.end, margin = 6.dp)
            },
            color = c9,
            fontSize = 11
        ) else T(
            "${vo.client_size}MB",
            Modifier.constrainAs(size) {
                top.linkTo(gameName.bottom, margin = 6.dp)
                start.linkTo(icon.end, margin = 6.dp)
            },
            color = c9,
            fontSize = 11
        )
        // genreStr1 must not be null or this throws. At most two genre tags are shown, and extra
        // entries are ignored.
        vo.genreStr1!!.apply {
            if (isNotEmpty()) T(
                this[0],
                Modifier
                    .background(cF6, RCS4)
                    .padding(horizontal = 4.5.dp, 1.dp)
                    .constrainAs(genre1) {
                        // It sits 6dp below the size label, the same offset the activity title tag
                        // uses, so genre tags and the activity tag share one row.
                        top.linkTo(size.bottom, margin = 6.dp)
                        end.linkTo(size.end)
                    },
                color = c6,
                fontSize = 11
            )
            // The second tag goes 6dp to the left of the first, so both line up from the right
            // edge of the size label.
            if (this.size > 1) T(
                this[1],
                Modifier
                    .background(cF6, RCS4)
                    .padding(horizontal = 4.5.dp, 1.dp)
                    .constrainAs(genre2) {
                        top.linkTo(size.bottom, margin = 6.dp)
                        end.linkTo(genre1.start, margin = 6.dp)
                    },
                color = c6,
                fontSize = 11
            )
        }

        // Activity title tag
        Box(
            Modifier
                .border(0.5.dp, cMain, RCS4)
                .padding(horizontal = 4.dp, 1.5.dp)
                .wrapContentSize()
                .constrainAs(titleTag) {
                    // The tag ends 15dp before the title's end, and the title stops 6dp before the
                    // pill, so the tag keeps 21dp clear of the pill.
                    top.linkTo(size.bottom, margin = 6.dp)
                    end.linkTo(gameName.end, margin = 15.dp)
                },
            contentAlignment = Alignment.Center
        ) {
            // A null title still draws an empty bordered tag.
            T(
                vo.title ?: "",
                Modifier,
                color = cMain,
                fontSize = 11
            )
        }

        // The pill is 58×26dp. Centred in the 85dp content height, it leaves (85 − 26) / 2 =
        // 29.5dp above and below.
        Box(
            Modifier
                .width(58.dp)
                .height(26.dp)
                .background(cMain, RCS)
                .constrainAs(join) {
                    // Linking both top and bottom to the parent centres the pill vertically in the
                    // card.
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            contentAlignment = Alignment.Center
        ) {
            T(
                "去参与",
                Modifier,
                color = white,
                fontSize = 13
            )
        }
    }
}
