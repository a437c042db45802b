/*
 * Builds the bank-card form pieces: labelled rows, a text field with a hint, and a month/year
 * validity chooser. Every field sits inside FormRow, so all rows share one height and one title
 * column. DatePicker keeps its shown text and open flag across recompositions. It composes a
 * Dialog only while open, and it reports the chosen month and year through onPick only when both
 * have been picked.
 */
package com.sy277.jp.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.sy277.jp.CF3
import com.sy277.jp.RCS4
import com.sy277.jp.RCS10
import com.sy277.jp.c3
import com.sy277.jp.c9
import com.sy277.jp.cMain
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click
import java.util.Calendar

/** A form row: [title], then a one-line field showing [hint] while empty; [isNumber] asks for the digit keyboard. */
@Composable
fun Input(value: String, title: String, hint: String, isNumber: Boolean, onValueChange: (String) -> Unit, onDone: () -> Unit = {}) {
    FormRow(title) {
        // The decorationBox stacks the hint under the field in one Box and draws it only while
        // value is empty, so the hint vanishes on the first character. The keyboard's done key
        // calls onDone, which does nothing by default.
        BasicTextField(
            value, onValueChange, Modifier.fillMaxWidth(), singleLine = true,
            textStyle = TextStyle(color = c3, fontSize = 14.sp),
            keyboardOptions = KeyboardOptions(keyboardType = if (isNumber) KeyboardType.Number else KeyboardType.Text),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            decorationBox = { field -> Box { if (value.isEmpty()) T(hint, c9, 14); field() } }
        )
    }
}

/** One 50dp row of a form: [title] in a fixed column, then [content]. */
@Composable
fun FormRow(title: String, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier.fillMaxWidth().height(50.dp).background(white).padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 90dp title width lines up the fields of stacked rows whatever the title
        // length.
        T(title, Modifier.width(90.dp), c3, 14)
        content()
    }
}

/**
 * The card's validity: a row that opens a month and year chooser, then reports both as text; the year
 * has four digits when [fullYear], else two ("12", "29").
 */
@Composable
fun DatePicker(fullYear: Boolean, onPick: (y: String, m: String) -> Unit) {
    // This is the text shown in the row. It stays empty until the first confirm, which is why the
    // placeholder and grey colour show until then.
    val shown = remember { mutableStateOf("") }
    val open = remember { mutableStateOf(false) }
    FormRow("有效期") {
        T(shown.value.ifEmpty { "请选择有效期" }, Modifier.fillMaxWidth().click { open.value = true },
            if (shown.value.isEmpty()) c9 else c3, 14)
    }
    // Returning here keeps the dialog and the two states below out of composition, so the
    // remembered month and year are dropped whenever the dialog closes and start empty on the next
    // open.
    if (!open.value) return
    val month = remember { mutableStateOf("") }
    val year = remember { mutableStateOf("") }
    // This is read on every composition while open, so the year list is the current year plus the
    // eleven after it.
    val thisYear = Calendar.getInstance().get(Calendar.YEAR)
    Dialog({ open.value = false }) {
        Column(Modifier.background(white, RCS10).padding(15.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            T("选择有效期", c3, 16, bold = true)
            Choices((1..12).map { "%02d月".format(it) }, month)
            Choices((thisYear until thisYear + 12).map { "${it}年" }, year)
            // The confirm box is grey and its click is disabled until a month and a year are both
            // chosen.
            val ready = month.value.isNotEmpty() && year.value.isNotEmpty()
            Box(Modifier.fillMaxWidth().height(40.dp).background(if (ready) cMain else c9, RCS4).click(ready) {
                // Labels are built as "%d年" and "%02d月", so dropLast(1) removes the suffix
                // character: a month label "03月" gives "03", and a year label gives its four
                // digits, cut to the last two by takeLast(2) when fullYear is false.
                val y = year.value.dropLast(1)
                onPick(if (fullYear) y else y.takeLast(2), month.value.dropLast(1))
                // The row always shows month/two-digit year, even when fullYear sends four digits.
                shown.value = "${month.value.dropLast(1)}/${y.takeLast(2)}"
                open.value = false
            }, contentAlignment = Alignment.Center) { T("确定", white, 14) }
        }
    }
}

/** Labels six to a line; the chosen one is filled. */
@Composable
private fun Choices(labels: List<String>, chosen: androidx.compose.runtime.MutableState<String>) {
    // chunked(6) splits the twelve months, or the twelve years, into two lines of six.
    labels.chunked(6).forEach { line ->
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            line.forEach {
                val on = chosen.value == it
                // A tap writes the label itself into the shared state, so each list keeps exactly
                // one choice, and a label is highlighted by comparing full text.
                T(it, Modifier.background(if (on) cMain else CF3, RCS4).click { chosen.value = it }.padding(6.dp, 4.dp),
                    if (on) white else c3, 11)
            }
        }
    }
}
