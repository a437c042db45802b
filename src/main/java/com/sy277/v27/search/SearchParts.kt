/*
 * Small pieces of the search page: a shared holder for the search field, two fixed-text result
 * messages, a reload that asks the current search activity's view model to search again, and a
 * height-capped list of activity and custom results.
 */
package com.sy277.v27.search

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.jp.C9
import com.sy277.jp.CF8F9FB
import com.sy277.jp.c6
import com.sy277.v27.JPSearchActivity
import com.sy277.v31.T

/** The search field, for the clear button. */
object SearchEditor {
    var edit: AppCompatEditText? = null
}

/** Shown when the keyword found nothing. */
@Composable
fun SearchResultTips(tips: String) {
    T(tips, Modifier.fillMaxWidth().padding(vertical = 40.dp).wrapContentWidth(), c6, 14)
}

/** The end of the results. */
@Composable
fun SearchFooterNoMore() {
    T("没有更多了", Modifier.fillMaxWidth().padding(vertical = 15.dp).wrapContentWidth(), C9, 12)
}

/** Reloads the search page: a keyword already in the field is searched again from its first page. */
fun reloadSearchPage() {
    // The ?. calls make this do nothing when no search activity or view model is current.
    JPSearchActivity.activity?.vm?.searchClick()
}

/** The same search's activity and custom results, under the game results. */
@Composable
fun SearchOtherResults(vm: BtZkSearchVM) {
    // Because && binds tighter than ||, this returns for an empty keyword, or when both lists are
    // empty; a keyword with only activity results still shows the list.
    if (vm.kw.value.isEmpty() || vm.active.isEmpty() && vm.zdy.isEmpty()) return
    // The list is at most 300dp tall and scrolls inside that, with activity rows before custom
    // rows.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 300.dp).background(CF8F9FB)) {
        items(vm.active) { SearchResultActive(it) }
        items(vm.zdy) { ZdySearchResultGame(it) }
    }
}
