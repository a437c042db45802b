/*
 * Draws a 48dp title bar for dark pages. The row is laid out through LateConstraintLayout by
 * DarkTitleBarContent, which receives the layout's states along with onBack, the title and the
 * right slot.
 */
package com.sy277.jp.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.jp.white
import com.sy277.v31.T

/** The dark title bar: back, the centred [title] and an optional [right] slot. */
@Composable
fun DarkTitleBar(title: String, onBack: () -> Unit, right: (@Composable () -> Unit)?) {
    Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.CenterStart) {
        // The trailing () calls the object LateConstraintLayout's states were given to, so its
        // composable body runs here.
        LateConstraintLayout(Modifier.fillMaxWidth().height(48.dp)) { tracker, source, scope, channel, start, end ->
            DarkTitleBarContent(tracker, source, scope, channel, start, end, onBack, title, right)()
        }
        // The back image has no label of its own: its word, over it.
        T("返回", Modifier.padding(start = 12.dp), white, 10)
    }
}
