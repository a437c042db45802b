package com.sy277.app1.model.plus

import kotlinx.serialization.Serializable

/** One month-card plan: its level, price, days and the original price it saves on. */
@Serializable
data class PlusCardInfo(
    val vip_level: Int? = null,
    val total: Int? = null,
    val expiry_time: Int? = null,
    val preferential_amount: Int? = null,
)
