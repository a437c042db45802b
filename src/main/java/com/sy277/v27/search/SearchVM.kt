/*
 * Keeps the search history in a Compose state list that is filled from MMKV, stored as a JSON
 * string array, when the view model is built, and written back in full after each addition.
 */
package com.sy277.v27.search

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import com.tencent.mmkv.MMKV
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** The search's shared part: the keyword results highlight, and the names opened from results (newest first). */
class SearchVM : ViewModel() {
    val history = mutableStateListOf<String>().apply {
        MMKV.defaultMMKV().decodeString(KEY_HISTORY)?.let { addAll(Json.decodeFromString(names, it)) }
    }

    fun addHistory(name: String?) {
        val n = name ?: ""
        // Removing the name first and then inserting at index 0 moves a repeated name to the front
        // instead of listing it twice; a null name is kept as an empty entry.
        history.remove(n)
        history.add(0, n)
        MMKV.defaultMMKV().encode(KEY_HISTORY, Json.encodeToString(names, history.toList()))
    }

    companion object {
        const val KEY_HISTORY = "SEARCH_HISTORY"
        private val names = ListSerializer(String.serializer())

        /** The keyword of the results shown. */
        var kw = ""
    }
}
