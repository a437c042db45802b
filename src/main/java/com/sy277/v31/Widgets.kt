/*
 * Shared Compose helpers: a text wrapper that maps a nullable string, an sp size and a single-line
 * flag onto Text, a shorter overload for it, click shorthands over clickable, and a round network
 * avatar.
 */
package com.sy277.v31

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R

/** Text in [color] at [fontSize] sp; [singleLine] cuts it with an ellipsis; [selectable] text can be selected. */
@Composable
fun T(
    text: String?,
    modifier: Modifier,
    color: Color,
    fontSize: Int,
    bold: Boolean = false,
    singleLine: Boolean = false,
    selectable: Boolean = false
) {
    // This branch calls T again with selectable left false, so the recursion stops after one step.
    // The caller's modifier goes on the Box, and the inner text gets a plain Modifier.
    if (selectable) return Box(modifier) { SelectionContainer { T(text, Modifier, color, fontSize, bold, singleLine) } }
    Text(
        text ?: "",
        modifier,
        color = color,
        fontSize = fontSize.sp,
        fontWeight = if (bold) FontWeight.Bold else null,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        overflow = if (singleLine) TextOverflow.Ellipsis else TextOverflow.Clip
    )
}

/**
 * This overload puts the modifier last with a default, so callers can omit it. Here singleLine and
 * selectable always stay false.
 */
@Composable
fun T(text: String?, color: Color, fontSize: Int, bold: Boolean = false, modifier: Modifier = Modifier) =
    T(text, modifier, color, fontSize, bold)

fun Modifier.click(enable: Boolean = true, onClick: () -> Unit): Modifier = clickable(enabled = enable, onClick = onClick)

/**
 * Lets a trailing lambda be passed without the enable flag, and always enables the click.
 */
fun Modifier.click(onClick: () -> Unit): Modifier = click(true, onClick)

/** A round avatar of [size] dp from the network, the default user icon until it loads. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun NetUserIcon(modifier: Modifier, iconUrl: String, size: Int) {
    GlideImage(iconUrl, null, modifier.size(size.dp).clip(CircleShape)) {
        // The same login icon shows while loading and on failure, so a url that fails to load
        // still draws a default avatar.
        it.placeholder(R.mipmap.ic_user_login).error(R.mipmap.ic_user_login)
    }
}
