/*
 * Builds a full-screen search page in Compose: a top bar with a back icon, a rounded input field
 * and a search button, and below it a lazy list of results drawn from the state holders in
 * BtZkSearchVM. Typed text flows from an embedded AppCompatEditText into the view model's kw and
 * then into searchChanged, while the list reads the same view model's list, noMore, isEmpty and
 * tips to pick what to show. The EditText is also published to SearchEditor.edit, so the clear
 * button can reach it. Paging is driven by composition: each time the footer item is composed, the
 * page number goes up and search runs again.
 */
package com.sy277.v27.search

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sy277.app.R
import com.sy277.jp.CF8F9FB
import com.sy277.jp.RCS22
import com.sy277.jp.c2
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun BtZk01SearchPage(vm: BtZkSearchVM) {
    // These remember calls have no keys, so they keep the first vm's state objects for as long as
    // this page stays composed. Reading .value and the list inside composition is what makes the
    // page recompose when the view model changes them.
    val list = remember { vm.list }
    val page = remember { vm.page }
    val noMore = remember { vm.noMore }
    val isEmpty = remember { vm.isEmpty }
    val tips = remember { vm.tips }
    val kw = remember { vm.kw }
    // The list state is read from the view model on every composition rather than remembered here,
    // so the view model owns the scroll position.
    val listState = vm.listState

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon's word sits over it; a tap on the word reaches the icon.
            Box(contentAlignment = Alignment.Center) {
                // The click sits before the padding, so the whole 48dp square is tappable while
                // the icon draws in 48 - 2*14 = 20dp.
                Image(
                    modifier = Modifier
                        .size(48.dp)
                        .click {
                            JPSearchActivity.activity?.finish()
                        }
                        .padding(14.dp),
                    painter = painterResource(id = R.mipmap.back_black),
                    contentDescription = null,
                    contentScale = ContentScale.Inside
                )
                T("返回", Modifier, white, 9)
            }

            // The weight makes the input pill take all the width left after the back box and the
            // search button.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .background(color = Color(0xFFEFEFEF), shape = RCS22),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    modifier = Modifier
                        .padding(start = 18.dp)
                        .size(18.dp),
                    painter = painterResource(id = R.mipmap.xy_search),
                    contentDescription = null,
                )

                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The factory runs once per view instance. The trailing update block runs on
                    // later recompositions too, so the hint is re-applied each time.
                    AndroidView(factory = {
                        AppCompatEditText(it).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            setPadding(0, 0, 0, 0)
                            imeOptions = EditorInfo.IME_ACTION_DONE
                            gravity = Gravity.CENTER_VERTICAL
                            background = null
                            textSize = 14f
                            setTextColor(android.graphics.Color.parseColor("#333333"))
                            isSingleLine = true
                            maxLines = 1
                            // The overload of setTextCursorDrawable that takes a resource id only
                            // exists from API 29 (Q), so older devices keep the default cursor.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                setTextCursorDrawable(R.drawable.search_et_cursor)
                            }
                            setHintTextColor(android.graphics.Color.parseColor("#999999"))
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                }

                                // A null Editable becomes "". kw is written before searchChanged
                                // is called, so anything that reads kw during that call already
                                // sees the new text.
                                override fun afterTextChanged(s: Editable?) {
                                    val got = s?.toString() ?: ""
                                    kw.value = got
                                    vm.searchChanged(got)
                                }
                            })

                            // Publishing the view here is what lets the clear button and other
                            // code outside this factory change the field's text.
                            SearchEditor.edit = this

                        }
                    }, modifier = Modifier.fillMaxSize()) { view ->
                        view.hint = "请输入游戏名或相关词汇"
                    }
                }

                Box(contentAlignment = Alignment.Center) {
                    // The tappable area is 32dp, and the icon draws in 32 - 2*10 = 12dp.
                    Image(
                        modifier = Modifier
                            .size(32.dp)
                            .click {
                                // setText("") fires afterTextChanged, which sets kw to "" and
                                // calls searchChanged("") before clearInput runs.
                                SearchEditor.edit?.setText("")
                                vm.clearInput()
                            }
                            .padding(10.dp),
                        painter = painterResource(id = R.mipmap.ic_fuli_close),
                        contentDescription = null,
                    )
                    T("清除", Modifier, c2, 8)
                }

            }

            // Because the click comes before the padding, the 20dp and 25dp side margins also
            // count as taps on the search button.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .click {
                        vm.searchClick()
                    }
                    .padding(start = 20.dp, end = 25.dp)
                    .wrapContentWidth(),
                contentAlignment = Alignment.Center
            ) {
                T("搜索", Modifier, c2, 14)
            }
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(color = CF8F9FB),
            state = listState,
        ) {
            // While kw is empty the list shows nothing at all, whatever results are still held.
            if (kw.value.isNotEmpty()) {
                if (list.isNotEmpty()) {
                    items(list.size) {
                        SearchResultGame(list[it])
                    }
                    // When more pages may exist, the footer is an empty item whose only job is to
                    // start the next load.
                    if (noMore.value) item(content = { SearchFooterNoMore() })
                    else item {
                        // Showing the footer loads the next page
                        LaunchedEffect(Unit) {
                            // The Unit key means this runs each time the footer item enters
                            // composition, not on each recomposition. As the list grows, the
                            // footer sits at a new index and is composed afresh, which triggers
                            // the next page.
                            page.intValue++
                            vm.search()
                        }
                    }
                } else if (isEmpty.value && tips.value.isNotEmpty()) {
                    item { SearchResultTips(tips.value) }
                }
            }
        }
    }

    // This runs once each time the page enters composition. If the page leaves composition within
    // the 500 ms, the coroutine is cancelled and reloadSearchPage is never called.
    LaunchedEffect(Unit) {
        delay(500)
        withContext(Dispatchers.Main){
            reloadSearchPage()
        }
    }
}
