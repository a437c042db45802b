/*
 * Loads and holds the plus screen's data. PlusData is decoded from the server, and show copies
 * each field into its own Compose state, so the data call and the coin claim refresh the screen
 * the same way. pd comes from a separate request, and plusRecord fetches the record list before
 * opening its page. useCaseC1 and useCaseC5 read data on every access and give an empty string
 * until data has loaded.
 */
package com.sy277.jp.vm

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.hjq.toast.Toaster
import com.sy277.app.core.net.Api
import com.sy277.app.core.net.request
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.jp.page.plus.JPPlusActivity
import com.sy277.jp.page.plus.PlusRecordFragment
import kotlinx.serialization.Serializable

/** The signed-in user's plus membership: level, expiry dates, today's claim and the vouchers it gives. */
@Serializable
data class PlusData(
    val vip_level: Int = 0,
    val plus_expire: String = "",
    val vip_expire: String = "",
    val never_plus: Boolean = true,
    val is_get_coupon: Boolean = false,
    val get_coupon_type: Int = 0,
    val use_case_c1: String = "",
    val use_case_c5: String = "",
)

/** One plus purchase. */
@Serializable
data class PlusRecord(val time: String = "", val day: Int = 0, val rmb: Int = 0)

@Serializable
private class PlusDay(val day: Int = 0)

/** The plus-membership screen's data, loaded from the server. */
class PlusJPVM : ViewModel() {
    val data = mutableStateOf<PlusData?>(null)
    val isGetCoupon = mutableStateOf(false)
    /** What was claimed today: 0 nothing yet, 1 the 福利币, 2 the 代金券. */
    val getCouponType = mutableIntStateOf(0)
    /** Days of plus left. */
    val pd = mutableIntStateOf(0)
    val vipLevel = mutableIntStateOf(0)
    val et = mutableStateOf("")
    val etVip = mutableStateOf("")
    val neverPlus = mutableStateOf(false)
    val useCaseC1 get() = data.value?.use_case_c1 ?: ""
    val useCaseC5 get() = data.value?.use_case_c5 ?: ""

    /**
     * Replaces every field at once. Nothing is merged with the previous data.
     */
    private fun show(d: PlusData) {
        data.value = d
        isGetCoupon.value = d.is_get_coupon
        getCouponType.intValue = d.get_coupon_type
        vipLevel.intValue = d.vip_level
        et.value = d.plus_expire
        etVip.value = d.vip_expire
        neverPlus.value = d.never_plus
    }

    fun plusData() = request { show(Api.post("/plus/data")) }

    fun getPlusDay() = request { pd.intValue = Api.post<PlusDay>("/plus/day").day }

    /** Claims today's 福利币. */
    fun couponClick(vipLevel: Int) = request {
        // The claim response is decoded as a full PlusData, so the claimed flag and type update
        // through show before the toast appears.
        show(Api.post("/plus/coin", "vip_level" to vipLevel))
        Toaster.show("领取成功")
    }

    /** Opens the purchase record. */
    fun plusRecord() = request {
        val list = Api.post<List<PlusRecord>>("/plus/record")
        // The page opens only after the list has arrived.
        FragmentHolderActivity.startFragmentInActivity(JPPlusActivity.activity, PlusRecordFragment.newInstance(list))
    }
}
