/*
 * Builds the my-bank-card list header: a white status bar, then a title bar whose back action
 * closes the my-bank-card activity.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.sy277.app.R
import com.sy277.jp.white
import com.sy277.jp.component.StatusBar
import com.sy277.jp.component.TitleBar

@Composable
fun LazyItemScope.MyBankCardHeader() {
    StatusBar(color = white)
    val title = stringResource(R.string.my_bank_card)
    // remember keeps one lambda across recompositions; if JPMyBankCardActivity.activity is null,
    // pressing back does nothing.
    val backAction: () -> Unit = remember {
        {
            JPMyBankCardActivity.activity?.finish()
        }
    }
    TitleBar(text = title, backAction = backAction)
}
