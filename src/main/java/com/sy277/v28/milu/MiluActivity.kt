/*
 * Hosts MiLuPage as the activity's Compose content and overrides the base activity's color with
 * CF568.
 */
package com.sy277.v28.milu

import androidx.compose.runtime.Composable
import com.sy277.jp.CF568
import com.sy277.v27.BaseJPActivity

/** Shows the Milu home feed. */
class MiluActivity : BaseJPActivity() {
    override val color = CF568

    @Composable
    override fun Content() {
        MiLuPage()
    }
}
