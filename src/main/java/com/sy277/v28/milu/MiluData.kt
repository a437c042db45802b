/*
 * Serializable models of the Milu home feed: the banner list, nine plaque slots, six game sections
 * and a genre list. Every field has a default, so a key the server leaves out decodes to null, or
 * to zero for the genre id.
 */
package com.sy277.v28.milu

import com.sy277.app.core.data.model.game.GameInfoVo
import kotlinx.serialization.Serializable

/** The Milu home feed as the server sends it. A section the server leaves out is null. */
@Serializable
data class MiluData(
    val slider_list: List<MiluAd>? = null,
    val milu_table_plaque_1: MiluPlaque? = null,
    val milu_index_page_haoyou: MiluGames? = null,
    val milu_index_page_bkcw: MiluGames? = null,
    val milu_index_page_syrt: MiluGames? = null,
    val milu_index_page_xqhy: MiluGames? = null,
    val milu_index_page_ecy: MiluGames? = null,
    val milu_index_page_wxck: MiluGames? = null,
    val milu_index_recommend_genre: MiluGenres? = null,
)

/** The plaque slots of the feed, pos_1 near the bottom to pos_9 at the top. */
@Serializable
data class MiluPlaque(
    val pos_1: MiluAd? = null,
    val pos_2: MiluAd? = null,
    val pos_3: MiluAd? = null,
    val pos_4: MiluAd? = null,
    val pos_5: MiluAd? = null,
    val pos_6: MiluAd? = null,
    val pos_7: MiluAd? = null,
    val pos_8: MiluAd? = null,
    val pos_9: MiluAd? = null,
)

/** A banner or plaque: its image, its title and the link it opens. */
@Serializable
data class MiluAd(val pic: String? = null, val title: String? = null, val url: String? = null)

/**
 * The six game sections of the feed all share this shape, a game list under a list key.
 */
@Serializable
data class MiluGames(val list: List<GameInfoVo>? = null)

@Serializable
data class MiluGenres(val list: List<MiluGenre>? = null)

/**
 * genre_id falls back to 0 when the server omits it.
 */
@Serializable
data class MiluGenre(val genre_id: Int = 0, val genre_name: String? = null)
