/*
 * Adds a fixed 10 by 10 dp blank gap as an item of the my-bank-card list, half the size of the
 * bind-new-card spacer.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.MyBankCardSpacerItem() {
    Spacer(modifier = Modifier.size(10.dp))
}
