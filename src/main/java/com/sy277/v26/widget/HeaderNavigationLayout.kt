/*
 * A FrameLayout that hosts one ComposeView. setData stores the nav controller and writes vo, a
 * Compose state, so the view recomposes with the new data. Nothing is drawn until vo holds data;
 * after that, a HeaderNavigationLayoutInitContent is built once per data value and invoked on
 * every composition. The companion states are shared by every instance and by any code that writes
 * them, such as the selected tab. MainNavigationBar draws the tabs from a menu list, animating the
 * selected tab's colour and writing the selection before navigating.
 */
package com.sy277.v26.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.jp.RCS
import com.sy277.jp.cMain
import com.sy277.v31.T

/** The home header bar: logo, search field, message icon, download button and, when styled so, the tabs. */
class HeaderNavigationLayout : FrameLayout {

    /**
     * Reading this before setData has run throws UninitializedPropertyAccessException.
     */
    lateinit var navHostController: NavHostController

    private val vo: MutableState<InitDataVo?> = mutableStateOf(null)

    /** Shows the header of [initData]; its taps navigate [navHostController]. */
    fun setData(initData: InitDataVo?, navHostController: NavHostController) {
        // The controller is assigned before vo is written, so the composition that the write
        // triggers already sees it.
        this.navHostController = navHostController
        vo.value = initData
    }

    private fun init(c: Context) {
        val viewCompose = ComposeView(c)
        viewCompose.setContent {
            // With null data the content is empty; the view stays blank until setData gets a
            // non-null value.
            val data = vo.value ?: return@setContent
            val ht = data.app_style?.header
            val menu = data.menu ?: emptyList()
            // Keyed on data, so the content object is rebuilt only when an unequal InitDataVo
            // arrives; a null menu became an empty list above, which gives no tabs.
            remember(data) { HeaderNavigationLayoutInitContent(ht, this@HeaderNavigationLayout, menu, COLOR_CHANGE_DURATION) }()
        }
        addView(viewCompose)
    }

    constructor(c: Context) : this(c, null)

    constructor(c: Context, a: AttributeSet?) : this(c, a, 0)

    /**
     * Both shorter constructors delegate here, so init runs once per instance.
     */
    constructor(c: Context, a: AttributeSet?, i: Int) : super(c, a, i) {
        init(c)
    }

    companion object {
        private const val COLOR_CHANGE_DURATION = 300L

        /** The selected home tab; null counts as 0. */
        val index: MutableState<Int?> = mutableStateOf(0)

        /** Unread messages, shown on the message icon's badge. */
        val messageCount: MutableState<Int?> = mutableStateOf(null)

        /** The text the search field shows. */
        val searchText: MutableState<String?> = mutableStateOf(null)
    }
}

/** A click without ripple. */
fun Modifier.noBounceClick(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)

/** The "download app" pill of the header, outlined in [color]. */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun DownloadAppButton(color: Color, backgroundColor: Color, onClick: () -> Unit) {
    // The text colour is always cMain, and color only outlines the pill. The padding comes after
    // border, so it lies inside the outline.
    T("下载APP", Modifier.noBounceClick(onClick).background(backgroundColor, RCS).border(0.5.dp, color, RCS)
        .padding(horizontal = 8.dp, vertical = 4.dp), cMain, 11)
}

/**
 * The home tabs along the bottom of the header. The selected tab is drawn bold in [currentColor],
 * fading in over [colorChangeDuration] ms; choosing a tab writes [selectedIndex] and opens its route.
 */
@Composable
fun MainNavigationBar(
    menu: List<InitDataVo.MenuItem>,
    currentColor: Color,
    selectedIndex: MutableState<Int?>,
    colorChangeDuration: Long,
    navHostController: NavHostController
) {
    Row(
        Modifier.fillMaxSize().padding(start = 13.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // A tab's index is its position in menu; a null selection counts as 0, so the first tab is
        // highlighted.
        menu.forEachIndexed { i, item ->
            val selected = (selectedIndex.value ?: 0) == i
            // The Long duration becomes the tween's Int milliseconds; 300L, for example, gives a
            // 300 ms fade.
            val color by animateColorAsState(if (selected) currentColor else Color.White, tween(colorChangeDuration.toInt()), label = "tab")
            T(item.title, Modifier.noBounceClick {
                // The selection is written even when the item has no route; then only the
                // highlight moves.
                selectedIndex.value = i
                item.route?.let { navHostController.navigate(it) }
            }, color, if (selected) 15 else 13, selected)
        }
    }
}
