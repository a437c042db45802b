/*
 * Draws the pieces of the Milu feed: the swiped banner, plaques, card titles, game rows and grids,
 * and genre chips. The card pieces all share one modifier, so stacked pieces line up into a single
 * white panel whose rounded corners come only from the title and the closing spacer. Images load
 * through Glide. A tap opens either the game detail page or, for an ad, a view intent on its link.
 */
package com.sy277.v28.milu.compose

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.jp.CF3
import com.sy277.jp.RCS10
import com.sy277.jp.RCS22
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.white
import com.sy277.v28.milu.MiluAd
import com.sy277.v28.milu.MiluGenre
import com.sy277.v31.T
import com.sy277.v31.click

// The sections of the Milu feed. A section is a white card: M_Title opens it, M_TitleB closes it, and
// the rows between draw on the card's middle.

private val cardTop = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
/**
 * Only the top corners of the title and the bottom corners of the closing spacer are rounded. The
 * middle rows use the default RectangleShape, so they join both without seams.
 */
private val cardBottom = RoundedCornerShape(bottomStart = 10.dp, bottomEnd = 10.dp)

/**
 * Order matters here. The outer 12 dp of padding comes before the background, so it stays outside
 * the white. The inner 10 dp comes after it, so content sits inside the white edge.
 */
private fun Modifier.card(shape: Shape = RectangleShape) =
    padding(horizontal = 12.dp).fillMaxWidth().background(white, shape).padding(horizontal = 10.dp)

/** Opens the game's detail page, as the other screens do. */
fun goGameDetail(gameid: Int, game_type: Int, context: Context) =
    FragmentHolderActivity.startFragmentInActivity(context, NewGameDetailInfoFragment.newInstance(gameid, game_type))

/** Opens the ad's link in the browser; an ad without a link opens nothing. */
private fun openAd(ad: MiluAd, context: Context) {
    // Null and empty urls are both skipped. Any other string is parsed as a Uri and handed to
    // ACTION_VIEW.
    if (!ad.url.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)))
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun AdImage(ad: MiluAd, modifier: Modifier) {
    val ctx = LocalContext.current
    // The clip comes before the background and the click, so the CF3 backdrop and the press ripple
    // stay inside RCS10. The ad title serves as the content description.
    GlideImage(ad.pic, ad.title, modifier.clip(RCS10).background(CF3).click { openAd(ad, ctx) }, contentScale = ContentScale.Crop)
}

/** The top banner: one page per ad, swiped sideways. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun M_Banner(ads: List<MiluAd>) {
    // The page count is read through a lambda, so a longer or shorter ads list changes it on
    // recomposition, and an empty list gives no pages.
    val pager = rememberPagerState { ads.size }
    // On a 360 dp wide screen the 12 dp inset leaves 336 dp of width, and the 7:3 ratio makes the
    // banner 144 dp tall.
    HorizontalPager(pager, Modifier.padding(12.dp).fillMaxWidth().aspectRatio(7 / 3f)) {
        AdImage(ads[it], Modifier.fillMaxSize())
    }
}

/** A plaque on the page between the cards. */
@Composable
fun M_Ad1(ad: MiluAd) = AdImage(ad, Modifier.padding(horizontal = 12.dp, vertical = 6.dp).fillMaxWidth().aspectRatio(7 / 2f))

/** A plaque inside a card. */
@Composable
fun M_Ad2(ad: MiluAd) = Box(Modifier.card().padding(vertical = 8.dp)) {
    // The card's extra 10 dp of inner padding on each side shrinks this plaque. On a 360 dp screen
    // it is 316 by about 90 dp, where M_Ad1 is 336 by 96.
    AdImage(ad, Modifier.fillMaxWidth().aspectRatio(7 / 2f))
}

/** Opens a card: the title image, then its subtitle if it has one. */
@Composable
fun M_Title(iconRes: Int, text: String = "") = Column(Modifier.padding(top = 12.dp).card(cardTop).padding(top = 12.dp, bottom = 4.dp)) {
    Image(painterResource(iconRes), null, Modifier.height(24.dp))
    // For empty text the subtitle is left out, so it reserves no 4 dp gap either.
    if (text.isNotEmpty()) T(text, Modifier.padding(top = 4.dp), c9, 11)
}

/** A title on the page itself, with no card. */
@Composable
fun M_Title2(iconRes: Int) = Image(painterResource(iconRes), null, Modifier.padding(start = 12.dp, top = 16.dp).height(24.dp))

/** Closes a card. */
@Composable
fun M_TitleB() = Spacer(Modifier.card(cardBottom).height(12.dp))

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun GameIcon(game: GameInfoVo, size: Int) =
    GlideImage(game.gameicon, null, Modifier.size(size.dp).clip(RCS10).background(CF3), contentScale = ContentScale.Crop)

/** A game as an icon over its name. */
@Composable
private fun GameCell(game: GameInfoVo, modifier: Modifier, onClick: () -> Unit) =
    Column(modifier.click(onClick).padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        GameIcon(game, 56)
        // Cutting long names to one line keeps the cells in a grid row the same height.
        T(game.gamename_a, Modifier.padding(top = 4.dp), c3, 12, singleLine = true)
    }

/** The boutique games in a row that scrolls sideways; a tap opens the game. */
@Composable
fun M_Boutique(gameList: List<GameInfoVo>) {
    val ctx = LocalContext.current
    LazyRow(Modifier.card(), contentPadding = PaddingValues(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Cells are 72 dp wide with 8 dp between them. In the 316 dp card of a 360 dp screen, four
        // cells (4×72+3×8 = 312 dp) fit before the row scrolls.
        items(gameList) { GameCell(it, Modifier.width(72.dp)) { goGameDetail(it.gameid, it.game_type, ctx) } }
    }
}

/** One game: icon, name, genres and size, summary. */
@Composable
fun MiLuGameX(game: GameInfoVo, onClick: () -> Unit) =
    Row(Modifier.card().click(onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        GameIcon(game, 60)
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            T(game.gamename_a, Modifier, c3, 15, bold = true, singleLine = true)
            // listOfNotNull drops a missing genre or size, so a game that has only a size shows
            // just that, with no leading spaces.
            T(listOfNotNull(game.genre_str, game.client_size).joinToString("  "), Modifier.padding(vertical = 3.dp), c9, 11, singleLine = true)
            T(game.game_summary, Modifier, c6, 12, singleLine = true)
        }
    }

/** The games four to a row. */
@Composable
fun MiLuGridListX(list: List<GameInfoVo>, onClick: (GameInfoVo) -> Unit) = Column(Modifier.card()) {
    // chunked(4) splits 10 games into rows of 4, 4 and 2. The spacers below fill the two empty
    // slots of the last row, so its cells stay a quarter wide and line up with the rows above.
    list.chunked(4).forEach { row ->
        Row {
            row.forEach { GameCell(it, Modifier.weight(1f)) { onClick(it) } }
            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/** The recommended genres, four to a row. */
@Composable
fun MiLuGenreX(list: List<MiluGenre>) = Column(Modifier.padding(horizontal = 8.dp, vertical = 8.dp)) {
    list.chunked(4).forEach { row ->
        Row {
            row.forEach {
                // The 4 dp of padding before the background makes the gap between chips. The 8 dp
                // after it lies inside the white RCS22 shape.
                Box(Modifier.weight(1f).padding(4.dp).background(white, RCS22).padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                    T(it.genre_name, Modifier, c3, 13, singleLine = true)
                }
            }
            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
