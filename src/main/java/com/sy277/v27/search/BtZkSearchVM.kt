/*
 * Runs the BT/ZK keyword search as paged server requests and exposes the results as Compose state.
 * searchClick and searchChanged reset everything to page 1 and call search. search posts the
 * keyword and page, appends the answer's list, and on page 1 also fills zdy and active. The
 * keyword is copied into SearchVM.kw, which the result cards read to highlight matches.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app1.model.main.recommend.ZDYItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import java.io.IOException

/** The server's answer to a search: one page of games, and on the first page the custom and activity results. */
@Serializable
class SearchAnswer(
    val list: List<GameInfoVo> = emptyList(),
    val zdy: List<ZDYItem> = emptyList(),
    val active: List<GameInfoVo> = emptyList(),
)

/** The BT/ZK search: the typed keyword and its results from the server, a page at a time. */
class BtZkSearchVM : ViewModel() {
    val list = mutableStateListOf<GameInfoVo>()
    val page = mutableIntStateOf(1)
    val noMore = mutableStateOf(false)
    val isEmpty = mutableStateOf(false)
    val tips = mutableStateOf("")
    val kw = mutableStateOf("")
    /**
     * The list's scroll position is held here so it survives recomposition, and reset leaves it
     * untouched.
     */
    val listState = LazyListState()
    val zdy = mutableStateListOf<ZDYItem>()
    val active = mutableStateListOf<GameInfoVo>()
    private var job: Job? = null

    /** A new keyword [kw] was typed (the page has set it): its results replace the last ones. */
    fun searchChanged(kw: String) = searchClick()

    fun clearInput() {
        reset()
        SearchVM.kw = ""
    }

    /** Searches the keyword from its first page. */
    fun searchClick() {
        reset()
        search()
    }

    private fun reset() {
        job?.cancel()
        list.clear()
        zdy.clear()
        active.clear()
        page.intValue = 1
        noMore.value = false
        isEmpty.value = false
        tips.value = ""
    }

    /** Loads page [page] of the keyword's results and adds it to the list. */
    fun search() {
        val word = kw.value
        // The page is read before launch, so the posted page and the page-1 check inside the
        // coroutine always agree.
        val p = page.intValue
        // An empty keyword keeps the state reset left: no request, no empty-result tip.
        if (word.isEmpty()) return
        SearchVM.kw = word
        job = viewModelScope.launch {
            try {
                val answer: SearchAnswer = Api.post("/game/search", "kw" to word, "page" to p, "pagecount" to PAGE_SIZE)
                if (p == 1) {
                    zdy.addAll(answer.zdy)
                    active.addAll(answer.active)
                }
                list.addAll(answer.list)
                // A short page marks the end. For example, 7 results with PAGE_SIZE 10 set noMore,
                // while exactly 10 leave it false, so one more request may come back empty.
                noMore.value = answer.list.size < PAGE_SIZE
                isEmpty.value = list.isEmpty()
                tips.value = if (list.isEmpty()) "没有找到与“$word”相关的游戏" else ""
            } catch (e: IOException) {
                Toaster.show(e.message)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
