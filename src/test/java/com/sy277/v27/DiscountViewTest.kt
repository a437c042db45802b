/*
 * Tests the label that DiscountView draws, under zh-rCN and under the default locale. show puts a
 * fresh view into a new activity's content and waits for Compose to be idle. Its arguments pass
 * straight to setData after a fixed first value of 1. Labels are matched by exact semantics text,
 * so each call's screen is checked right after it is shown.
 */
package com.sy277.v27

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DiscountViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun show(ft: Int, sd: Int, iff: Int, fd: Double, d: Double, hdl: Int) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Each call builds a new activity, so earlier views do not stay in the tree being
        // searched.
        activity.setContentView(DiscountView(activity).apply { setData(1, ft, sd, iff, fd, d, hdl) })
        compose.waitForIdle()
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun inChinaTheLabelIsInZhe() {
        // With the fifth argument 8.5, the label reads 8.5折 in China.
        show(0, 1, 0, 0.0, 8.5, 0)
        compose.onNodeWithText("8.5折").assertExists()
    }

    @Test
    fun outsideChinaTheLabelIsPercentOffUnlessUnderOneZhe() {
        show(0, 1, 0, 0.0, 8.5, 0)
        // Outside China, 8.5 becomes a percentage off: (10 − 8.5) × 10 = 15.
        compose.onNodeWithText("15%").assertExists()
        show(0, 1, 0, 0.0, 0.5, 0)
        // 0.5 is below 1, so even outside China the label stays as 0.5折.
        compose.onNodeWithText("0.5折").assertExists()
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun flashFirstRechargeShowsItsBadgeAndTheRenewalStrip() {
        // With first argument 3, the fourth value gives the 7.5折 label, along with the badge and a
        // renewal strip that uses the fifth value, 8.5.
        show(3, 1, 1, 7.5, 8.5, 0)
        listOf("7.5折", "每日首充", "续充8.5折").forEach { compose.onNodeWithText(it).assertExists() }
        // Flash type 6 has neither: the second screen shows its label alone.
        show(6, 1, 1, 6.5, 9.5, 0)
        compose.onNodeWithText("6.5折").assertExists()
        assertTrue(compose.onAllNodesWithText("续充9.5折").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun hiddenWithNoDiscountAndTheLabelHidden() {
        // With the second argument 0, a last argument of 1 hides the label and 0 shows it.
        show(0, 0, 0, 0.0, 8.5, 1)
        assertTrue(compose.onAllNodesWithText("15%").fetchSemanticsNodes().isEmpty())
        show(0, 0, 0, 0.0, 8.5, 0)
        compose.onNodeWithText("15%").assertExists()
    }
}
