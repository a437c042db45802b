package com.sy277.v27

/** What [DiscountView] draws; the arguments are those of [DiscountView.setData]. */
data class DiscountBean(
    val gameType: Int,
    val flashType: Int,
    val showDiscount: Int,
    val isFlash: Int,
    val flashDiscount: Double,
    val discount: Double,
    val hideDiscountLabel: Int
) {
    /** Under 1折 the label keeps the 折 form, where a percentage would read 90% or more. */
    val isLowDiscount: Boolean
        get() = (if (isFlash == 1) flashDiscount else discount) < 1.0
}
