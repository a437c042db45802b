/*
 * Single shared holder of the payment amount, backed by Compose state so that readers recompose
 * when it changes.
 */
package com.sy277.v22

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.setValue

/** The payment under way: its amount in yuan, as the pay page loaded it (screens showing it follow it). */
class PayDataHelper private constructor() {
    var mAmount by mutableDoubleStateOf(0.0)

    companion object {
        val instance = PayDataHelper()
    }
}
