/*
 * Declares a lazy-list item with an empty body, so it draws nothing.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.MyBankCardEmptyItem() {
}
