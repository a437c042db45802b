/*
 * Shows the bind-card notice as a full-width column of five lines with 15 dp side padding, then a
 * 40 dp gap below it.
 */
package com.sy277.jp.page.bank

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sy277.jp.c2
import com.sy277.v31.T

@Composable
fun LazyItemScope.BindNewCardNoticeItem() {
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 15.dp),
    ) {
        // The heading and four rules: the card's reserved phone number must be the registered one,
        // only UnionPay cards are accepted, the card must be the user's own or top-ups fail, and
        // only mainland China accounts work.
        T(
            text = "温馨提示:",
            color = c2,
            fontSize = 12
        )
        T(
            text = "1.请确保银行卡预留手机号为注册手机号；",
            color = c2,
            fontSize = 12
        )
        T(
            text = "2.绑定银行卡仅支持银联类型银行卡；",
            color = c2,
            fontSize = 12
        )
        T(
            text = "3.请确保银行卡为本人所有，绑定他人银行卡则无法成功储值。",
            color = c2,
            fontSize = 12
        )
        T(
            text = "4.银联支付仅支持中国大陆地区开户的银行卡。",
            color = c2,
            fontSize = 12
        )
    }
    // This gap comes after the Column, so the Column's padding does not indent it.
    Spacer(modifier = Modifier.size(40.dp))
}
