/*
 * On creation, three posts run in order in one coroutine: the weekly list replaces the contents of
 * AppModel.YZRMXY, then the general and third lists are appended to games and thirdGames.
 * loadFirstScreen pages through the first-screen timeline into sfList. It flattens each day into a
 * header entry followed by one entry per game. An IOException in either path shows its message as
 * a toast and keeps whatever was loaded before the failure.
 */
package com.sy277.v26.vm

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app1.AppModel
import com.sy277.app1.model.game.ComposeFirstVo
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import java.io.IOException

/**
 * Generic response wrapper; a missing list field decodes as an empty list.
 */
@Serializable
internal class GameListVo<T>(val list: List<T> = emptyList())

/** One day of the first-screen timeline. */
@Serializable
internal class FirstScreenDayVo(val title: String? = null, val games: List<GameInfoVo> = emptyList())

/** The new-games screen's data: the first-screen timeline page by page, the weekly ranking and the game lists. */
class NewGameViewModel : ViewModel() {
    val sfList = mutableStateListOf<ComposeFirstVo>()
    /** False once the server has no further first-screen page. */
    val hasMore = mutableStateOf(true)
    val games = mutableStateListOf<GameInfoVo>()
    val thirdGames = mutableStateListOf<GameInfoVo>()
    /**
     * Number of timeline pages loaded so far; the next request asks for page + 1.
     */
    private var page = 0
    private var loading = false

    init {
        viewModelScope.launch {
            try {
                val week = Api.post<GameListVo<GameInfoVo>>("/newgame/week").list
                // Cleared only after the weekly post has returned, so a failed request leaves the
                // previous contents in place.
                AppModel.YZRMXY.clear()
                AppModel.YZRMXY.addAll(week)
                games.addAll(Api.post<GameListVo<GameInfoVo>>("/newgame/list").list)
                thirdGames.addAll(Api.post<GameListVo<GameInfoVo>>("/newgame/third").list)
            } catch (e: IOException) {
                Toaster.show(e.message)
            }
        }
    }

    /** Loads the next page of the timeline: each day's header, then its games. An empty page ends it. */
    suspend fun loadFirstScreen() {
        if (loading || !hasMore.value) return
        loading = true
        try {
            // page advances only after the post returns, so a failed request is retried with the
            // same page; from page 0 this asks for page 1 and leaves page at 1.
            val days = Api.post<GameListVo<FirstScreenDayVo>>("/newgame/first", "page" to page + 1).list
            page++
            if (days.isEmpty()) hasMore.value = false
            days.forEach { day ->
                sfList += ComposeFirstVo(title = day.title)
                day.games.forEach { sfList += ComposeFirstVo(item = it) }
            }
        } catch (e: IOException) {
            Toaster.show(e.message)
        } finally {
            // Reset in finally so that an exception does not block every later call.
            loading = false
        }
    }
}
