/*
 * Fetches /milu/index inside request and stores the result in Compose state, so readers of
 * miluData recompose once it is set.
 */
package com.sy277.v28.milu

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.sy277.app.core.net.Api
import com.sy277.app.core.net.request

/** The Milu home feed; null until the server has answered. */
class MiluVM : ViewModel() {
    val miluData = mutableStateOf<MiluData?>(null)

    fun initData() = request { miluData.value = Api.post("/milu/index") }
}
