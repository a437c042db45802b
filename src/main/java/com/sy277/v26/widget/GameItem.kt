/*
 * Two Compose row layouts that render one game entry from a GameInfoVo inside a ConstraintLayout.
 * ThirdGameItem is a fixed 66dp row, and its click handler passes the download URL to
 * ComposeNewGameActivity.goBrowser. GameItem is a fixed 84dp row, and its click handler passes the
 * id and type to goGameDetail. Both load the icon through Glide with the same cache, thumbnail and
 * rounded-crop settings. Both read every value straight from vo during composition and keep no
 * state of their own, so the layout changes only through which optional pieces the data lets them
 * compose.
 */
package com.sy277.v26.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.bumptech.glide.Priority
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.CFF9100
import com.sy277.jp.CMain
import com.sy277.jp.RCS4
import com.sy277.v26.compose.ComposeNewGameActivity
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Compact row: the icon sits on the left, the two names sit at its top and bottom edges, the genre
 * follows the second name, and the summary hangs below the first name.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ThirdGameItem(vo: GameInfoVo, modifier: Modifier = Modifier) {
    val c2 = colorResource(R.color.c2)
    // The context is needed only for the display density, because Glide's RoundedCorners takes
    // pixels, not dp. At density 3.0, for example, the 8dp radius becomes 24px.
    val context = LocalContext.current
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .height(66.dp)
            .click {
                // Unlike GameItem, this row hands the download URL to the browser helper instead
                // of opening a detail screen.
                ComposeNewGameActivity.goBrowser(vo.game_download_url)
            }
    ) {
        // Each of the five references is used exactly once below.
        val (iv, tv_name_1, tv_name_2, tv_game_type, tv_size) = createRefs()
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = Modifier
                .size(66.dp)
                .constrainAs(iv) {
                    start.linkTo(parent.start)
                    // The icon is as tall as the row, so centring it vertically also makes it fill
                    // the row's full height.
                    centerVerticallyTo(parent)
                }) {
            // RESOURCE caches the decoded and transformed image, so later rows skip the crop. The
            // half-size thumbnail is shown while the full image loads. CenterCrop runs before
            // RoundedCorners, so the corners are cut from the cropped square.
            it.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .priority(Priority.IMMEDIATE).thumbnail(0.5f)
                .transform(CenterCrop(), RoundedCorners((8 * context.resources.displayMetrics.density).toInt()))
        }
        // A null name becomes an empty string, so the Text still composes and its anchor stays
        // valid for tv_name_2 and tv_size.
        Text(
            text = vo.gamename_a ?: "",
            color = c2,
            fontSize = 16.sp,
            fontWeight = FontWeight.W700,
            lineHeight = 16.sp,
            maxLines = 1,
            modifier = Modifier.constrainAs(tv_name_1) {
                // The 2dp top inset here mirrors the 2dp bottom inset on tv_name_2, which pins the
                // two names to the icon's top and bottom edges.
                top.linkTo(iv.top, 2.dp)
                start.linkTo(iv.end, 10.dp)
            }
        )
        Text(
            text = vo.gamename_b ?: "",
            color = CFF9100,
            fontSize = 12.sp,
            lineHeight = 12.sp,
            maxLines = 1,
            modifier = Modifier.constrainAs(tv_name_2) {
                bottom.linkTo(iv.bottom, 2.dp)
                start.linkTo(tv_name_1.start)
            }
        )

        Text(
            text = vo.genre_str ?: "",
            color = colorResource(R.color.c80),
            fontSize = 11.sp,
            lineHeight = 11.sp,
            maxLines = 1,
            modifier = Modifier.constrainAs(tv_game_type) {
                // tv_size uses the same 10dp inset past the icon as tv_name_1. The genre follows
                // the second name on its row, inside the 66dp row.
                top.linkTo(tv_name_2.top)
                bottom.linkTo(tv_name_2.bottom)
                start.linkTo(tv_name_2.end, 10.dp)
            }
        )
        Text(
            text = vo.game_summary ?: "",
            color = colorResource(R.color.c80),
            fontSize = 11.sp,
            lineHeight = 11.sp,
            maxLines = 1,
            modifier = Modifier.constrainAs(tv_size) {
                // The summary is placed relative to the first name, not the second, and sits 6dp
                // below it.
                top.linkTo(tv_name_1.bottom, 6.dp)
                start.linkTo(iv.end, 10.dp)
            }
        )

    }
}

/**
 * Full row: icon, optional new badge, name with an optional second-name chip, size or H5 label
 * with up to two genre chips, and then either up to three tags or the summary.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GameItem(vo: GameInfoVo, modifier: Modifier = Modifier) {
    colorResource(R.color.c2)
    val context = LocalContext.current
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .height(84.dp)
            .click {
                // Both the id and game_type are passed on to goGameDetail.
                ComposeNewGameActivity.goGameDetail(vo.gameid, vo.game_type)
            }
    ) {
        // Ten references are created, but several views are composed only for certain data. A
        // reference that is never attached is simply left out of the layout.
        val (iv, tv_name_1, tv_name_2, tv_game_type, tv_genre_1,
            tv_genre_2, tv_tag_1, tv_tag_2, tv_tag_3, tv_intro) = createRefs()
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = Modifier
                .size(84.dp)
                .constrainAs(iv) {
                    // The icon is pinned to the top-start corner at the full 84dp, so centring
                    // other views on it or on the parent gives the same vertical middle.
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                },
        ) {
            it.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .priority(Priority.IMMEDIATE).thumbnail(0.5f)
                .transform(CenterCrop(), RoundedCorners((8 * context.resources.displayMetrics.density).toInt()))

        }
        /*new*/
        if (vo.if_newest == 1) {
            // The badge appears only when if_newest is exactly 1. It uses an inline createRef()
            // because nothing else links to it. FillBounds stretches it to 30dp in the icon's
            // top-end corner.
            Image(
                painter = painterResource(R.mipmap.gi_new),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .constrainAs(createRef()) {
                        top.linkTo(iv.top)
                        end.linkTo(iv.end)
                    },
                contentScale = ContentScale.FillBounds
            )
        }
        Text(
            text = vo.gamename_a ?: "",
            color = C3,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            lineHeight = 16.sp,
            maxLines = 1,
            modifier = Modifier
                .widthIn(0.dp, 165.dp)
                .constrainAs(tv_name_1) {
                    // Linking between the icon's top and the size label's top with bias 0 keeps
                    // the name at the top of that gap. widthIn caps it at 165dp so a long name
                    // stays on one line and leaves room for the second-name chip.
                    linkTo(top = iv.top, bottom = tv_game_type.top, bias = 0f)
                    start.linkTo(iv.end, 12.dp)
                }
        )
        // The second name is composed only when it is non-null and non-empty, after the name on
        // its row. Otherwise tv_name_2 is never placed, and nothing else links to it.
        vo.gamename_b?.let {
            if (it.isNotEmpty()) {
                T(
                    it,
                    Modifier
                        .widthIn(0.dp, 165.dp)
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp)
                        .constrainAs(tv_name_2) {
                            // The chip is centred on the name's height rather than aligned to its
                            // top, so its different font size and padding still line up.
                            centerVerticallyTo(tv_name_1)
                            start.linkTo(tv_name_1.end, 5.dp)
                        },
                    C6, 11
                )
            }
        }
        // Type 3 shows a fixed label instead of a size. Every other type appends "MB" to
        // client_size.
        if (vo.game_type == 3) {
            T(
                "H5游戏", Modifier.constrainAs(tv_game_type) {

                    start.linkTo(tv_name_1.start)
                    // Centring on the icon puts this line in the row's vertical middle, between
                    // the name above and the tags or summary below.
                    centerVerticallyTo(iv)
                }, C9, 11
            )
        } else {
            T(
                vo.client_size + "MB", Modifier.constrainAs(tv_game_type) {
                    start.linkTo(tv_name_1.start)
                    centerVerticallyTo(iv)
                }, C9, 11
            )
        }
        // Only the first two entries of genreStr1 are shown, each as its own chip. Any further
        // entries are ignored.
        val genreStr1 = vo.genreStr1
        genreStr1.let {
            if (it.isNotEmpty()) {
                val text = it[0]
                T(
                    text,
                    Modifier
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp)
                        .constrainAs(tv_genre_1) {
                            start.linkTo(tv_game_type.end, 10.dp)
                            // The first chip is centred on the parent, while the second is centred
                            // on tv_game_type. Both land on the middle line because the icon fills
                            // the parent's height.
                            centerVerticallyTo(parent)
                        },
                    C6, 11
                )
            }
        }
        genreStr1.let {
            // This branch runs only when size is greater than 1, which also means the first chip
            // was composed, so tv_genre_1 is always placed before tv_genre_2 links to its end.
            if (it.size > 1) {
                val text = it[1]
                T(
                    text,
                    Modifier
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp)
                        .constrainAs(tv_genre_2) {
                            start.linkTo(tv_genre_1.end, 6.dp)
                            centerVerticallyTo(tv_game_type)
                        },
                    C6, 11
                )
            }
        }
        // With five labels, for example, only indices 0, 1 and 2 get chips. Index 3 onward matches
        // no when branch and is dropped.
        val labels = vo.itemLabels()
        // The tag row and the summary fill the same slot, so exactly one of them is composed. A
        // null or empty label list falls back to the summary.
        if (!labels.isNullOrEmpty()) {
            labels.forEachIndexed { index, label ->
                when (index) {
                    0 -> {
                        Box(modifier = Modifier
                            .border(0.5.dp, CMain, RCS4)
                            .padding(horizontal = 4.dp, vertical = 1.5.dp)
                            .wrapContentSize()
                            .constrainAs(tv_tag_1) {
                                // The tag row starts 5dp below the size line and lines up with the
                                // name's start.
                                top.linkTo(tv_game_type.bottom, 5.dp)
                                start.linkTo(tv_name_1.start)
                            },
                            contentAlignment = Alignment.Center) {
                            T(label, Modifier, CMain, 11)
                        }
                    }
                    1 -> {
                        Box(modifier = Modifier
                            .border(0.5.dp, CMain, RCS4)
                            .padding(horizontal = 4.dp, vertical = 1.5.dp)
                            .wrapContentSize()
                            .constrainAs(tv_tag_2) {
                                // Tags 2 and 3 are centred on tag 1 by linking both top and bottom
                                // to it, and each is spaced 6dp after the previous tag.
                                top.linkTo(tv_tag_1.top)
                                bottom.linkTo(tv_tag_1.bottom)
                                start.linkTo(tv_tag_1.end, 6.dp)
                            },
                            contentAlignment = Alignment.Center
                        ) {
                            T(label, Modifier, CMain, 11)
                        }

                    }
                    2 -> {
                        Box(modifier = Modifier
                            .border(0.5.dp, CMain, RCS4)
                            .padding(horizontal = 4.dp, vertical = 1.5.dp)
                            .wrapContentSize()
                            .constrainAs(tv_tag_3) {
                                top.linkTo(tv_tag_1.top)
                                bottom.linkTo(tv_tag_1.bottom)
                                start.linkTo(tv_tag_2.end, 6.dp)
                            },
                            contentAlignment = Alignment.Center
                        ) {
                            T(label, Modifier, CMain, 11)
                        }
                    }
                }
            }
        } else {
            // The summary uses the same anchor as tag 1 and the same 165dp cap as the name, and it
            // is one of two calls in this row that render game_summary. A null summary becomes an
            // empty string.
            T(
                vo.game_summary ?: "",
                Modifier
                    .widthIn(0.dp, 165.dp)
                    .wrapContentHeight()
                    .constrainAs(tv_intro) {
                        top.linkTo(tv_game_type.bottom, 5.dp)
                        start.linkTo(tv_name_1.start)
                    },
                C9, 11,
            )
        }

    }
}
