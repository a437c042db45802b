/*
 * Hosts the plus-membership screen and exposes the last-created instance and a reload counter to
 * other code.
 */
package com.sy277.jp.page.plus

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import com.sy277.v27.BaseJPActivity

/** The plus-membership screen. */
class JPPlusActivity : BaseJPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate, so the reference is ready while the base class
        // sets up. The lateinit property throws if read before any instance is created.
        activity = this
        super.onCreate(savedInstanceState)
    }

    @Composable
    override fun Content() {
        PlusScreen()
    }

    companion object {
        /** The screen shown last. */
        lateinit var activity: JPPlusActivity

        /** Bumping it reloads the member's data. */
        val freshKey = mutableIntStateOf(0)
    }
}
