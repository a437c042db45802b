/*
 * Lists the user's bound bank cards. onCreate registers the page and starts a card-list refresh on
 * the view model. Content collects vm.list and picks one of three branches from it: null, empty,
 * or cards. Each card is drawn through bankCardText from the pay page.
 */
package com.sy277.jp.page.bank

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.sy277.v27.BaseJPActivity
import com.sy277.jp.c9
import com.sy277.jp.page.pay.bankCardText
import com.sy277.jp.vm.BankCardVM
import com.sy277.jp.white
import com.sy277.v31.T
import kotlinx.coroutines.launch

/** 我的银行卡: the bank cards the user has bound. */
class JPMyBankCardActivity : BaseJPActivity() {
    private val vm: BankCardVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // lifecycleScope cancels this load if the page is destroyed before it finishes.
        lifecycleScope.launch { vm.freshCardList() }
    }

    override fun onDestroy() {
        // The reference is cleared only when it still names this instance.
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Composable
    override fun Content() {
        val cards = vm.list.collectAsState().value
        LazyColumn(Modifier.fillMaxSize()) {
            item { MyBankCardHeader() }
            item { MyBankCardSpacerItem() }
            when {
                // Still loading (or not loaded): nothing yet.
                cards == null -> item { MyBankCardEmptyItem() }
                // An empty list, as opposed to null, means the load finished with no cards.
                cards.isEmpty() -> item { MyBankCardEmptyState() }
                else -> items(cards.filterNotNull()) {
                    // filterNotNull drops null entries, so a list holding only nulls shows no rows
                    // and not the empty state.
                    Box(Modifier.fillMaxWidth().padding(15.dp, 5.dp).background(white).padding(15.dp)) { bankCardText(it) }
                }
            }
        }
    }

    companion object {
        /** The page while it is open. */
        var activity: Activity? = null
    }
}

/** Shown when the user has bound no card. */
@Composable
fun EmptyBankCard() {
    // The 120dp top padding pushes the message into the upper middle of the page.
    Column(Modifier.fillMaxWidth().padding(top = 120.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        T("暂无绑定的银行卡", c9, 14)
    }
}
