/*
 * Builds a scrolling Compose page from one data object held by a view model, showing a banner,
 * numbered ad slots and several game sections in a fixed order. MiLuPage reads vm.miluData as
 * Compose state, so the page is blank while that value is null and recomposes when a value
 * arrives. A LaunchedEffect asks the view model to load the data on first composition. Each
 * LazyColumn item checks its own source for null, so a missing section or ad slot adds nothing,
 * and game rows open details through goGameDetail with the screen's context.
 */
package com.sy277.v28.milu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.sy277.app.R
import com.sy277.jp.CF568
import com.sy277.v28.milu.compose.M_Ad1
import com.sy277.v28.milu.compose.M_Ad2
import com.sy277.v28.milu.compose.M_Banner
import com.sy277.v28.milu.compose.M_Boutique
import com.sy277.v28.milu.compose.M_Title
import com.sy277.v28.milu.compose.M_Title2
import com.sy277.v28.milu.compose.M_TitleB
import com.sy277.v28.milu.compose.MiLuGenreX
import com.sy277.v28.milu.compose.MiLuGameX
import com.sy277.v28.milu.compose.MiLuGridListX
import com.sy277.v28.milu.compose.goGameDetail
import com.sy277.v28.ui.AdaptTheme

@Composable
fun MiLuPage(vm: MiluVM = viewModel()) {
    // Read once here and captured by every click lambda below, because those lambdas run on tap,
    // outside composition, where LocalContext cannot be read.
    val ctx = LocalContext.current
    // remember keeps the same state holder across recompositions, and reading it through by makes
    // any change to miluData recompose this page; the delegation only compiles if miluData is a
    // Compose State.
    val md by remember { vm.miluData }
    md?.let { data ->
        val plaque = data.milu_table_plaque_1


        AdaptTheme {

            LazyColumn(modifier = Modifier
                .fillMaxSize()
                .background(CF568)) {

                item {
                    data.slider_list?.let {

                        M_Banner(ads = it)
                    }
                }

                item { }
                    item {
                        plaque?.pos_9?.let {

                            M_Ad1(ad = it)
                        }
                    }

                    item {
                        data.milu_index_page_haoyou?.list?.let {

                            M_Title(R.mipmap.ml1, "")
                            // This list is passed on without an emptiness check, unlike the
                            // sections that index into their list.
                            M_Boutique(gameList = it)
                            M_TitleB()
                        }
                    }

                    item {
                        plaque?.pos_8?.let {
                            M_Title(R.mipmap.ml2, "\u52a0\u5165\u6e38\u620f\u5185\u6d4b\u5458,\u9886\u53d6\u4e13\u5c5e\u798f\u5229!")
                            M_Ad2(ad = it)

                            M_TitleB()
                        }
                    }

                    item {
                        data.milu_index_page_bkcw?.list?.let {
                            // The emptiness check guards it[0]; without it an empty list would
                            // throw IndexOutOfBoundsException.
                            if (it.isNotEmpty()) {
                                M_Title(R.mipmap.ml3, "\u8fd9\u5468\u5927\u5bb6\u90fd\u5728\u73a9\u7684\u7206\u6b3e\u6e38\u620f")
                                MiLuGameX(it[0]) { goGameDetail(it[0].gameid, it[0].game_type, ctx) }
                                // The pos_7 ad is placed between the first game and the rest of
                                // the list.
                                plaque?.pos_7?.let { ad ->
                                    M_Ad2(ad = ad)
                                }
                                // Starts at 1 because entry 0 was drawn above: for three games
                                // this draws game 0, the ad, then games 1 and 2, and for a single
                                // game the range is empty. Each lambda captures its own i, so a
                                // tap opens the game that was tapped.
                                for (i in 1 until it.size) {
                                    MiLuGameX(it[i]) { goGameDetail(it[i].gameid, it[i].game_type, ctx) }
                                }
                                M_TitleB()
                            }
                        }
                    }

                    item {
                            plaque?.pos_6?.let {
                                M_Ad1(ad = it)
                            }
                    }

                    item {
                            plaque?.pos_5?.let {
                                M_Title(R.mipmap.ml4, "\u8bda\u62db\u6e38\u620f\u4f53\u9a8c\u5b98\uff0c\u8fdb\u6e38\u620f\u4eab\u53d7GM\u7279\u6743\u798f\u5229\uff01")
                                M_Ad2(ad = it)
                                M_TitleB()
                            }
                    }

                    item {
                        data.milu_index_page_syrt?.list?.let {
                            // Same layout as the section above, with the pos_4 ad after the first
                            // game.
                            if (it.isNotEmpty()) {

                                M_Title(R.mipmap.ml5, "\u81fb\u9009\u53e3\u7891\u597d\u6e38 \u8d85\u591a\u798f\u5229\u9886\u5230\u624b\u8f6f")
                                MiLuGameX(it[0]) { goGameDetail(it[0].gameid, it[0].game_type, ctx) }
                                plaque?.pos_4?.let { ad ->
                                    M_Ad2(ad = ad)
                                }

                                for (i in 1 until it.size) {
                                    MiLuGameX(it[i]) { goGameDetail(it[i].gameid, it[i].game_type, ctx) }
                                }

                                M_TitleB()
                            }
                        }
                    }


                    item {
                        plaque?.pos_3?.let {
                            M_Title(R.mipmap.ml6, "\u706b\u70ed\u65b0\u6e38 \u62a2\u5148\u4f53\u9a8c")
                            M_Ad2(ad = it)
                            M_TitleB()
                        }
                    }

                    item {
                        data.milu_index_page_xqhy?.list?.let {
                            // Same layout again, with the pos_2 ad after the first game.
                            if (it.isNotEmpty()) {

                                M_Title(R.mipmap.ml7, "\u7cbe\u9009\u5173\u6ce8\u5ea6\u8d85\u9ad8\u7684\u4eba\u6e38\u620f \u73a9\u70b9\u65b0\u9c9c\u7684")
                                MiLuGameX(it[0]) { goGameDetail(it[0].gameid, it[0].game_type, ctx) }
                                    plaque?.pos_2?.let { ad ->
                                        M_Ad2(ad = ad)
                                    }

                                for (i in 1 until it.size) {
                                    MiLuGameX(it[i]) { goGameDetail(it[i].gameid, it[i].game_type, ctx) }
                                }

                                M_TitleB()
                            }
                        }
                    }


                item {
                    data.milu_index_page_ecy?.list?.let {
                        M_Title(R.mipmap.ml8)
                        // The grid passes back the tapped game, so no index bookkeeping is needed
                        // here.
                        MiLuGridListX(list = it) { game -> goGameDetail(game.gameid, game.game_type, ctx) }
                        M_TitleB()
                    }
                }

                    item {
                        plaque?.pos_1?.let {
                            M_Title(R.mipmap.ml10, "\u4e0a\u7ebf\u5c31\u9001\u5145\u503c\uff0c\u53ef\u4ee5\u771f\u6b63\u9886\u5145\u503c\u7684\u624b\u6e38\uff01")
                            M_Ad2(ad = it)
                            M_TitleB()
                        }
                    }

                    item {
                        data.milu_index_page_wxck?.list?.let {

                            M_Title(R.mipmap.ml11, "")
                            M_Boutique(gameList = it)
                            M_TitleB()
                        }
                    }


                    item {
                        data.milu_index_recommend_genre?.list?.let {
                            // This section ends without the M_TitleB call that the other sections
                            // end with.
                            M_Title2(R.mipmap.ml12)
                            MiLuGenreX(list = it)
                        }
                    }

                item { }
            }
        }
    }

    // Keyed on Unit, so initData runs once when MiLuPage enters composition and is not repeated on
    // recomposition; the effect's coroutine is cancelled when the page leaves composition.
    LaunchedEffect(Unit) {
        vm.initData()
    }
}
