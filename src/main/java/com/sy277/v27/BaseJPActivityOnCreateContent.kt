/*
 * Builds the root Compose content of a BaseJPActivity: edge-to-edge system bars styled from the
 * activity's fields, then a full-screen background color, an optional top image and a Scaffold
 * drawn over them.
 */
package com.sy277.v27

import android.graphics.Color
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

internal class BaseJPActivityOnCreateContent(private val activity: BaseJPActivity) {

    @Composable
    operator fun invoke() {
        // Keyed on Unit, so bar setup runs once per entry into composition; nothing needs undoing
        // on dispose.
        DisposableEffect(Unit) {
            activity.enableEdgeToEdge(statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT) { activity.dark }, navigationBarStyle = SystemBarStyle.auto(lightScrim = activity.lightScrim, darkScrim = activity.darkScrim) { activity.dark })
            onDispose {}
        }
        Box(modifier = Modifier
            .fillMaxSize()
            .background(activity.color), contentAlignment = Alignment.TopStart) {
            // An id of zero or less means no top image.
            if (activity.topBgResId > 0) {
                Image(painter = painterResource(id = activity.topBgResId), contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }

            // Drawn after the image, so it lies on top; the padding keeps content off the now
            // transparent bars.
            Scaffold(modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding(), content = OnCreateScaffoldContent(activity))
        }
    }
}
