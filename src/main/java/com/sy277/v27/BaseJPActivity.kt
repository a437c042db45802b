/*
 * A ComponentActivity whose onCreate hands Compose content to BaseJPActivityOnCreateContent.
 * Subclasses override the open colour, scrim, dark and top image values and the Content
 * composable, which OnCreateScaffoldContent places as the Scaffold body.
 */
package com.sy277.v27

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.sy277.jp.CF6

/** The app's Compose screens: edge-to-edge bars over [color], an optional top image, then [Content]. */
open class BaseJPActivity : ComponentActivity() {
    open val dark = false
    /**
     * Scrim alpha 0xe6 is 230 of 255, about 90% opaque; the dark scrim's 0x80 is about half.
     */
    open val lightScrim = android.graphics.Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    open val darkScrim = android.graphics.Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    open val color = CF6
    open val topBgResId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BaseJPActivityOnCreateContent(this)() }
    }

    @Composable
    open fun Content() {
    }
}

/** The Scaffold's body: the screen's own content. */
fun OnCreateScaffoldContent(activity: BaseJPActivity): @Composable (PaddingValues) -> Unit = { activity.Content() }
