package com.sy277

import android.app.Activity
import android.widget.FrameLayout
import com.sy277.v27.DiscountView

/** Short examples of controls whose screens are not in this part of the app, for the start command. */
object Examples {
    val all: Map<String, (Activity) -> Unit> = mapOf(
        // A flash first-recharge label (7.5折, 续充8.5折) beside a plain 3.5折 one.
        "DiscountView" to { a ->
            a.setContentView(FrameLayout(a).apply {
                addView(DiscountView(a).apply { setData(1, 2, 1, 1, 7.5, 8.5, 0) }, FrameLayout.LayoutParams(220, 160))
                addView(DiscountView(a).apply { setData(1, 0, 1, 0, 0.0, 3.5, 0) },
                    FrameLayout.LayoutParams(220, 160).apply { leftMargin = 260 })
            })
        },
    )
}
