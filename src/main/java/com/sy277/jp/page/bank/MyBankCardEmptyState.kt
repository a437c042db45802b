/*
 * Fills a lazy-list item with EmptyBankCard and adds no layout or state of its own.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.MyBankCardEmptyState() {
    EmptyBankCard()
}
