/*
 * Maps the server's game JSON, with defaults for absent fields, and derives a genre list. E.g.
 * genre_str "RPG, card" splits into "RPG", "" and "card", and the blank is dropped; a null
 * genre_str gives an empty list.
 */
package com.sy277.app.core.data.model.game

import kotlinx.serialization.Serializable

/** One game as the server lists it. game_type 3 is an H5 game. */
@Serializable
data class GameInfoVo(
    val gameid: Int = 0,
    val game_type: Int = 0,
    val gamename_a: String? = null,
    val gamename_b: String? = null,
    val gameicon: String? = null,
    val if_newest: Int = 0,
    val is_free: Int = 0,
    val client_size: String? = null,
    val genre_str: String? = null,
    val game_summary: String? = null,
    val title: String? = null,
    val url: String? = null,
    val game_reserve: Int = 0,
    val discount1: String = "",
    val show_discount: Int = 0,
    val game_download_url: String? = null,
    val labels: List<String>? = null,
) {
    /** The genres of [genre_str], which the server separates with spaces or commas. */
    val genreStr1: List<String>
        get() = genre_str?.split(' ', ',', '，')?.filter { it.isNotBlank() } ?: emptyList()

    /**
     * Returns the server's labels unchanged, null when they are absent.
     */
    fun itemLabels(): List<String>? = labels

    /** 1 when the discount box shows. */
    fun showDiscount(): Int = show_discount
}
