/*
 * Sets the window's status bar colour from Compose and picks icon contrast from that colour.
 */
package com.sy277.jp.component

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/** Paints the system status bar in [color], with dark icons on a light colour. */
@Composable
fun StatusBar(color: Color) {
    val view = LocalView.current
    SideEffect {
        // SideEffect runs after every successful composition; if the view's context is not an
        // Activity, it returns and nothing changes.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        window.statusBarColor = color.toArgb()
        // A luminance above 0.5 counts as a light background, so the icons switch to dark.
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = color.luminance() > 0.5f
    }
}
