package com.sy277.v28.milu

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hjq.toast.Toaster
import com.sy277.app.core.net.Api
import kotlinx.coroutines.launch

/** The Milu home feed; null until the server has answered. */
class MiluVM : ViewModel() {
    val miluData = mutableStateOf<MiluData?>(null)

    fun initData() {
        viewModelScope.launch {
            try {
                miluData.value = Api.post("/milu/index")
            } catch (e: Exception) {
                Toaster.show(e.message)
            }
        }
    }
}
