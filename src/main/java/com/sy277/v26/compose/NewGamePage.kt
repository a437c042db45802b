/*
 * Shows the new-games screen as a tab row above the list of the chosen tab. tab is remembered
 * locally and indexes tabs. Tab 0 shows the first-screen timeline, with a loading row while more
 * remain. Tab 1 shows the weekly screen, tab 2 the recommended games, and any other value the
 * third-party list. TimeLabel and LoadingIndicator are building blocks for such lists.
 */
package com.sy277.v26.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CMain
import com.sy277.jp.White
import com.sy277.v26.vm.NewGameViewModel
import com.sy277.v26.widget.GameItem
import com.sy277.v26.widget.ThirdGameItem
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * The order fixes the indices that the when below switches on.
 */
private val tabs = listOf("新游首发", "一周新游", "新游推荐", "第三方游戏")

/** The new-games screen: one tab per list. */
@Composable
fun NewGamePage() {
    val vm: NewGameViewModel = viewModel()
    val tab = remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().background(White).padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            tabs.forEachIndexed { i, s ->
                T(s, Modifier.click { tab.intValue = i }, if (tab.intValue == i) CMain else C6, 15, tab.intValue == i)
            }
        }
        when (tab.intValue) {
            0 -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                // FirstScreenItemContent is built with the whole list and then called with each
                // row's index.
                items(vm.sfList.size) { FirstScreenItemContent(vm.sfList)(it) }
                // The loading item is added after the list only while hasMore is true.
                if (vm.hasMore.value) item { FirstScreenLoadingItem(vm)() }
            }
            1 -> WeekNewScreen()
            2 -> LazyColumn(Modifier.fillMaxSize()) {
                items(vm.games.size) { GameItem(vm.games[it], Modifier.padding(horizontal = 15.dp, vertical = 8.dp)) }
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Every index past 2 lands here.
                items(vm.thirdGames.size) { ThirdGameItem(vm.thirdGames[it], Modifier.padding(horizontal = 15.dp, vertical = 8.dp)) }
            }
        }
    }
}

/** A day's header on the timeline; the first one is drawn in the main colour. */
@Composable
fun TimeLabel(title: String, isFirst: Boolean) {
    Row(Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(3.dp))
        // The 8dp dot, 3dp in from the start, is the timeline marker. The first label's dot and
        // text use CMain; the others use C9 and C6.
        Box(Modifier.size(8.dp).background(if (isFirst) CMain else C9, CircleShape))
        Spacer(Modifier.width(10.dp))
        T(title, Modifier, if (isFirst) CMain else C6, 14, isFirst)
    }
}

/** The last row of a list while more is loading. */
@Composable
fun LoadingIndicator() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        T("加载中…", Modifier, C9, 12)
    }
}
