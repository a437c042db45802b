/*
 * Adds a fixed 20 by 20 dp blank gap as an item of the bind-new-card list, with no state.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.BindNewCardSpacerItem() {
    Spacer(modifier = Modifier.size(20.dp))
}
