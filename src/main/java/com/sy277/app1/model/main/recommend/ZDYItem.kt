package com.sy277.app1.model.main.recommend

import kotlinx.serialization.Serializable

/** A custom entry the server places among the results: it opens [jump_target]. */
@Serializable
data class ZDYItem(
    val zdy_name: String? = null,
    val zdy_name2: String? = null,
    val zdy_genre_name: String? = null,
    val zdy_des: String? = null,
    val pic: String? = null,
    val jump_target: String? = null,
)
