/*
 * Shows the payment amount centered under a 100 dp image, followed by a 20 dp gap. The amount is
 * read straight from the shared PayDataHelper.instance.mAmount while composing, so it shows
 * whatever value that helper holds at that moment.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.sy277.app.R
import com.sy277.jp.cMain
import com.sy277.v22.PayDataHelper
import com.sy277.v31.T

import java.util.Locale

@Composable
fun LazyItemScope.BindNewCardPriceItem() {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // FillBounds stretches the picture to exactly 100 by 100 dp whatever its aspect ratio, and
        // a null contentDescription means accessibility services do not announce it.
        Image(
            painter = painterResource(id = R.mipmap.ic_store_dlg_union),
            contentDescription = null,
            modifier = Modifier
                .width(100.dp)
                .height(100.dp),
            contentScale = ContentScale.FillBounds,
        )
        Spacer(modifier = Modifier.size(10.dp))
        // Formats to two decimals with a fixed locale, so 6.5 shows as "¥ 6.50" whatever the
        // device language.
        T(
            text = "¥ ${String.format(Locale.CHINESE, "%.2f", PayDataHelper.instance.mAmount)}",
            color = cMain,
            fontSize = 25,
            bold = true
        )
        Spacer(modifier = Modifier.size(20.dp))
    }
}
